/*
 * Shows a prompt that lets the user link a WeChat or Alipay account for cash withdrawal, with the
 * kind chosen by the type string given to newInstance. When the view is created it fetches the
 * existing bindings, stores the matching entry in wechatInfo or alipayInfo, and sets the labels
 * through refreshUi. Until that first request ends, the bind button only shows a loading message.
 * After that it either starts a third-party binding or, once a binding is recorded, calls
 * dismiss(). Results come back as BindInfo events over EventBus: a WeChat result triggers a reload
 * of the bindings, and an Alipay result has its authorization id uploaded first.
 */
package com.renmelio.personal.fastread.doudou.module.personal.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.BaseFragment
import com.renmelio.common.fastread.doudou.common.business.event.BindInfo
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.retrofit.SimpleRetrofit
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.login.bean.AliAuthParams
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.AlipayLogin
import com.renmelio.personal.fastread.doudou.module.login.thirdlogin.WxLogin
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/personal/fragment_person_bind_cash_account")
class BindCashAccountFragment : BaseFragment() {

    /**
     * Set true when the first loadBindInfo request ends, whether it succeeds or fails. The click
     * handler refuses to act until then, because a null wechatInfo or alipayInfo would otherwise
     * be read as "not bound".
     */
    private var infoLoaded = false

    companion object {
        private const val BIND_TYPE = "BIND_TYPE"

        //绑定提现账号
        val BIND_TYPE_WECHAT = "BIND_TYPE_WECHAT"
        /**
         * bindType is compared against these two values only. Any other string makes both the
         * click handler and refreshUi do nothing.
         */
        val BIND_TYPE_ZHIFUBAO = "BIND_TYPE_ZHIFUBAO"

        /**
         * Stores type under BIND_TYPE in the arguments. bindType reads it back with !!, so a
         * fragment created without arguments throws on its first access.
         */
        fun newInstance(type: String): BindCashAccountFragment {
            val args = Bundle()
            args.putString(BIND_TYPE, type)
            val fragment = BindCashAccountFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The getter re-reads the arguments on every access instead of caching the value.
     */
    private val bindType: String get() = arguments!!.getString(BIND_TYPE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_bind_cash_account, container, false)

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        this.view!!.findViewById<SuperTextView>(R.id.bind).setOnClickListener {
            // Both branches follow the same pattern. For example, with BIND_TYPE_WECHAT,
            // infoLoaded true and wechatInfo null, the click starts bindWechat. Once wechatInfo is
            // set, the same button, now labelled for continuing, calls dismiss().
            when (bindType) {
                BIND_TYPE_WECHAT -> {
                    if (!infoLoaded) {
                        ToastUtil.showMessage("信息加载中，请稍后再试")
                        return@setOnClickListener
                    }
                    if (wechatInfo == null) {
                        bindWechat()
                    } else {
                        dismiss()
                    }
                }
                BIND_TYPE_ZHIFUBAO -> {
                    if (!infoLoaded) {
                        ToastUtil.showMessage("信息加载中，请稍后再试")
                        return@setOnClickListener
                    }
                    if (alipayInfo == null) {
                        bindAlipay()
                    } else {
                        dismiss()
                    }
                }
            }
        }
        // Shows the unbound labels right away, so the screen has text before the network reply
        // arrives.
        refreshUi(BIND_STATUS.INTI)
        // Both callbacks set infoLoaded, so the button never stays blocked. On error no binding is
        // recorded, so the next click starts a new bind.
        loadBindInfo().subscribe({
            infoLoaded = true
            refreshUi(it, BIND_STATUS.INTI)
        }, {
            infoLoaded = true
        })
        // From here handleBindEvent receives BindInfo events on the main thread. It stays
        // registered until onDestroy rather than onDestroyView.
        EventBus.getDefault().register(this)
    }

    private fun bindWechat() {
        WxLogin.bindWithdraw(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Asks the package manager whether any activity handles the alipays scheme URI. A null
     * component means no handler is installed.
     */
    fun checkAliPayInstalled(context: Context): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null
    }

    private fun bindAlipay() {
        // Checked before any network call, so no auth params are requested when no app can handle
        // the flow.
        if (!checkAliPayInstalled(context!!)) {
            ToastUtil.showMessage("请安装支付宝")
            return
        }
        // Fetches signed auth params from the server and passes sign and target_id to AlipayLogin.
        // handleBindEvent treats the outcome as a BindInfo of type "2".
        RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
                .getAliAuthParams()
                .compose(asyncRequest())
                .subscribe(object : Observer<BaseResult<AliAuthParams>> {
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        dismissLoading()
                    }

                    override fun onComplete() {
                        dismissLoading()
                    }

                    override fun onSubscribe(d: Disposable) {
                        showLoading("")
                    }

                    // If the data is missing, or the fragment has no activity, only the server
                    // status message is logged. onComplete still clears the loading indicator.
                    override fun onNext(t: BaseResult<AliAuthParams>) {
                        val data = t.result?.data
                        val activity = activity
                        if (data != null && activity != null) {
                            val aliPayLogin = AlipayLogin(activity)
                            aliPayLogin.bindAliPayUser(data.sign, data.target_id)
                        } else {
                            Log.i("test", "${t.result?.status?.msg}")
                        }
                    }
                })
    }

    /**
     * INTI is the unbound starting state. It also serves as the fallback when no matching binding
     * is found.
     */
    enum class BIND_STATUS {
        INTI,
        SUCCESS,
        FAILED
    }

    /**
     * A non-null value means a binding is recorded, which turns the bind button into a close
     * action.
     */
    private var alipayInfo: BindInfo? = null
    private var wechatInfo: BindInfo? = null

    /**
     * Takes the first entry whose type matches this fragment's kind: "1" for WeChat, "2" for
     * Alipay. Example: a ZHIFUBAO fragment given entries of type "1" then "2" skips the first,
     * stores the second in alipayInfo and shows SUCCESS. If nothing matches, the passed status is
     * shown and the stored info is left unchanged.
     */
    private fun refreshUi(list: List<BindInfo>, status: BIND_STATUS) {
        list.forEach {
            when {
                it.type == "2" && bindType == BIND_TYPE_ZHIFUBAO -> {
                    alipayInfo = it
                    refreshUi(BIND_STATUS.SUCCESS)
                    return
                }
                it.type == "1" && bindType == BIND_TYPE_WECHAT -> {
                    wechatInfo = it
                    refreshUi(BIND_STATUS.SUCCESS)
                    return
                }
            }
        }
        refreshUi(status)
    }

    /**
     * Only the six bindType and status pairs set any text. FAILED changes only the message and
     * keeps the button label. Because of view!!, calling this after the view is destroyed throws.
     */
    private fun refreshUi(status: BIND_STATUS) {
        when {
            bindType == BIND_TYPE_ZHIFUBAO && status == BIND_STATUS.INTI -> {
                view!!.findViewById<SuperTextView>(R.id.superTextView).setText("需绑定支付宝方可提现")
                view!!.findViewById<SuperTextView>(R.id.bind).setText("绑定支付宝")
            }

            bindType == BIND_TYPE_ZHIFUBAO && status == BIND_STATUS.FAILED -> {
                view!!.findViewById<SuperTextView>(R.id.superTextView)?.setText("支付宝绑定失败")
            }
            bindType == BIND_TYPE_ZHIFUBAO && status == BIND_STATUS.SUCCESS -> {
                view!!.findViewById<SuperTextView>(R.id.superTextView)?.setText("支付宝绑定成功")
                view!!.findViewById<SuperTextView>(R.id.bind).setText("继续提现")
            }
            bindType == BIND_TYPE_WECHAT && status == BIND_STATUS.INTI -> {
                view!!.findViewById<SuperTextView>(R.id.superTextView).setText("需绑定微信方可提现")
                view!!.findViewById<SuperTextView>(R.id.bind).setText("绑定微信")
            }
            bindType == BIND_TYPE_WECHAT && status == BIND_STATUS.FAILED -> {
                view!!.findViewById<SuperTextView>(R.id.superTextView)?.setText("微信绑定失败")
            }
            bindType == BIND_TYPE_WECHAT && status == BIND_STATUS.SUCCESS -> {
                view!!.findViewById<SuperTextView>(R.id.superTextView)?.setText("微信绑定成功")
                view!!.findViewById<SuperTextView>(R.id.bind).setText("继续提现")
            }
        }
    }

    /**
     * Maps each response to its list through data() and shows loading on subscribe, hiding it on
     * terminate. Nothing is sent until a caller subscribes, and each subscription issues a fresh
     * request.
     */
    private fun loadBindInfo(): Observable<List<BindInfo>> {
        return RetrofitHelper.getInstance().createService(PersonCenterService::class.java).getAccountBindInfo()
                .map {
                    it.data()
                }
                .compose(asyncRequest())
                .doOnTerminate {
                    dismissLoading()
                }
                .doOnSubscribe {
                    showLoading("")
                }
    }

    /**
     * Priority 100 puts this subscriber ahead of lower-priority subscribers on the same thread
     * mode. Delivery on MAIN lets refreshUi touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    fun handleBindEvent(event: BindInfo) {
        // A failed bind only shows a toast. The stored info and the labels stay as they were.
        if (!event.result) {
            ToastUtil.showMessage("绑定失败")
            return
        }
        // For type "1" the bindings are reloaded from the server rather than taken from the event.
        // For type "2" the auth code must be uploaded before the binding is recorded.
        when (event.type) {
            "1" -> loadBindInfo().subscribe { data ->
                refreshUi(data, BIND_STATUS.INTI)
            }
            "2" -> {
                uploadAlipayInfo(event)
            }
            else -> Log.i("test", "code error ${event.type}")
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadAlipayInfo(info: BindInfo) {
        // Posts authorization_id through the SimpleRetrofit client. If that fails, the FAILED text
        // is shown and alipayInfo stays unchanged, so the next click tries binding again.
        SimpleRetrofit.getInstance()
                .create(PersonCenterService::class.java)
                .postAlipayAuthCode(info.authorization_id)
                .compose(asyncRequest())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        showLoading("")
                    }

                    // Any reply counts as success. alipayInfo is stored so the button closes the
                    // dialog, and the displayed text changes.
                    override fun onNext(t: Any) {
                        alipayInfo = info
                        refreshUi(BIND_STATUS.SUCCESS)
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        dismissLoading()
                        refreshUi(BIND_STATUS.FAILED)
                    }

                    override fun onComplete() {
                        dismissLoading()
                    }
                })
    }
}
