/*
 * Loads the push notification settings from PushConfigApi and shows them in a vertical list, with
 * the empty layout standing in for loading, empty and error states. initViews disables
 * pull-to-refresh and load-more, builds a first adapter over the still-null list and starts the
 * request. The response callback rebuilds the adapter over the returned beans. The error callback
 * sets a status on the empty layout, whose retry listener runs the same request again.
 */
package com.renmelio.novel.fastread.doudou.module.message.push

import android.annotation.SuppressLint
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.dl7.recycler.helper.RecyclerViewHelper
import com.renmelio.common.fastread.doudou.R
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.BetterRecyclerView
import com.renmelio.common.fastread.doudou.common.view.EmptyLayout
import com.renmelio.novel.fastread.doudou.module.message.service.PushConfigApi
import com.renmelio.novel.fastread.doudou.module.message.bean.PushSettingBean
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import io.reactivex.disposables.Disposable

@Route(path = "/message/push_setting")
class PushSettingActivity : BaseActivity() {
    private var swipeRefresh: TwinklingRefreshLayout? = null
    private var recyclerView: BetterRecyclerView? = null
    private var emptyLayout: EmptyLayout? = null

    private var adapter: PushSettingAdapter? = null
    /**
     * Stays null until the first successful response, so the adapter built in initViews starts
     * with no data.
     */
    private var list: List<PushSettingBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common_refresh_rv)
        initViews()
    }

    private fun initViews() {
        setTitle("消息推送设置")

        swipeRefresh = findViewById(R.id.swipe_refresh)
        recyclerView = findViewById(R.id.recyler_view)
        emptyLayout = findViewById(R.id.empty_layout)

        // Refresh and load-more are both off, so the empty layout's retry is the only way this
        // screen reloads.
        swipeRefresh?.setEnableRefresh(false)
        emptyLayout?.setRetryListener(object : EmptyLayout.OnRetryListener {
            override fun onRetry() {
                loadPushSettings()
            }
        })
        swipeRefresh?.setEnableLoadmore(false)

        adapter = PushSettingAdapter(this, list)
        RecyclerViewHelper.initRecyclerViewV(this, recyclerView, adapter)

        loadPushSettings()
    }

    @SuppressLint("CheckResult")
    private fun loadPushSettings() {
        RetrofitHelper.getInstance().createService(PushConfigApi::class.java)
                .getPushConfig()
                .compose(asyncRequest())
                .subscribe(object : BaseObserver<List<PushSettingBean>>() {
                    override fun onResponse(result: BaseResult<List<PushSettingBean>>, pushSettingBeans: List<PushSettingBean>, disposable: Disposable) {
                        this@PushSettingActivity.dismissLoading()
                        this@PushSettingActivity.list = pushSettingBeans

                        // Each response builds a new adapter and binds it to the list view again,
                        // replacing the one from initViews instead of updating it.
                        adapter = PushSettingAdapter(getActivity(), list)
                        RecyclerViewHelper.initRecyclerViewV(getActivity(), recyclerView, adapter)
                        // Status 3 is set only when the returned list is null or empty; otherwise
                        // the empty layout stays hidden from the dismissLoading call above.
                        if (Utils.isEmptyList(list)) {
                            emptyLayout?.setEmptyStatus(3)
                        }
                    }

                    override fun onError(code: Int, errDesc: String) {
                        super.onError(code, errDesc)
                        this@PushSettingActivity.dismissLoading()
                        // After an error the layout shows status 2, and tapping retry calls
                        // loadPushSettings again.
                        emptyLayout?.setEmptyStatus(2)
                    }
                })
    }

    /**
     * Here loading is ended by hiding the empty layout, and both request callbacks call this
     * first.
     */
    override fun dismissLoading() {
        emptyLayout?.hide()
    }
}
