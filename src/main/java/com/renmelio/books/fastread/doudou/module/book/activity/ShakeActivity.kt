/*
 * Shows a shake screen: shaking the device or tapping the shake image plays a rotate animation,
 * vibrates, and after a delay requests a new book list from BookPresenter. startShake posts
 * message 102 at once and 103 after 1200 ms, and handleMsg turns these into the animation and then
 * the request. getShakeData guards the request with isRefreshFinish, which showContent and
 * showError set back to true. The list is shown through the nested adapter, which puts one ad slot
 * on a chosen row. The shake listener runs from onResume to onPause, and pending handler messages
 * are dropped in onDestroy.
 */
package com.renmelio.books.fastread.doudou.module.book.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Vibrator
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.dl7.recycler.helper.RecyclerViewHelper
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter
import com.renmelio.books.fastread.doudou.module.book.utils.ShakeListener
import com.renmelio.common.fastread.doudou.base.basemvp.IGenrialMvpView
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.WeakHandler
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.SwipeRefreshHelper
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout

/**
 * Passed as one of the arguments to AdUtils.fetchAdUtil in getAdData.
 */
const val AD_MAX_POSITION = 3

@Route(path = "/book/shake")
class ShakeActivity : BaseActivity(), WeakHandler.IHandler , IGenrialMvpView<BaseResult<List<BookInfo>>>{

    /**
     * Read once when the activity is constructed and sent with every getShakeBook request, so a
     * later change to loginSex is not seen here.
     */
    private val sex: String
    init {
        val loginBean = MMKVUserManager.getInstance()
        sex=loginBean.loginSex
    }



    private val bookPresenter = BookPresenter(lifeCyclerSubject)
    /**
     * The adapter is built from this list, and showContent clears and refills it in place before
     * notifying the adapter.
     */
    private var list: MutableList<BookInfo> = mutableListOf()
    private var shakeBookListAdapter: ShakeBookListAdapter? = null
    private var mShakeListener: ShakeListener? = null
    private var mVibrator: Vibrator? = null
    internal var rotate: Animation? = null
    private var mView: LinearLayout? = null
    private var handler: WeakHandler? = null
    private var shakeListener: ShakeListener.OnShakeListenerCallBack? =null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shake)
        initData()
        initShake()
        findViewById<ImageView>(R.id.iv_shake).setOnClickListener {
            startShake()
        }
    }

    private fun initData() {
        mTitle.setTitle("摇一摇")
        mView = findViewById<LinearLayout>(R.id.shake_layout)
        shakeBookListAdapter= ShakeBookListAdapter(this,list)
        RecyclerViewHelper.initRecyclerViewV(this, findViewById<RecyclerView>(R.id.recycler_view), shakeBookListAdapter)
        // pull-to-refresh is disabled right below, so the listener does nothing
        SwipeRefreshHelper.init(findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh), SwipeRefreshLayout.OnRefreshListener {

        })
        findViewById<TwinklingRefreshLayout>(R.id.swipe_refresh).setEnableRefresh(false)
        bookPresenter.setShakeBookListView(this)
        // Initial request, made directly rather than through getShakeData, so isRefreshFinish is
        // not changed by it.
        bookPresenter.getShakeBook("yaoyiyao",sex)
    }
    private fun initShake() {
        // The cast is to a nullable type, and later uses go through safe calls.
        mVibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        rotate = AnimationUtils.loadAnimation(this, R.anim.shake_rotate_anim)
        mShakeListener = ShakeListener(this)
        shakeListener=  object : ShakeListener.OnShakeListenerCallBack{
            override fun onShake() {
                startShake()
            }

        }
        mShakeListener?.let {
            it.setOnShakeListener(shakeListener)
        }
        // The handler calls back into handleMsg through the IHandler interface this activity
        // implements.
        handler = WeakHandler(this)

    }

    private fun startShake() {
        handler?.sendEmptyMessage(102)
        // Shake detection stays off until message 103 restarts it, so sensor shakes inside the
        // 1200 ms window do not start another sequence.
        mShakeListener?.stop()
        // The pattern alternates off and on times from an initial wait: wait 200 ms, vibrate 300,
        // pause 200, vibrate 300, pause 200, and a repeat index of -1 plays it once.
        mVibrator?.vibrate(longArrayOf(200, 300, 200, 300, 200), -1) //震动
        handler?.sendEmptyMessageDelayed(103, 1200)
        DisplayUtils.visible(findViewById<ProgressBar>(R.id.progressBar))
    }

    /**
     * True while no shake request is in flight; cleared here and set again by showContent or
     * showError.
     */
    private var isRefreshFinish = true
    private fun getShakeData() {
        if (isRefreshFinish) {
            isRefreshFinish = false
            bookPresenter.getShakeBook("yaoyiyao",sex)
        }else{
            // A request is already running, so only the progress bar that startShake showed is
            // hidden.
            DisplayUtils.gone(findViewById<ProgressBar>(R.id.progressBar))
        }
    }



    /**
     * Null or empty data keeps the old list on screen, but the flag and progress bar are still
     * reset. The ad row is min(size, 3): with 5 books indexV is 3 and the adapter index becomes 2,
     * the third row; with 2 books it becomes 1, the last row.
     */
    override fun showContent(t: BaseResult<List<BookInfo>>?) {
        if (t!=null) {
            val data=t.result?.data
            if (data!=null&&!Utils.isEmptyList(data)) {
                list.clear()
                list.addAll(data)

                shakeBookListAdapter?.let {
                    var indexV=3
                    if (data.size<3) {
                        indexV=data.size
                    }
                    it.setIndexV(indexV)
                    it.notifyDataSetChanged()
                }
            }
        }
        isRefreshFinish = true
        DisplayUtils.gone(findViewById<ProgressBar>(R.id.progressBar))
    }

    /**
     * Resetting the flag lets the next shake send a request again.
     */
    override fun showError(errCode: Int, errDesc: String?) {
        isRefreshFinish = true
        DisplayUtils.gone(findViewById<ProgressBar>(R.id.progressBar))
    }

    /**
     * 102 starts the rotate animation on the shake layout; 103 comes 1200 ms later, turns
     * detection back on and asks for data.
     */
    override fun handleMsg(msg: Message?) {
        when (msg?.what) {
            102 -> {
                mView?.startAnimation(rotate)
            }
            103 -> {
                mShakeListener?.start()
                getShakeData()
            }
        }

    }




    /**
     * Shake detection is started here and stopped again in onPause and onStop.
     */
    override fun onResume() {
        super.onResume()
        mShakeListener?.start()

    }

    override fun onPause() {
        mShakeListener?.stop()
        super.onPause()
    }

    override fun onStop() {
        mShakeListener?.stop()
        super.onStop()
    }

    override fun onDestroy() {
        // Passing null removes all pending 102 and 103 messages, so handleMsg does not run after
        // the activity is destroyed.
        handler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Binds each book row, opens the book detail route on tap, and shows the ad container and
     * divider only on the row at index.
     */
    class ShakeBookListAdapter(val context:Context,data: List<BookInfo>?) : BaseQuickAdapter<BookInfo>(context,data) {
        var adContainer: ViewGroup? = null
        /**
         * -1 means no row carries the ad; setIndexV turns a row count into a zero-based position
         * and ignores counts of 0 or less.
         */
        var index=-1
        fun setIndexV(indexN:Int) {
            if (indexN>0) {
                index=indexN-1
            }
        }
        override fun attachLayoutRes(): Int {
            return R.layout.item_shake_book_layout
        }
        override fun convert(holder: BaseViewHolder, item: BookInfo?, position: Int) {
            item ?: return
            GlideImageLoader.load(item.cover_url,holder.getView<ImageView>(R.id.cover))
            holder.setText(R.id.book_title,item.book_title)
                    .setText(R.id.book_desc,item.book_intro)
                    .setText(R.id.author,item.author_name)
                    .setText(R.id.book_label, BookUtils.getBookLabel(item))
                    .setText(R.id.book_status, BookUtils.getBookStatus(item))
            holder.getView<RelativeLayout>(R.id.root_container).setOnClickListener{
                ARouterUtils.toActivity("/book/detail","book_id",item.book_id)
            }
            // The ad slot and divider show only on the row set by setIndexV. Every other row hides
            // both, because recycled views may still show them.
            if (index==position) {
                // Kept in a field because getAdData works on the container of the row bound most
                // recently.
                adContainer = holder.getView<ViewGroup>(R.id.adContainer)
                DisplayUtils.visible(adContainer, holder.getView<View>(R.id.divider))
                getAdData()
            }else{
                DisplayUtils.gone(holder.getView<View>(R.id.adContainer), holder.getView<View>(R.id.divider))
            }
        }

        private fun getAdData() {
            // Binding the ad row again calls this again, so any ad already in the container is
            // destroyed before a new one is fetched.
            AdUtils.destroyAd(adContainer)
            // The context is cast to Activity, so the adapter must be created with an Activity;
            // all listener callbacks are left empty.
            AdUtils.fetchAdUtil(context as Activity,adContainer,null,38, AD_MAX_POSITION,0, object: BaseAdListener {
                override fun onBackAd(ad: Any) {
                }

                override fun onAdClicked() {
                }

                override fun onADClosed() {
                }

                override fun onAdLoadSucceeded(view:View?) {
                }

                override fun onAdLoadFailed() {
                }

            })
        }
    }
}
