/*
 * Fills the header row of the free-book list from a BookInfo and runs a countdown that makes the
 * hosting screen reload its data when it ends. hasNextFreedBook picks which of two header images
 * is shown and which of two labels appears in free_type. The countdown starts from
 * time_stamp_diff, read as seconds. Its end listener posts a delayed fetchData call on the main
 * thread. The reload reaches the activity only if setActivity was given a MoreFreeBookActivity
 * before the countdown ends.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.template

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.activity.MoreFreeBookActivity
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter
import com.renmelio.common.fastread.doudou.common.business.ad.utils.AdCache
import com.renmelio.common.fastread.doudou.common.business.ad.utils.ThreadPool
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.view.countdownview.CountdownView
import io.reactivex.android.schedulers.AndroidSchedulers

class MoreFreeHeaderTemplate1(val parent:ViewGroup) :BaseViewHolder(parent, R.layout.item_more_free_book_header_1), BookCityHomeAdapter.Template{
    /**
     * This stays null until setActivity receives a MoreFreeBookActivity, and while it is null the
     * countdown's end does nothing.
     */
    private var mActivity: MoreFreeBookActivity? = null
    override fun refresh(data: Any, adCache: AdCache?, host: Any?) {
       if(data is BookInfo){
           // Each branch shows one header image and hides the other with gone, so only one of them
           // takes up space.
           if(data.hasNextFreedBook){
               DisplayUtils.visible(itemView.findViewById<ImageView>(R.id.header3))
               DisplayUtils.gone(itemView.findViewById<ImageView>(R.id.header2))
               itemView.findViewById<TextView>(R.id.free_type).setText("\u8ddd\u5f00\u59cb")
            }
           else{
               DisplayUtils.gone(itemView.findViewById<ImageView>(R.id.header3))
               DisplayUtils.visible(itemView.findViewById<ImageView>(R.id.header2))
               itemView.findViewById<TextView>(R.id.free_type).setText("\u8ddd\u7ed3\u675f")

           }

           // A null or empty value leaves the countdown unstarted. Otherwise the seconds are
           // turned into milliseconds, so "90" starts a 90000 ms countdown.
           data.time_stamp_diff?.let {
               if(it.length > 0){
                   itemView.findViewById<CountdownView>(R.id.tt_reward_ad_countdown).start(it.toLong() * 1000)
               }
           }

           // reload the list on the main thread shortly after the countdown ends
           itemView.findViewById<CountdownView>(R.id.tt_reward_ad_countdown).setOnCountdownEndListener { cv ->
               run {
                   // The activity is read when the delayed task runs, not when the countdown ends.
                   ThreadPool.submit(AndroidSchedulers.mainThread() ,  {
                       mActivity?.fetchData()
                   } , 2000)

               }
           }
       }
    }

    fun setActivity(activity: Activity?) {
        // A null or any other kind of activity is ignored, and the activity set earlier is kept.
        if(activity is MoreFreeBookActivity){
            mActivity = activity
        }
    }


}
