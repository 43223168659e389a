/*
 * Hosts the app's four-tab home screen. Each tab index maps to its button views and a router path,
 * and switchTab shows that tab's fragment, creating it through the router on first use, while
 * hiding the others. A bottom tab bar and a "continue reading" bubble are both animated through
 * one shared ConstraintSet, and the tab bar will not move while the bubble's animation runs.
 * EventBus events and the IShelfInterface edit callbacks drive tab visibility and the red-dot
 * badges, while the read-feedback, version and recent-reading checks are put off to main-thread
 * idle time or delayed posts. Back presses pass through edit mode, a login prompt and a
 * press-twice-to-exit toast.
 */
package com.renmelio.home.fastread.doudou.module.activity

import android.animation.ValueAnimator
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.constraint.ConstraintSet
import android.support.v4.app.Fragment
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.getui.gis.sdk.GInsightManager
import com.getui.gis.sdk.listener.IGInsightEventListener
import com.getui.gs.ias.core.GsConfig
import com.getui.gs.sdk.GsManager
import com.renmelio.common.fastread.doudou.app.MainApplication
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.bean.ReadFeedbackBean
import com.renmelio.common.fastread.doudou.common.bean.RecentBookInfo
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.ad.utils.ThreadPool
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams
import com.renmelio.common.fastread.doudou.common.business.commonbean.ShelfRequestParams
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent
import com.renmelio.common.fastread.doudou.common.business.event.ShowHideMainTabEvent
import com.renmelio.common.fastread.doudou.common.business.interfaces.IShelfInterface
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService
import com.renmelio.common.fastread.doudou.common.business.routerservice.BookBussinessService
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService
import com.renmelio.common.fastread.doudou.common.business.routerservice.IPersonalService
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.supertextview.SuperTextView
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.util.foreach
import com.renmelio.common.fastread.doudou.common.view.CustomDialog
import com.renmelio.common.fastread.doudou.common.view.tablayout.TabEntity
import com.renmelio.home.fastread.doudou.R
import com.renmelio.home.fastread.doudou.module.activity.update.VersionChecker
import com.llew.huawei.verifier.LoadedApkHuaWei
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*
import me.drakeet.support.toast.ToastCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import sjj.alog.Log
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

@Route(path = "/home/page")
class AppMainActivity : BaseActivity(), IShelfInterface {
    /**
     * Shared by both animators so the tab slide and the bubble scale ease the same way.
     */
    private val interpolator = AccelerateDecelerateInterpolator()

    /**
     * Tab-bar slide animation; it is cancelled before a new one starts, so two animators never
     * write the translation at once.
     */
    private var animator: ValueAnimator? = null
    /**
     * True while the tab bar is hidden (translated down) or animating there; showOrHideTab
     * compares against it to skip repeated requests.
     */
    private var hide: Boolean = false
    private var recentlyReadAnimator: ValueAnimator? = null
    /**
     * Stays null until the bubble is first shown, and the touch interceptor does nothing while it
     * is null; after that it is false while the bubble is shown and true once hidden.
     */
    private var hideRecentlyRead: Boolean? = null

    /**
     * Main-looper handler for delayed starts; onDestroy removes all its pending callbacks, so a
     * delayed intent or version check never runs after the activity is destroyed.
     */
    private val delayHandler = Handler(Looper.getMainLooper())

    /**
     * Created on the first exit-prompt back press and reused afterwards, so later presses re-show
     * the same toast.
     */
    private var toast: Toast? = null
    /**
     * Time of the last exit toast; a second back press within 2000 ms of it goes on to the default
     * handling.
     */
    private var exitTime: Long = 0
    /**
     * Time the login dialog was last offered; the dialog is offered at most once per 5000 ms.
     */
    private var lastBackTime: Long = 0

    /**
     * Receives the read-feedback check result. It stores the inverse of isRead under a per-user
     * key in the "config" preferences, which checkFeedBack reads to decide the red dot. It then
     * posts RedPointEvent so handleRedPointEvent refreshes the badges at once.
     */
    private class ReadFeedbackConsumer constructor() : Consumer<ReadFeedbackBean> {
        override fun accept(it: ReadFeedbackBean) {
            saveReadFeedback(it)
        }

        private fun saveReadFeedback(bean: ReadFeedbackBean) {
            StorageUtils.setPreference(
                    MainApplication.getAppContext(),
                    "config",
                    "is_read_feedback_" + UserUtils.getUserId(),
                    !bean.isRead)
            EventBus.getDefault().post(RedPointEvent())
        }
    }

    /**
     * Edit-mode flags reported through setEditable by the recent-reading list and the shelf; while
     * either is true, back presses end editing instead of leaving.
     */
    private var readEditable = false
    private var shelfEditable = false

    /**
     * Keyed by tab index 0 to 3; SparseArray keeps its keys sorted, so valueAt(0) is always the
     * entry at key 0.
     */
    private val tabArray = SparseArray<TabEntity>()

    /**
     * Stays -1 until the first switchTab; it is saved in onSaveInstanceState and restored by
     * switchTabWithIntent.
     */
    private var currentTabIndex = -1

    /**
     * Shared by both animators and re-cloned from main_layout on each frame, so applyTo keeps the
     * views' current state (the red dots' visibility too) and re-applies the tab translation and
     * the bubble scale together.
     */
    private val constraintSet: ConstraintSet by lazy {
        ConstraintSet().apply { clone(main_layout) }
    }

    override fun isSupportSwipeBack(): Boolean {
        return false
    }

    protected override fun getSpecifyTag(): String {
        return "home_page"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setDayNightMask(false)
        goneTitlebar()
        // A forwarded Intent is started one second after creation; onDestroy cancels it if the
        // activity is destroyed first.
        val deliverIntent = intent.getParcelableExtra<Intent>("home_deliver_intent")
        if (deliverIntent != null) {
            delayHandler.postDelayed({ startActivity(deliverIntent) }, 1000)
        }
        // Insertion order does not matter, because the keys decide both each button's index and
        // the valueAt iteration order.
        tabArray.put(
            2,
            TabEntity(R.id.shujia, R.id.shujia_img, "书架", "/book/home_shelf_fragment")
        )
        tabArray.put(
            0,
            TabEntity(R.id.shucheng, R.id.shucheng_img, getString(R.string.book_city), "/book/home_book_city_fragment")
        )
        tabArray.put(
            1,
            TabEntity(
                R.id.zhuanqian,
                R.id.zhuanqian_img,
                "赚钱",
                "/make_money/home_make_money_fragment"
            )
        )
        tabArray.put(
            3,
            TabEntity(R.id.wode, R.id.wode_img, getString(R.string.person), "/personal/home_personal_center_fragment")
        )
        // Each button switches to the tab under its own key.
        tabArray.foreach { index, value ->
            findViewById<View>(value.tabId).setOnClickListener { switchTab(index) }
        }
        // Must run after tabArray is filled, since switchTab looks its entries up there.
        switchTabWithIntent(savedInstanceState)
        processCompatibilityProblem()
        // Needed for the two @Subscribe handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this)

        // A touch outside the recently-read bubble hides it at once; a touch on it hides it once idle
        main_layout.setInterceptTouchEventListener {
            // Acts only while the bubble is shown. A null or true state returns false without
            // doing anything.
            if (hideRecentlyRead == false) {
                // A null event is treated as a touch at (0, 0).
                val x = it?.x ?: 0f
                val y = it?.y ?: 0f
                val tab = findViewById<SuperTextView>(R.id.recently_read)
                if (x < tab.x || x > tab.x + tab.width || y < tab.y || y > tab.y + tab.height) {
                    hideRecentlyRead(true)
                    true
                } else {
                    ThreadPool.addIdleHandler(MessageQueue.IdleHandler {
                        hideRecentlyRead(true)
                        false
                    }, 1000)
                    false
                }
            } else {
                false
            }
        }
        // Fires once per request: the value is reset to false straight away, so only a later true
        // shows the bubble again.
        MMKVDefaultManager.getInstance().shouldShowRecentlyRead.observe(this, Observer {
            if (it == false) {
                return@Observer
            }
            with(MMKVDefaultManager.getInstance().shouldShowRecentlyRead) {
                value = false
            }
            // The recent-reading request waits for main-thread idle time, and returning false
            // removes the handler after one run; only the first book returned is shown.
            ThreadPool.addIdleHandler(MessageQueue.IdleHandler {
                ARouter.getInstance().navigation(BookBussinessService::class.java)?.let { service ->
                    service.getRecentRead(ShelfRequestParams())
                            .compose(asyncRequest<MutableList<RecentBookInfo>>())
                            .subscribe(Consumer<List<RecentBookInfo>> {
                                it.firstOrNull()?.let {
                                    setRecentlyRead(it)
                                }
                            })
                }
                false
            })
        })
        checkFeedBack()
        // Each service lookup uses ?., so a service the router does not provide skips that step.
        ARouter.getInstance().navigation(ConfigService::class.java)?.initConfig()
        ARouter.getInstance().navigation(ActivateService::class.java)?.activateService()
        ARouter.getInstance().navigation(BookBussinessService::class.java)?.getReaderAdConfig()
        checkVersion()
    }

    override fun onResume() {
        super.onResume()
        // Returning to the screen brings a hidden tab bar back into view.
        if (hide) {
            showOrHideTab(false)
        }
        // Runs once per resume, when the main thread is idle; the result goes to
        // ReadFeedbackConsumer.
        ThreadPool.addIdleHandler(MessageQueue.IdleHandler {
            //判定读书反馈
            ARouter.getInstance().navigation(IPersonalService::class.java)?.let {
                it.checkReadFeedback()
                        .compose(asyncRequest())
                        .subscribe(ReadFeedbackConsumer())
            }
            false
        })
        //初始化个推
        initGeTui(applicationContext)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls, including the one in switchTabWithIntent, see the
        // new extras; an empty or absent tab index keeps the current tab.
        setIntent(intent)
        intent?.getStringExtra(TAB_INDEX)?.let {
            if (it.isNotEmpty()) {
                getIntent().putExtra(TAB_INDEX, it)
                // Passing null means no saved state, so the intent's index decides the tab.
                switchTabWithIntent(null)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShowHideMainTabEvent(event: ShowHideMainTabEvent) {
        // Action 1 shows the tab bar, 2 hides it and 3 toggles it; other actions and inactive
        // events are ignored.
        if (event.isActive) {
            when (event.action) {
                1 -> showOrHideTab(false)
                2 -> showOrHideTab(true)
                3 -> showOrHideTab(!hide)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRedPointEvent(event: RedPointEvent) {
        // Refreshes both badges: the read-feedback dot from preferences and the version dot from
        // the stored newest version.
        checkFeedBack()
        //检测新版本
        if (MMKVDefaultManager.getInstance().hasNewApp()) {
            DisplayUtils.visible(version_update_read_point)
        } else {
            DisplayUtils.invisible(version_update_read_point)
        }
    }

    /**
     * Shows a two-step guide overlay: the first image, then resIdTwo after a tap or long press,
     * then the overlay hides on the next one. A resIdTwo of -1 hides the overlay on the first tap.
     */
    fun showGuide(@DrawableRes resId: Int, @DrawableRes resIdTwo: Int) {
        val stub = findViewById<ViewStub>(R.id.guide_viewstub)
        // A ViewStub has a parent only until it is inflated, so later calls reuse the already
        // inflated guide_img.
        if (stub.parent != null) {
            stub.inflate()
        }
        val guideImg = findViewById<ImageView>(R.id.guide_img)
        // Tracks the overlay's step; -1 means the second image is already showing, or there is
        // none.
        var resIdLocal = resIdTwo
        guideImg.setImageResource(resId)
        // The status bar is tinted to match the overlay and set back to the page background when
        // the overlay is dismissed.
        setStatusColor(resources.getColor(com.renmelio.common.fastread.doudou.R.color.txt_66))
        guideImg.setOnClickListener {
            if (resIdLocal == -1) {
                DisplayUtils.gone(guideImg)
                setStatusColor(resources.getColor(com.renmelio.common.fastread.doudou.R.color.day_night_bg_color))
            } else {
                guideImg.setImageResource(resIdTwo)
                resIdLocal = -1
            }
        }
        guideImg.setOnLongClickListener {
            if (resIdLocal == -1) {
                DisplayUtils.gone(guideImg)
                setStatusColor(resources.getColor(com.renmelio.common.fastread.doudou.R.color.day_night_bg_color))
            } else {
                guideImg.setImageResource(resIdTwo)
                resIdLocal = -1
            }
            // Returning true consumes the long press.
            return@setOnLongClickListener true
        }
    }

    /**
     * On API 21 and up the window's status bar color is set directly. On 19–20 the decor view's
     * first child is painted instead, and only when the decor view is tagged with Boolean true.
     * Below 19 nothing changes.
     */
    fun setStatusColor(@ColorInt color: Int) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                window.statusBarColor = color
            } else {
                val decorView = window.decorView as ViewGroup
                val tag: Any? = decorView.tag
                if (tag != null && tag is Boolean && tag) {
                    decorView.getChildAt(0)?.setBackgroundColor(color)
                }
            }
        }
    }

    /**
     * isRecentEditable chooses which flag changes. A change posts ShowHideMainTabEvent with action
     * 2 when editing starts and 1 when it ends, and handleShowHideMainTabEvent turns that into
     * hiding or showing the tab bar. The recent-reading branch also calls showOrHideTab directly.
     * An unchanged value does nothing.
     */
    override fun setEditable(isRecentEditable: Boolean, editable: Boolean) {
        if (isRecentEditable) {
            if (readEditable != editable) {
                readEditable = editable
                showOrHideTab(readEditable)
                EventBus.getDefault().post(ShowHideMainTabEvent(if (readEditable) 2 else 1))
            }
        } else {
            if (shelfEditable != editable) {
                shelfEditable = editable
                EventBus.getDefault().post(ShowHideMainTabEvent(if (shelfEditable) 2 else 1))
            }
        }
    }

    /**
     * Reads the per-user flag written by ReadFeedbackConsumer; a missing value counts as false.
     * The dot is made invisible rather than gone, so it keeps its layout space.
     */
    private fun checkFeedBack() {
        val shouldShowReadFeedbackPoint = StorageUtils.getPreference(
                MainApplication.getAppContext(),
                "config",
                "is_read_feedback_" + UserUtils.getUserId(),
                false)
        if (shouldShowReadFeedbackPoint) {
            DisplayUtils.visible(feed_back_read_point)
        } else {
            DisplayUtils.invisible(feed_back_read_point)
        }
    }

    //检测版本
    private fun checkVersion() {
        // Once a newest version arrives, upgrading stays true, so later calls neither observe nor
        // schedule another check.
        if (VersionChecker.getInstance().upgrading) {
            return
        }
        VersionChecker.getInstance().newestVersion.observe(this, object : Observer<Int> {
            // Null values are ignored. The first non-null version is stored and the dot updated,
            // then the observer removes itself, so it handles only one result.
            override fun onChanged(integer: Int?) {
                if (integer != null) {
                    VersionChecker.getInstance().upgrading = true
                    MMKVDefaultManager.getInstance().setNewestAppVersion(integer)
                    if (MMKVDefaultManager.getInstance().hasNewApp()) {
                        DisplayUtils.visible(version_update_read_point)
                    } else {
                        DisplayUtils.invisible(version_update_read_point)
                    }
                    VersionChecker.getInstance().newestVersion.removeObserver(this)
                }
            }

        })
        // The check itself runs 2345 ms later, on the activity's main-thread handler.
        delayHandler.postDelayed(
                { VersionChecker.getInstance().checkVersion(this@AppMainActivity, false) }, 2345)
    }

    /**
     * Passing true slides the tab bar down by its height into the hidden state, and false slides
     * it back to 0. The request is dropped if it matches the current state or the bubble animation
     * is running. Duration scales with the distance left. Example: with height 120 px and
     * translationY 30, true runs 30→120 in 500·90/120 = 375 ms; with translationY 60, false runs
     * 60→0 in 250 ms.
     */
    private fun showOrHideTab(show: Boolean) {
        if (hide != show) {
            if (recentlyReadAnimator?.isRunning == true) {
                return
            }
            hide = show
            animator?.cancel()
            animator = (if (show) {
                // A negative translation starts from 0 instead.
                val start = max(tab_container.translationY, 0f)
                val end = tab_container.height.toFloat()
                ValueAnimator.ofFloat(start, end).setDuration((500 * (abs(end - start) / end)).toLong())
            } else {
                val start = tab_container.height.toFloat()
                // The current offset is capped at the height, so the return never starts beyond
                // the fully hidden position.
                val end = min(start, abs(tab_container.translationY))
                ValueAnimator.ofFloat(end, 0f).setDuration((500 * end / start).toLong())
            }).apply {
                addUpdateListener {
                    val translation = it.animatedValue as? Float ?: 0f
                    // Re-cloning on every frame picks up the other views' current state before
                    // only the tab translation is overridden.
                    constraintSet.clone(main_layout)
                    constraintSet.setTranslationY(R.id.tab_container, translation)
                    constraintSet.applyTo(main_layout)
                }
                interpolator = this@AppMainActivity.interpolator
                start()
            }
        }
    }

    /**
     * Chapter text is added only when c_order is non-blank, using the service's progress for that
     * chapter.
     */
    private fun setRecentlyRead(info: RecentBookInfo) {
        val order = if (info.c_order.isNullOrBlank()) {
            ""
        } else {
            "第${ARouter.getInstance().navigation(BookBussinessService::class.java).getCurReadProgress(info.c_order, info.book_id)}章"
        }
        recently_read.text = "继续看:《${info.book_title}》$order"
        recently_read.setOnClickListener {
            val params = ReaderInputParams().apply {
                book_id = info.book_id
                this.order = info.c_order
                content_id = info.content_id
                // A null source is sent as "0".
                book_source = info.book_source ?: "0"
            }
            ReaderJumpConfig.startReaderActivity(this, params)
        }
        // Order matters: showOrHideTab returns early while the bubble animator runs, so the tab
        // bar is brought back before the bubble animation starts.
        showOrHideTab(false)
        hideRecentlyRead(false)
    }

    /**
     * Scales the bubble and its anchor between 0 and 1 over 500 ms. The call is ignored if the
     * state is unchanged or a bubble animation is still running, so a hide requested mid-show is
     * dropped.
     */
    private fun hideRecentlyRead(hide: Boolean) {
        if (hideRecentlyRead != hide) {
            if (recentlyReadAnimator?.isRunning == true) {
                return
            }
            hideRecentlyRead = hide
            recentlyReadAnimator?.cancel()
            recentlyReadAnimator = ValueAnimator.ofFloat(*if (hide) floatArrayOf(1f, 0f) else floatArrayOf(0f, 1f)).apply {
                duration = 500
                addUpdateListener {
                    constraintSet.apply {
                        clone(main_layout)
                        // The bubble pivots at 62.5% of its width and one anchor-height below its
                        // bottom, and the anchor at its bottom center, so both scale around the
                        // same point. Example: a 200×40 bubble over a 10 px anchor pivots at (125,
                        // 50).
                        setTransformPivot(R.id.recently_read, recently_read.width * 0.625f, recently_read.height.toFloat() + anchor.height)
                        setTransformPivot(R.id.anchor, anchor.width / 2f, anchor.height.toFloat())
                    }
                    val factor = it.animatedValue as? Float ?: 0f
                    with(constraintSet) {
                        setScaleX(R.id.recently_read, factor)
                        setScaleY(R.id.recently_read, factor)
                        setScaleY(R.id.anchor, factor)
                        setScaleX(R.id.anchor, factor)
                    }
                    // A fully shrunk bubble stops taking clicks.
                    recently_read.isClickable = factor != 0f
                    constraintSet.applyTo(main_layout)
                }
                interpolator = this@AppMainActivity.interpolator
                start()
            }
        }
    }

    /**
     * A saved index wins over the intent. The intent's TAB_INDEX is a string, and a missing or
     * non-numeric value means 0. Example: extra "3" with saved 1 opens tab 1.
     */
    private fun switchTabWithIntent(savedInstanceState: Bundle?) {
        val intentIndex = intent.getStringExtra(TAB_INDEX)?.toIntOrNull() ?: 0
        val index = savedInstanceState?.getInt(CURRENT_TAB_INDEX, intentIndex) ?: intentIndex
        switchTab(index)
    }

    /**
     * An unknown index falls back to the entry at key 0, and reselecting the current tab does
     * nothing. Fragments are tagged with their tab's text, so each tab keeps one instance that is
     * hidden and shown rather than re-created.
     */
    private fun switchTab(index: Int) {
        val entity = tabArray.get(index, tabArray.valueAt(0))
        findViewById<View>(entity.tabId).apply {
            if (isSelected) {
                return
            }
        }
        // Each tab reports its own page-view statistic; the shelf tab also shows its guide unless
        // the per-user flag says it was already shown.
        when (index) {
            0 -> {
                AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GDB_POSITION1)
            }
            1 -> {
                AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GDB_POSITION2)
            }
            2 -> {
                if (!MMKVUserManager.getInstance().getIsShowShelfGuide()) {
                    showGuide(R.mipmap.shelf_guide_sliding, R.mipmap.shelf_guide_long)
                    MMKVUserManager.getInstance().saveIsShowShelfGuide()
                }
                AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GDB_POSITION3)
            }
            3 -> {
                AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GDB_POSITION4)
            }

        }
        currentTabIndex = index
        // Both the button and its image get the selected state, so only the chosen tab appears
        // selected.
        tabArray.foreach { tabIndex, tabEntity ->
            findViewById<View>(tabEntity.tabId).isSelected = (index == tabIndex)
            findViewById<View>(tabEntity.tabImgId).isSelected = (index == tabIndex)
        }
        with(supportFragmentManager.beginTransaction()) {
            (0 until tabArray.size()).forEach {
                (tabArray.valueAt(it)).let {
                    if (it != entity) {
                        supportFragmentManager.findFragmentByTag(it.text)?.let {
                            hide(it)
                        }
                    }
                }
            }
            supportFragmentManager.findFragmentByTag(entity.text)?.let {
                Log.i(it)
                show(it)
            } ?: ARouter.getInstance().build(entity.path).navigation().let {
                Log.i(it)
                if (it is Fragment) {
                    add(R.id.fragment_container, it, entity.text)
                }
            }
            // An empty transaction, with nothing to hide, show or add, is not committed. commitNow
            // applies it synchronously, so tag lookups on the next switch see the added fragment.
            if (!isEmpty) {
                commitNowAllowingStateLoss()
            }
        }
    }

    /**
     * Runs the device workarounds once, 3 seconds after creation, on the main thread.
     */
    private fun processCompatibilityProblem() {
        AndroidSchedulers.mainThread().scheduleDirect({
            Utils.finalizeTimedOut()
            Utils.initVivoV3MaxCrashHander()
            LoadedApkHuaWei.hookHuaWeiVerifier(application)
        }, 3, TimeUnit.SECONDS)
    }

    /**
     * Back presses are handled in order. Either list's edit mode is ended first. A logged-out user
     * is offered login at most once per 5 s. Otherwise a second press is required: a press 1500 ms
     * after the toast leaves through super.onKeyDown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            if (readEditable) {
                EventBus.getDefault().post(ShelfEvent(1))
                return true
            }
            if (shelfEditable) {
                EventBus.getDefault().post(ShelfEvent(1))
                return true
            }
            val currentTime = System.currentTimeMillis()
            with(MMKVUserManager.getInstance()) {
                if (!isUserLogin()) {
                    if (currentTime - lastBackTime > 5000) {
                        lastBackTime = currentTime
                        CommonDialog.show(
                                this@AppMainActivity,
                                "您的账号还未登录，处于高危状态！请立即绑定手机号，提升账号安全防止阅读记录等数据遗失！",
                                "马上登录",
                                "残忍退出",
                                object : CustomDialog.Callback {
                                    override fun onSure(dialog: Dialog) {
                                        ARouterUtils.toActivity("/personal/personal_login_flash")
                                        dialog.dismiss()
                                    }

                                    override fun onCancel(dialog: Dialog) {
                                        dialog.dismiss()
                                        // Choosing to leave from the dialog finishes the activity
                                        // at once.
                                        finish()
                                    }

                                })
                        return true
                    }
                }
            }
            if ((currentTime - exitTime) > 2000) {
                if (toast == null) {
                    toast = ToastCompat.makeText(
                            this, "再按一次退出：" + getString(R.string.app_name),
                            Toast.LENGTH_SHORT)
                }
                exitTime = currentTime
                toast?.show()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The animators are cancelled first, so no update frame touches the layout during teardown;
     * pending delayed callbacks are removed last.
     */
    override fun onDestroy() {
        recentlyReadAnimator?.cancel()
        animator?.cancel()
        super.onDestroy()
        GlideImageLoader.clearMemory(this)
        toast?.cancel()
        EventBus.getDefault().unregister(this)
        delayHandler.removeCallbacksAndMessages(null)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Read back by switchTabWithIntent when the activity is recreated.
        outState?.putInt(CURRENT_TAB_INDEX, currentTabIndex)
    }


    /**
     * 初始化个推
     */
    private fun initGeTui(context: Context) {
        // Runs on every resume. Both SDKs get the origin channel before GInsight starts, the id it
        // reports is saved through UserUtils, and errors are ignored.
        GsManager.getInstance().init(context)
        GsConfig.setDebugEnable(false)
        GsConfig.setInstallChannel(UserUtils.getOriginChannelId())
        GInsightManager.getInstance().setInstallChannel(UserUtils.getOriginChannelId())
        GInsightManager.getInstance().init(context, object : IGInsightEventListener {
            override fun onSuccess(guid: String) {
                android.util.Log.d("getui", "saveGiuid:$guid")
                UserUtils.saveGiuid(guid)
            }
            override fun onError(s: String) {}
        })
    }

    companion object {
        /**
         * TAB_INDEX is the public string extra callers set to choose a tab; CURRENT_TAB_INDEX is
         * the bundle key for the saved tab.
         */
        private const val CURRENT_TAB_INDEX = "CURRENT_TAB_INDEX"
        const val TAB_INDEX = "tab_index"
    }
}
