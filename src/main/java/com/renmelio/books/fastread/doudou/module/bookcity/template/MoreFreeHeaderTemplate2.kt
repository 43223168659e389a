/*
 * Binds a BookInfo into a header row holding a CountdownView, starting the countdown from the
 * book's seconds value and, once it ends, asking the hosting MoreFreeBookActivity to fetch its
 * data again. The activity must be supplied through setActivity before the countdown finishes, or
 * the end callback has nothing to reload.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.template

import android.app.Activity
import android.view.ViewGroup

import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.activity.MoreFreeBookActivity
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache
import com.renmelio.common.fastread.doudou.common.business.ad.utils.ThreadPool
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.view.countdownview.CountdownView

import io.reactivex.android.schedulers.AndroidSchedulers

class MoreFreeHeaderTemplate2(val parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_more_free_book_header_2), BookCityHomeAdapter.Template {


    /**
     * Stays null unless setActivity receives a MoreFreeBookActivity, and while it is null the
     * countdown end does nothing.
     */
    private var mActivity: MoreFreeBookActivity? = null;

    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
        if (data is BookInfo) {
            data.time_stamp_diff?.let {
                if (it.length > 0) {
                    // The value is read as seconds, so "90" becomes 90000 ms.
                    var duration = it.toLong() * 1000;
                    itemView.findViewById<CountdownView>(R.id.tt_reward_ad_countdown).start(duration);
                }
            }

            // Reload the page two seconds after the countdown ends
            itemView.findViewById<CountdownView>(R.id.tt_reward_ad_countdown).setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener {
                override fun onEnd(cv: CountdownView?) {

                    ThreadPool.submit(AndroidSchedulers.mainThread(), Runnable {
                        mActivity?.fetchData();
                    }, 2000)

                }

            })
        }
    }

    fun setActivity(activity: Activity?) {
        if (activity is MoreFreeBookActivity) {
            mActivity = activity;
        }
    }
}
