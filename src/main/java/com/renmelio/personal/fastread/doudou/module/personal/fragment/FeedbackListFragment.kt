/*
 * Loads the current user's feedback entries into a list built on BaseListFragment. The first
 * request goes out once the host activity is created, and reFresh repeats it after emptying mList.
 * After each response is passed to showContent, the per-user read flag in the config preferences
 * is set to false and a RedPointEvent is posted.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment

import android.os.Bundle

import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.personal.fastread.doudou.module.personal.activity.MyFeedbackAdapter
import com.renmelio.personal.fastread.doudou.module.personal.bean.FeedbackBean
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

class FeedbackListFragment: BaseListFragment<FeedbackBean>() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getContentAysnc(PageRequestParams())
    }

    override fun provideAdapter(): MyFeedbackAdapter {
        return MyFeedbackAdapter(activity!!,mList)
    }

    /**
     * The params argument is ignored because feedbackList takes no paging data, so every call
     * fetches the same whole list.
     */
    override fun getContentAysnc(params: PageRequestParams) {
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java).feedbackList()
            .compose(asyncRequest()).subscribe(object : BaseObserver<List<FeedbackBean>>(){
                override fun onResponse(it: BaseResult<List<FeedbackBean>>?,
                                        data: List<FeedbackBean>?,
                                        disposable: Disposable?) {
                    showContent(it)
                    // The key is per user: user id 42 gives is_read_feedback_42. It is written
                    // before the event below, so a subscriber that reads the flag sees the new
                    // value.
                    StorageUtils.setPreference(activity!!,"config","is_read_feedback_"+UserUtils.getUserId(),false)
                    EventBus.getDefault().post(RedPointEvent())

                }

            })
    }

    fun reFresh(){
        mList.clear()
        getContentAysnc(PageRequestParams())
    }
}
