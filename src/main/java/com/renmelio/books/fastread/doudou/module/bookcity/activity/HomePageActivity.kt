/*
 * Hosts the book-city home screen: a collapsible header over a five-tab ViewPager, plus the login
 * card, the sign-in badge, red dots and the back-to-exit behaviour. onCreate inflates the layout,
 * registers with EventBus, builds the pager and header, starts service and compatibility setup in
 * initData, then fetches the skin and the hot-search hint. onResume reloads the user, ad config,
 * task badge and read-feedback dot each time the screen returns. EventBus handlers on the main
 * thread update the same views (home_sign, no_receive_num, feed_back_read_point2) and the shared
 * mIsShow flag. The companion's addShelf and wrapBookList keep the saved shelf list in order.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renmelio.books.fastread.doudou.R
import com.renmelio.books.fastread.doudou.module.bookcity.bean.AppSkinBean
import com.renmelio.books.fastread.doudou.module.bookcity.fragment.HomeFemaleFragment
import com.renmelio.books.fastread.doudou.module.bookcity.fragment.HomeMaleFragment
import com.renmelio.books.fastread.doudou.module.bookcity.fragment.HomePublishFragment
import com.renmelio.books.fastread.doudou.module.bookcity.fragment.HomeRankingFragment
import com.renmelio.books.fastread.doudou.module.bookcity.fragment.HomeSelectedFragment
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.BookCityPresenter
import com.renmelio.books.fastread.doudou.module.bookcity.presenter.HomePagePresenter
import com.renmelio.books.fastread.doudou.module.bookcity.utils.BarBehavior
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager
import com.renmelio.common.fastread.doudou.app.Xutils
import com.renmelio.common.fastread.doudou.base.baseadapter.CustomFragmentAdapter
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.bean.ReadFeedbackBean
import com.renmelio.common.fastread.doudou.common.bean.UserData
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent
import com.renmelio.common.fastread.doudou.common.business.event.SignInEvent
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService
import com.renmelio.common.fastread.doudou.common.business.routerservice.IPersonalService
import com.renmelio.common.fastread.doudou.common.business.utils.PushUtils
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.hotfix.PatchUtils
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.bean.UserRequestParams
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.StringUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.versioncheck.VersionUpdateManager
import com.renmelio.common.fastread.doudou.common.view.CustomDialog
import com.renmelio.common.fastread.doudou.common.view.tablayout.OnTabSelectListener
import com.renmelio.ksgb.fastread.doudou.module.book.activity.ReaderAdapter
import com.renmelio.ksgb.fastread.doudou.module.book.activity.ReaderItem
import com.llew.huawei.verifier.LoadedApkHuaWei

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_novels_home.*

import me.drakeet.support.toast.ToastCompat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/home/page")
class HomePageActivity : BaseActivity() {

    /**
     * Held as a field so this exact instance is page 0 of the pager, the tab whose header may
     * expand.
     */
    private val homeSelectedFragment = HomeSelectedFragment()

    override fun getSpecifyTag(): String {
        return "home_page"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_novels_home)
        // Paired with the unregister in onDestroy; without it none of the @Subscribe handlers
        // below would fire.
        EventBus.getDefault().register(this)
        setDayNightMask(false)

        // Must run before initData and the click wiring because it builds the pager and creates
        // mToast, which onKeyDown uses.
        init()

        findViewById<View>(R.id.search_layout).setOnClickListener {
            ARouterUtils.toActivity("/book/search")
        }
        findViewById<View>(R.id.iv_home_personal_center).setOnClickListener {
            ARouterUtils.toActivity("/personal/center")
        }
        findViewById<View>(R.id.head_pic).setOnClickListener {
            ARouterUtils.toActivity("/personal/center")
        }
        findViewById<View>(R.id.iv_search).setOnClickListener {
            ARouterUtils.toActivity("/book/search")
        }
        // The same button leads to different screens: logged-in users reach the make_money
        // activity and everyone else reaches the strategy page.
        findViewById<View>(R.id.tv_make_money).setOnClickListener {
            if (MMKVUserManager.getInstance().isUserLogin()) {
                ARouterUtils.toActivity("/make_money/activity")
            } else {
                ARouterUtils.toActivity("/make_money/strategy_activity");
            }
        }
        findViewById<View>(R.id.tv_book_shelf).setOnClickListener {
            ARouterUtils.toActivity("/book/shelf")
        }
        findViewById<View>(R.id.iv_home_shelf).setOnClickListener {
            ARouterUtils.toActivity("/book/shelf")
        }
        findViewById<View>(R.id.iv_home_make_money).setOnClickListener {
            ARouterUtils.toActivity("/make_money/activity")
        }
        findViewById<View>(R.id.open_head_pic).setOnClickListener {
            ARouterUtils.toActivity("/personal/center")
        }
        // The click only has an effect while updateUserInfo keeps this view enabled, which happens
        // only for logged-out users.
        findViewById<TextView>(R.id.user_read_time).setOnClickListener {
            ARouterUtils.toActivity("/personal/login_in", "phone", "")
        }

        // Runs after the click listeners are set, so home_sign gets its listener and its first
        // visibility here.
        initData()

        getHomeSkin()
        getHotSearch()
    }

    private fun init() {
        // The top padding adds the status-bar height, so the open header sits below the system
        // bar, plus 17dp; the sides get 12dp each.
        val statusBarHeight = DisplayUtils.getStatusBarHeight(getActivity())
        findViewById<View>(R.id.open_top_layout).setPadding(
                DisplayUtils.dip2px(this, 12f),
                statusBarHeight + DisplayUtils.dip2px(this, 17f),
                DisplayUtils.dip2px(this, 12f),
                0)
        goneTitlebar()
        topScrolling()

        // The order must match titles below: index 0 pairs with the first title, and the tab
        // listener treats only position 0 as the expandable tab.
        val mFragments = arrayListOf<Fragment>().apply {
            add(homeSelectedFragment)
            add(HomeMaleFragment())
            add(HomeFemaleFragment())
            add(HomePublishFragment())
            add(HomeRankingFragment())
        }

        // The tab layout takes these titles in the same order as mFragments, so both lists must
        // have the same length (five).
        val titles = arrayOf("精选", "男频", "女频", "出版", "排行")
        val adapter = CustomFragmentAdapter(supportFragmentManager, mFragments)

        home_view_pager.adapter = adapter

        home_tab_layout.setSnapOnTabClick(true)
        home_tab_layout.setViewPager(home_view_pager, titles)
        // Setting the limit to 5 keeps every page alive after its first load, so switching tabs
        // does not rebuild fragments.
        home_view_pager.offscreenPageLimit = titles.size

        // Created once here and reused by onKeyDown, which resets its text and shows or cancels
        // it.
        mToast = ToastCompat.makeText(Xutils.getContext(), "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT)
        home_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Only tab 0 may expand the header. Other tabs turn off expansion in BarBehavior,
                // collapse the app bar and hide the sign-in badge. Returning to tab 0 turns
                // expansion back on. The badge then follows mIsShow for logged-in users and always
                // shows for guests.
                if (position != 0) {
                    (app_bar.layoutParams as? CoordinatorLayout.LayoutParams)?.let {
                        (it.behavior as? BarBehavior)?.setExpandEnable(false)
                    }
                    app_bar.setExpanded(false)//此时处于最低点
                    home_sign.visibility = View.GONE
                } else {
                    (app_bar.layoutParams as? CoordinatorLayout.LayoutParams)?.let {
                        (it.behavior as? BarBehavior)?.setExpandEnable(true)
                    }
                    if (MMKVUserManager.getInstance().isUserLogin) {
                        home_sign.visibility = if (mIsShow) View.VISIBLE else View.GONE
                    } else {
                        home_sign.visibility = View.VISIBLE
                    }
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    /**
     * Holds whether the last SignInEvent reported signin == 0. The tab listener reads it to
     * restore the badge when a logged-in user returns to tab 0.
     */
    private var mIsShow = false//首页中间的签到控件

    private fun initData() {

        // Runs the one-time setup steps in order: version check, patch check, activation service,
        // common config, push alias, then the compatibility hooks. Services come from ARouter and
        // may be absent, so activation and config are called null-safely.
        checkVersion()
        //检测补丁包
        PatchUtils.checkPatch()
        //激活服务的接口
        val activateService = ARouter.getInstance().navigation(ActivateService::class.java)
        activateService?.activateService()
        //公共配置的接口
        val configService = ARouter.getInstance().navigation(ConfigService::class.java)
        configService?.initConfig()
        PushUtils.setAliasTags(Xutils.getContext())

        processCompatibilityProblem()

        // Logged-in users open the sign-in page with a null "data" extra. Guests are sent to phone
        // login instead.
        home_sign.setOnClickListener {
            if (MMKVUserManager.getInstance().isUserLogin()) {
                ARouter.getInstance().build("/sign_in/page")
                        .withParcelable("data", null).navigation()
            } else {
                ARouterUtils.toActivity("/personal/login_in", "phone", "")
            }
        }

        // Only logged-in users ask for their sign-in state; the reply arrives later as a
        // SignInEvent.
        if (MMKVUserManager.getInstance().isUserLogin()) {
            val service = ARouter.getInstance().navigation(IPersonalService::class.java)
            service.checkUserSign()
        }
        // For logged-in users the badge starts hidden and stays so until handleSignInEvent sets
        // mIsShow. Guests always see it.
        home_sign.visibility = if (MMKVUserManager.getInstance().isUserLogin()) View.GONE else View.VISIBLE
    }

    /**
     * Listens to the app bar's scroll offset and uses it to switch the collapsed toolbar on and
     * off and to fade backgrounds.
     */
    private fun topScrolling() {
        var last = 0

        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // last records the latest offset but nothing else reads it.
                if (last != verticalOffset) {
                    last = verticalOffset
                }
                // verticalOffset runs from 0 (fully open) to minus the total scroll range (fully
                // collapsed), so its absolute value measures how far the header has collapsed.
                val offset = Math.abs(verticalOffset)

                // The collapsed toolbar stays hidden until the header has passed half its scroll
                // range.
                if (offset <= (appBarLayout?.totalScrollRange ?: 0) / 2) {
                    include_toolbar_close.visibility = View.GONE
                } else {
                    include_toolbar_close.visibility = View.VISIBLE
                    // aIM falls from 1 at the halfway point to 0 when fully collapsed. Example:
                    // range 400 and offset 300 give (400-300)/(400/2) = 0.5, so alpha is 127. The
                    // half uses integer division, so a range of 401 divides by 200.
                    val aIM = 1f * ((appBarLayout?.totalScrollRange ?: 0) - offset) / ((appBarLayout?.totalScrollRange ?: 0) / 2)
                    if (dayNightMode == 1) {
                        findViewById<View>(R.id.bg_toolbar_close).setBackgroundColor(Color.argb((255 * aIM).toInt(), 255, 255 ,255))
                    }
                }
                //根据偏移量设置透明度
                if (dayNightMode == 1) {
                    // This alpha grows with the collapse fraction. Example: offset 100 of range
                    // 400 gives 0.25, so alpha is 63; fully collapsed gives 255. It is applied
                    // only when dayNightMode is 1.
                    bg_content.setBackgroundColor(Color.argb((255 * (offset/1f / (appBarLayout?.totalScrollRange ?: 0))).toInt(), 255, 255 ,255))
                }
            }
        })
    }

    private fun checkVersion() {
        // VersionUpdateManager keeps isChecked for its whole instance, so a later home page skips
        // both the observer and the delayed check.
        if (VersionUpdateManager.getInstance().isChecked) return

        // Inside this object, this means the observer itself, so removeObserver below detaches
        // just this listener.
        VersionUpdateManager.getInstance().versionUpdate.observe(this, object : Observer<Int> {
            override fun onChanged(it: Int?) {
                if (it != null) {
                    // Handles the first non-null version only: it marks the check done, stores the
                    // newest version and sets the red dot from hasNewApp. Null values leave the
                    // observer attached.
                    VersionUpdateManager.getInstance().isChecked = true
                    MMKVDefaultManager.getInstance().newestAppVersion = it
                    if (MMKVDefaultManager.getInstance().hasNewApp()) {
                        feed_back_read_point2.visibility = View.VISIBLE
                    } else {
                        feed_back_read_point2.visibility = View.INVISIBLE
                    }
                    // Removing the observer stops later version updates from touching the red dot
                    // again.
                    VersionUpdateManager.getInstance().versionUpdate.removeObserver(this)
                }
            }
        })

        // The check starts 2345 ms after the view posts it, and its result comes back through the
        // LiveData observer above.
        feed_back_read_point2.postDelayed({
            VersionUpdateManager.getInstance().checkVersion(this@HomePageActivity, false)
        }, 2345)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleShelfEvent(shelfEvent: ShelfEvent) {
        // Code 9 is the only one handled; other codes are ignored.
        when (shelfEvent.code) {
            9 -> {
                addShelf(shelfEvent)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRedPointEvent(shelfEvent: RedPointEvent) {
        // Recomputes the update red dot from stored state rather than from the event, so any
        // RedPointEvent just triggers a refresh.
        if (MMKVDefaultManager.getInstance().hasNewApp()) {
            feed_back_read_point2.visibility = View.VISIBLE
        } else {
            feed_back_read_point2.visibility = View.INVISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleLogInEvent(loginEvent: LoginEvent) {

        // On logout the card resets to guest mode and the badge shows. On login the sign-in state
        // is fetched again and arrives as a SignInEvent.
        if (!UserUtils.isLogin()) {
            updateUserInfo(null)
            home_sign.visibility = View.VISIBLE
        } else
            ARouter.getInstance().navigation(IPersonalService::class.java).checkUserSign()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleSignInEvent(signInEvent: SignInEvent) {
        // A value of -1 is ignored and leaves mIsShow and the badge unchanged. Otherwise 0 shows
        // the badge and any other value hides it.
        if (signInEvent.signin != -1) {
            mIsShow = signInEvent.signin == 0
            home_sign.visibility = if (mIsShow) View.VISIBLE else View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleTaskEvent(taskEvent: TaskEvent) {
        // A count of -1 is ignored. A count of 0 hides the badge. Any other count is shown as
        // text, for example 3 shows "3".
        if (taskEvent.noReceiveNum != -1) {
            no_receive_num?.text = taskEvent.noReceiveNum.toString()
            if (taskEvent.noReceiveNum == 0) {
                no_receive_num.visibility = View.GONE
            } else {
                no_receive_num.visibility = View.VISIBLE
            }
        }

        // Types 7 and 1 hide the sign-in badge and ask for the sign-in state again, so the badge
        // comes back only through a later SignInEvent.
        if (taskEvent.type == 7 || taskEvent.type == 1) {
            home_sign.visibility = View.GONE
            ARouter.getInstance().navigation(IPersonalService::class.java).checkUserSign()
        }
    }

    companion object {

        /**
         * Adds the event's book to the front of the saved shelf unless a book with the same
         * book_id is already there, in which case nothing is saved. The list is copied first, so
         * the saved list is only replaced through saveShelfInfos.
         */
        fun addShelf(shelfEvent: ShelfEvent) {
            val bookInfos = mutableListOf<BookInfo>()

            SettingManager.getInstance().shelfInfos?.let {
                if (it.size > 0)
                    bookInfos.addAll(it)
            }

            // The cast assumes a code-9 ShelfEvent carries a BookInfo.
            val bookInfo = shelfEvent.obj as BookInfo
            for (info in bookInfos) {
                if (bookInfo.book_id == info.book_id) {
                    return
                }
            }
            // New books go to index 0, so the newest addition heads the shelf.
            bookInfos.add(0, bookInfo)

            // Must run before saving so the stored list keeps its trailing add entry and loses any
            // "empty" entries that come after the "+" search point.
            wrapBookList(bookInfos)
            SettingManager.getInstance().saveShelfInfos(bookInfos)
        }

        /**
         * Walks backwards from the end of the list. It removes "empty" entries until it meets a
         * "+" entry, then stops, and appends the shelf-add item only if no "+" was found. Example:
         * [A, "+", empty] becomes [A, "+"], while [A, B] becomes [A, B, add].
         */
        fun wrapBookList(bookInfos: MutableList<BookInfo>) {
            var hasAdd = false
            // Going backwards keeps removeAt from shifting the indices that are still to be
            // checked.
            for (i in bookInfos.size - 1 downTo 0) {
                if ("+" == bookInfos[i].book_id) {
                    hasAdd = true
                    break
                }
                // Entries before the last "+" are never reached, so an "empty" entry ahead of it
                // stays.
                if ("empty" == bookInfos[i].book_id) {
                    bookInfos.removeAt(i)
                    continue
                }
            }

            // The add item always goes last, at index bookInfos.size.
            if (!hasAdd) {
                bookInfos.add(bookInfos.size, BookInfo.getShelfAdd())
            }
        }
    }

    override fun onResume() {
        super.onResume()

        loadUserInfo()
        // The task badge is requested only for logged-in users and arrives as a TaskEvent. Guests
        // have it hidden.
        if (MMKVUserManager.getInstance().isUserLogin) {
            ARouter.getInstance().navigation(IMakeMoneyService::class.java)?.getTaskListNoReceiveNum()
        } else {
            no_receive_num.visibility = View.GONE
        }

        //设置阅读反馈红点
        (ARouter.getInstance().navigation(IPersonalService::class.java))?.checkReadFeedback()?.compose(asyncRequest<ReadFeedbackBean>())
                ?.subscribe(object : Consumer<ReadFeedbackBean> {
                    override fun accept(t: ReadFeedbackBean) {
                        if (!t.isRead) {
                            feed_back_read_point.visibility = View.VISIBLE
                        } else {
                            feed_back_read_point.visibility = View.INVISIBLE
                        }
                    }
                })
    }

    /**
     * Created on the first logged-in resume and reused on every later one.
     */
    private var mUserParams: UserRequestParams? = null

    private fun loadUserInfo() {

        updateAdType()
        if (!MMKVUserManager.getInstance().isUserLogin) {
            updateUserInfo(null)
        } else {
            // The elvis keeps an existing instance, so only the first call builds one with
            // NEED_DATA.
            mUserParams = mUserParams
                    ?: UserRequestParams(requestType = UserRequestParams.NEED_DATA)

            if (ARouter.getInstance().navigation(IPersonalService::class.java) != null)
                ARouter.getInstance().navigation(IPersonalService::class.java).getUserData(mUserParams!!).compose(asyncRequest())
                        .subscribe { user ->
                            updateUserInfo(user)
                        }
        }
    }

    private fun updateAdType() {
        if (ARouter.getInstance().navigation(IPersonalService::class.java) != null)
            // Runs on every resume. ad_type "3" sets adType 0 and stores ad_minute in
            // ReaderAdapter.adChapterNum; "4" sets adType 1 and stores it in ReaderItem.adTextNum.
            // Any other type leaves both untouched.
            ARouter.getInstance().navigation(IPersonalService::class.java).getReaderAdConfig().compose(asyncRequest())
                    .subscribe { readerAdConfig ->
                        if ("3" == readerAdConfig?.ad_type) {
                            SettingManager.getInstance().adType = 0
                            ReaderAdapter.adChapterNum = Integer.parseInt(readerAdConfig?.ad_minute!!)
                        } else if ("4" == readerAdConfig?.ad_type) {
                            SettingManager.getInstance().adType = 1
                            ReaderItem.adTextNum = Integer.parseInt(readerAdConfig?.ad_minute!!)
                        }
                    }
    }

    /**
     * A non-null user shows the logged-in card; null shows the guest card. Both branches set every
     * shared view, so calling it again fully replaces the earlier state.
     */
    private fun updateUserInfo(user: UserData?) {
        if (user != null) {
            layout_logout_card.visibility = View.INVISIBLE
            layout_login_card.visibility = View.VISIBLE
            open_user_name.text = String.format(getString(R.string.home_login_txt), user.nickname)
            user_name.text = user.nickname
            // Disabled for users who are logged in, so the login click on this view does nothing.
            user_read_time.isEnabled = false
            // Total minutes are shown in whole hours by integer division, so 135 shows as 2, with
            // day_minute beside them.
            user_read_time.text = StringUtils.getString(R.string.home_read_time_txt, user.total_minute / 60, user.day_minute)
            SettingManager.getInstance().saveUserHeadImgUrl(user.headimgurl)
            Glide.with(this).load(user.headimgurl).apply(RequestOptions().error(R.mipmap.ic_head_default)).into(open_head_pic)
            Glide.with(this).load(user.headimgurl).apply(RequestOptions().error(R.mipmap.ic_head_default)).into(head_pic)
        } else {
            layout_logout_card.visibility = View.VISIBLE
            layout_login_card.visibility = View.INVISIBLE
            open_user_name.text = getString(R.string.home_welcome_txt)
            user_name.text = getString(R.string.tourists_model)
            user_read_time.isEnabled = true
            user_read_time.text = getString(R.string.home_click_login_txt)

            Glide.with(this).load("").apply(RequestOptions().error(R.mipmap.ic_head_default)).into(open_head_pic)
            Glide.with(this).load("").apply(RequestOptions().error(R.mipmap.ic_head_default)).into(head_pic)
        }
    }

    /**
     * Starts at 0, so the first back press always exceeds the 2000 ms window.
     */
    private var mExitTime: Long = 0

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Implements press-back-twice: the first press, or any press more than 2000 ms after the
        // last, shows the toast, records the time and consumes the key. Example: presses at t=0
        // and t=1500 ms fall inside the window and reach the second branch.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                mToast?.setText("再按一次退出" + getString(R.string.app_name))
                mExitTime = System.currentTimeMillis()
                mToast?.show()
                return true
            } else if (!MMKVUserManager.getInstance().isUserLogin) {
                // For guests, the second quick press opens a dialog instead of exiting. The
                // confirm button goes to login and the cancel button finishes the activity.
                CommonDialog.show(this, "您的账号还未登录，处于高危状态！请立即绑定手机号，提升账号安全防止阅读记录等数据遗失！", "马上登录", "残忍退出", object : CustomDialog.Callback {
                    override fun onSure(dialog: Dialog) {
                        ARouterUtils.toActivity("/personal/login_in", "phone", "")
                        dialog.dismiss()
                    }

                    override fun onCancel(dialog: Dialog) {
                        dialog.dismiss()
                        finish()
                    }

                })
                // The key is consumed so the activity stays open while the dialog decides.
                return true
            }
        }
        // Reached by logged-in users on a second quick press and by non-back keys. Cancelling the
        // toast before the default handling stops it lingering after exit.
        mToast?.cancel()
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Null until init creates it; onKeyDown calls it null-safely.
     */
    private var mToast: Toast? = null
    override fun onDestroy() {
        super.onDestroy()
        // Matches the register in onCreate so the destroyed activity no longer receives events.
        EventBus.getDefault().unregister(this)

        GlideImageLoader.clearMemory(this);
    }


    /**
     * Called once from initData each time the activity is created.
     */
    private fun processCompatibilityProblem() {
        Utils.finalizeTimedOut()
        Utils.initVivoV3MaxCrashHander()
        LoadedApkHuaWei.hookHuaWeiVerifier(application)
    }

    /**
     * Fetches skin images tied to the activity lifecycle subject. Errors are ignored, so a failed
     * request leaves the layout's own drawables in place.
     */
    private fun getHomeSkin() {
        val lifeCyclerSubject = lifeCyclerSubject
        val homePagePresenter = HomePagePresenter(lifeCyclerSubject)
        homePagePresenter.getHomeSkin(object : BaseObserver<AppSkinBean>() {
            override fun onResponse(tBaseResult: BaseResult<AppSkinBean>?, data: AppSkinBean?, disposable: Disposable?) {
                // Nothing is reskinned unless bg_img is non-empty, even when the other image
                // fields are present.
                if (!TextUtils.isEmpty(data?.bg_img)) {
                    // The large and small header backgrounds change only when dayNightMode is 1.
                    if (dayNightMode == 1) {
                    GlideImageLoader.load(data?.bg_img
                            ?: "", findViewById(R.id.home_large_img_bg), GlideImageLoader.getHomeSkinConfig(R.drawable.ic_home_toolbar_open))
                    GlideImageLoader.load(data?.small_bg_img
                            ?: "", findViewById(R.id.home_small_img_bg), GlideImageLoader.getHomeSkinConfig(R.drawable.ic_home_toolbar_close))
                    }
                    // Each image load passes a skin config built from that view's own drawable, so
                    // every view has a local image.
                    GlideImageLoader.load(data?.not_login_img1
                            ?: "", findViewById(R.id.iv_home_free_read), GlideImageLoader.getHomeSkinConfig(R.mipmap.ic_home_open_free_read))
                    GlideImageLoader.load(data?.not_login_img2
                            ?: "", findViewById(R.id.iv_home_read_make_money), GlideImageLoader.getHomeSkinConfig(R.mipmap.ic_home_open_make_money))
                    GlideImageLoader.load(data?.not_login_img3
                            ?: "", findViewById(R.id.iv_home_register_give_cash), GlideImageLoader.getHomeSkinConfig(R.mipmap.ic_home_open_register_give_cash))
                    GlideImageLoader.load(data?.not_login_img4
                            ?: "", findViewById(R.id.iv_home_recruit_give_cash), GlideImageLoader.getHomeSkinConfig(R.mipmap.ic_home_open_recruit_give_cash))
                    GlideImageLoader.load(data?.login_img1
                            ?: "", findViewById(R.id.iv_home_shelf), GlideImageLoader.getHomeSkinConfig(R.mipmap.ic_home_close_shelf))
                    GlideImageLoader.load(data?.login_img2
                            ?: "", findViewById(R.id.iv_home_make_money), GlideImageLoader.getHomeSkinConfig(R.mipmap.ic_home_close_make_money))
                    GlideImageLoader.load(data?.login_img3
                            ?: "", findViewById(R.id.iv_home_personal_center), GlideImageLoader.getHomeSkinConfig(R.mipmap.ic_home_close_personal_center))
                }
            }

            // Left empty so a failed skin request changes nothing.
            override fun onError(code: Int, errDesc: String) {
            }
        })
    }

    /**
     * Fills the search hint with the title of the first hot-search book.
     */
    private fun getHotSearch() {
        val lifeCyclerSubject = lifeCyclerSubject
        val bookCityPresenter = BookCityPresenter(lifeCyclerSubject)
        bookCityPresenter.getHotSearch(object : INetCommCallback<List<BookInfo>> {
            override fun onResponse(hotList: List<BookInfo>) {
                // An empty list gives null here, so the hint text is set to null and shows
                // nothing.
                val infoList = hotList.firstOrNull()
                val textView = findViewById<TextView>(R.id.hot_search_txt)
                textView?.text = infoList?.title
            }

            override fun onError(code: Int, errDesc: String) {}
        })
    }
}
