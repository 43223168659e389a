/*
 * Shows the UserBean entries returned by getPrenticesList and renders them with MyPrenticesAdapter
 * over mList. The first load runs when the host activity is created, using a default
 * PageRequestParams. Each response's BaseResult goes straight to showContent with no further side
 * effects.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle

import com.renmelio.common.fastread.doudou.base.baseui.BaseListFragment
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.personal.fastread.doudou.module.personal.adapter.MyPrenticesAdapter
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

import io.reactivex.disposables.Disposable

/**
 * Registers this fragment with ARouter under this path, so other modules can open it without a
 * direct class reference.
 */
@Route(path = "/personal/prentice")
class PrenticeFragment: BaseListFragment<UserBean>() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getContentAysnc(PageRequestParams())
    }

    override fun provideAdapter(): MyPrenticesAdapter {
        val myPrenticesAdapter = MyPrenticesAdapter(activity!!, mList)
        myPrenticesAdapter.setNoMoreDataDesc("")

        return myPrenticesAdapter
    }

    override fun getContentAysnc(params: PageRequestParams) {
        // Unlike the feedback list, params is forwarded to the request, so whatever paging values
        // the caller sets reach the service.
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java).getPrenticesList(params)
            .compose(asyncRequest()).subscribe(object : BaseObserver<List<UserBean>>(){
                override fun onResponse(baseResult: BaseResult<List<UserBean>>?,
                                        data: List<UserBean>?,
                                        disposable: Disposable?) {
                    // The unwrapped data argument is unused; showContent receives the whole
                    // result.
                    showContent(baseResult)
                }

            })
    }
}
