/*
 * Runs the book reader screen. It works out which book and chapter to open from launch extras, a
 * deep-link query or a push payload. It loads chapter text from the local chapter cache or through
 * the presenter, and hands it to the PageLoader taken from the PageView. Callbacks from the loader
 * drive progress saving, prefetching of neighbouring chapters, read-time reporting and the
 * between-chapter ad, while a timer helper triggers bottom-banner fetches whose height shrinks the
 * loader's visible area. The mStartRead flag gates display: every navigation clears it and the
 * first chapter actually handed to the loader sets it.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hz.yl.b.mian.CenBanner;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.adapter.BookmarkAdapter;
import com.renmelio.books.fastread.doudou.module.book.adapter.ReadThemeAdapter;
import com.renmelio.books.fastread.doudou.module.book.bean.BookMark;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.book.bean.ReadTheme;
import com.renmelio.books.fastread.doudou.module.book.bean.SimpleChapterBean;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookListPresenter;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ChapterRequestParams;
import com.renmelio.books.fastread.doudou.module.reader.bean.BookRecordBean;
import com.renmelio.books.fastread.doudou.module.reader.page.PageLoader;
import com.renmelio.books.fastread.doudou.module.reader.page.PageMode;
import com.renmelio.books.fastread.doudou.module.reader.page.PageStyle;
import com.renmelio.books.fastread.doudou.module.reader.page.PageView;
import com.renmelio.books.fastread.doudou.module.reader.page.TxtChapter;
import com.renmelio.books.fastread.doudou.module.reader.presenter.ReadContract;
import com.renmelio.books.fastread.doudou.module.reader.presenter.ReadPresenter;
import com.renmelio.books.fastread.doudou.module.reader.utils.ObtainAllSimpleChaptersHelper;
import com.renmelio.books.fastread.doudou.module.reader.utils.ReaderPopupWindowHelper;
import com.renmelio.books.fastread.doudou.module.reader.utils.ScreenOnHelper;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.books.fastread.doudou.module.reader.utils.ThemeManager;
import com.renmelio.books.fastread.doudou.module.reader.view.AdBetweenChaptersLayout;
import com.renmelio.books.fastread.doudou.module.reader.view.BookReadBottomLayout;
import com.renmelio.books.fastread.doudou.module.reader.view.BookReadErrorLayout;
import com.renmelio.books.fastread.doudou.module.reader.view.LastPageLabelLayout;
import com.renmelio.books.fastread.doudou.module.reader.view.ReaderShareDialog;
import com.renmelio.common.fastread.doudou.base.basemvp.BaseMVPActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.AdTimerHelper;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.BaseAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.ReaderAdHelper;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.business.event.ReaderFinishEvent;
import com.renmelio.common.fastread.doudou.common.business.event.ShelfEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.event.PayActionEvent;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService;
import com.renmelio.common.fastread.doudou.common.business.utils.BookUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DiskLruCacheUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.RomUtils;
import com.renmelio.common.fastread.doudou.common.util.RxTimerUtils;
import com.renmelio.common.fastread.doudou.common.util.SystemBarUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;
import com.qmuiteam.qmui.util.QMUINotchHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serves as the MVP view for ReadPresenter, as the listener for banner ad callbacks and as the
 * click handler for the ids registered in initView. mPageLoader is only assigned in initWidget, so
 * code reached from the first parseData must not depend on it, which is why parseIntent
 * null-checks it and only calls resetBookId when a previous book id existed.
 */
public class AdBookReaderActivity extends BaseMVPActivity<ReadContract.Presenter> implements ReadContract.View, BaseAdListener, View.OnClickListener {

    /**
     * All extras are read with getStringExtra, so the chapter order and the boolean flags must
     * arrive as strings such as "12" or "true". Deep-link query parameters with these same names
     * are copied into the extras by parseData before they are read.
     */
    public static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_BOOK_NAME = "book_title";
    public static final String EXTRA_CHAPTER_INDEX = "order";
    public static final String EXTRA_CHAPTER_ID = "content_id";
    // 是否是续读,继续阅读
    public static final String EXTRA_CONTINUE_READ = "continue_read";
    public static final String EXTRA_JUMP_TO_HOME = "jump_to_home";


    View mReaderGuide;//指引用户用
    GridView mGvTheme;
    SeekBar mSeekbarLightness;
    AppBarLayout mAblTopMenu;
    BookReadBottomLayout mLlBottomMenu;
    PageView mPvPage;
    LinearLayout mRlReadAaSet;
    LinearLayout mRlReadMark;
    ListView mLvMark;
    TextView mFontSizeResult;
    CheckBox mCbAutoBrightness;
    CheckBox mCbEyeShield;
    View mEyeShieldLayout;
    View mReadProgressSet;
    View mReadBrightnessSet;
    RadioGroup mRgPageMode;
    RadioButton mRbSimulation;
    RadioButton mRbCover;
    RadioButton mRbSlide;
    RadioButton mRbNone;

    RadioGroup mVolumeSwitchContainer;
    RadioButton mVolumeOpen;
    RadioButton mVolumeClose;

    RadioGroup mScreenOnAlways;//一直保持屏幕常亮
    RadioButton mScreenOn3Min;
    RadioButton mScreenOn5Min;
    RadioButton mScreenOn10Min;
    RadioButton mScreenOnOften;//系统常亮

    View mMoreEntry;
    FrameLayout mAdContainer; // adnet广告布局
    FrameLayout mWrapAdContainer; // adnet外围广告布局，主要修改背景色
    View mAdBannerTrans;//adnet广告透明层(暗色或浅色等)
    FrameLayout mRlBookReadRoot;
    /**
     * Full screen height plus the stored notch height; the loader's visible height is set to this
     * minus mAdHeight while a banner shows, and back to this value when the banner closes.
     */
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Banner height in pixels: reset to the px_150 dimension before each fetch, replaced by screen
     * width / 6.4 for a CenBanner reply, and set to 0 when the banner fails or closes.
     */
    private int mAdHeight = 0; // 广告高度

    SeekBar mChapterSeekbar;
    LinearLayout mChapterProgressContainer;
    TextView mChapterProgressName;
    TextView mChapterProgressPercent;

    CheckBox mNightMode;

    private String mBookId;
    /**
     * 1-based chapter order being read; a value of 0 or below means no order was given, and
     * readCurrentChapter then takes the loader's saved position instead.
     */
    private int mCurChapterIndex = 1;
    private String mBookTitle;
    /**
     * Content id of the chapter being waited for; showContent displays a reply only when its
     * content_id equals this value, and other replies are only cached.
     */
    private String mCurChapterId;
    private boolean mIsJumpToHome;//是否跳转到首页，首页打开页面逻辑。
    private boolean mContinueRead;//是否是续读，继续阅读
    private boolean mStartRead;//是否首次开始阅读。
    /**
     * Lets onChapterChange request the between-chapter ad for the first chapter shown, whose
     * position may already equal mCurChapterIndex and would otherwise skip the request.
     */
    private boolean mIsFirstRender = false;

    private PageLoader mPageLoader;
    private int mCurTheme;

    private BookListPresenter mListPresenter;

    private BookReadErrorLayout mErrorLayout;
    private LastPageLabelLayout mLastPageLabelLayout;

    private ScreenOnHelper mScreenOnHelper;

    public ReaderAdHelper mReaderAdHelper;

    /**
     * Ad position id passed both to the banner fetch and to the between-chapter ad layout.
     */
    private int mAdPositionId = 11;

    List<ReadTheme> mReadThemes;
    /**
     * Replaced by a fresh list from SettingManager on each updateMark call; the adapter is handed
     * the new list through setData.
     */
    List<BookMark> mMarkList = new ArrayList<>();

    ReadThemeAdapter gvAdapter;
    BookmarkAdapter mMarkAdapter;

    private AdTimerHelper mAdTimerHelper;
    private ADConfigBean mShowAD;

    private boolean isNightMode = false;
    /**
     * Page count of the current chapter as last reported by onPageCountChange; used to detect the
     * final page and to spread read time over pages.
     */
    private int mCurrentChapterCount;
    /**
     * Page count checked by onNoNext before adding the last-page overlay; it is zeroed on every
     * chapter change, new intent and chapter-bar preview, and refilled by onPageCountChange or
     * onPageChange.
     */
    private int mSeekbarListenerPageCount;

    /**
     * Set from the join_bookcase field of the latest chapter reply with book info; when it equals
     * "1", processJoinShelf skips the add-to-shelf dialog.
     */
    private boolean mJoinShelfFromServer;

    // rx生命周期管理
    Subject<Integer> mLifeCyclerSubject = PublishSubject.create();
    /**
     * Reused by notifyServerReadedChapter, which overwrites its book id and content id on every
     * chapter change.
     */
    ChapterRequestParams mParams = new ChapterRequestParams();

    // Handler 内存泄露处理
    private SafeHandler mHandler;

    /**
     * Static, so the 1000 ms window in acquireAd is shared by every instance of this activity, not
     * kept per screen.
     */
    private static long sClickTime = 0;//acquireAd 节流时间

    private ContentObserver mLightnessObserver;

    /**
     * Height modes compared in refreshPage; mCurrentAdHeightMode starts at 0 and closeAdBanner
     * resets it to 0, so the first refresh after either resizes the container, since a computed
     * mode is only ever 1 or 2.
     */
    private static int MODE_AD_HEIGHT_DEFAULT = 1;
    private static int MODE_AD_HEIGHT_HIGH = 2;
    private int mCurrentAdHeightMode;


    /**
     * Start time in milliseconds of reading the timed chapter; 0 means no timing is running, which
     * makes uploadReadTime return early.
     */
    private long mOldTime = 0;

    /**
     * Holds the content id of the timed chapter, not a position; onChapterChange compares it with
     * mCurChapterId to tell a real chapter switch from re-entering the same chapter.
     */
    private String mCurrentChapterPos = "";
    /**
     * Emitted on mLifeCyclerSubject in onDestroy; that subject is the one handed to ReadPresenter
     * in bindPresenter.
     */
    public static int ACTION_DESTORY = 9;

    /**
     * The timer helper is built here with getAdBanner as its callback; initData starts the timer
     * and onDestroy stops it.
     */
    public AdBookReaderActivity() {
        mAdTimerHelper = new AdTimerHelper(() -> getAdBanner());
    }

    /**
     * Applies a push payload: the book id is replaced unconditionally, while chapter id and order
     * only change when present. When the new book differs from a non-empty previous one,
     * resetBookId zeroes mCurChapterIndex, so the order is parsed again afterwards; for example
     * old book A, new book B with order "7" ends with a reset loader and index 7. A non-numeric
     * order makes Integer.parseInt throw NumberFormatException.
     */
    @Override
    protected void parseVipJpush(NotifyBean intent) {
        mIsJumpToHome = true;
        String oldBookId = mBookId;
        mBookId = intent.notify_book_id;
        if (!TextUtils.isEmpty(intent.notify_content_id)) {
            mCurChapterId = intent.notify_content_id;
        }
        if (!TextUtils.isEmpty(intent.notify_order_id)) {
            mCurChapterIndex = Integer.parseInt(intent.notify_order_id);
        }
        if (TextUtils.isEmpty(oldBookId) || TextUtils.equals(oldBookId, mBookId)) {
            return;
        }
        resetBookId();
        if (!TextUtils.isEmpty(intent.notify_order_id)) {
            mCurChapterIndex = Integer.parseInt(intent.notify_order_id);
        }
    }

    /**
     * Reads book, chapter and flags from the extras. isDifferentBook is only true when a non-empty
     * previous id existed, so the first launch never calls resetBookId and never reaches
     * mPageLoader before initWidget creates it. On a switch to another book the content and
     * bookmarks are reloaded right here; in other cases the read is started later by processLogic
     * or onNewIntent.
     */
    private void parseIntent() {
        String oldBookId = mBookId;
        mBookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        // Saved before the book comparison so the read-book record is updated even when the same
        // book is reopened.
        SettingManager.getInstance().saveReadBook(mBookId, true);
        boolean isDifferentBook = !TextUtils.isEmpty(oldBookId) && !TextUtils.equals(oldBookId, mBookId);
        if (isDifferentBook) {
            resetBookId();
        }
        mCurChapterId = getIntent().getStringExtra(EXTRA_CHAPTER_ID);

        String order = getIntent().getStringExtra(EXTRA_CHAPTER_INDEX);

        // A missing order becomes 0, which sends readCurrentChapter to the loader's saved reading
        // position.
        if (!TextUtils.isEmpty(order)) {
            mCurChapterIndex = Integer.parseInt(order);
        } else {
            // 没有order值统一设置为0.
            mCurChapterIndex = 0;
        }
        mBookTitle = getIntent().getStringExtra(EXTRA_BOOK_NAME);
        String jumpToHome = getIntent().getStringExtra(EXTRA_JUMP_TO_HOME);
        if (!TextUtils.isEmpty(jumpToHome)) {
            mIsJumpToHome = Boolean.parseBoolean(jumpToHome);
        }

        if (TextUtils.isEmpty(mBookTitle)) {
            // Only when no title was passed, the title stored for this book and chapter order is
            // used instead.
            mBookTitle = SettingManager.getInstance().getBookTitle(mBookId, mCurChapterIndex);
        }
        String continueRead = getIntent().getStringExtra(EXTRA_CONTINUE_READ);
        if (!TextUtils.isEmpty(continueRead)) {
            mContinueRead = Boolean.parseBoolean(continueRead);
        }

        // On the first launch mPageLoader is still null, so this only takes effect when a new
        // intent arrives for a running reader.
        if (mContinueRead && mPageLoader != null) {
            mPageLoader.setChapterOpen(false);
        }
        mStartRead = false;//不区分跨书或跨章，保证每次都会从本地取章节，进行一次比较，再决定是否请求网络。

        if (isDifferentBook) {
            // 切换书籍后重新读取
            readContentByNetOrLocal();
            if (mMarkAdapter != null) {
                updateMark();
            }
        }
        // Forces a refresh of the whole chapter list for the book, which the chapter progress bar
        // later reads from cache.
        ObtainAllSimpleChaptersHelper.getAllSimpleChaptersByForce(mBookId);
    }

    /**
     * Clears the display gate and the chapter order, runs the base class's processLogic (not this
     * class's override, so no shelf event or read starts here) and points the loader at the new
     * book. Requires mPageLoader, which exists only after initWidget.
     */
    private void resetBookId() {
        mStartRead = false;
        mCurChapterIndex = 0;
        super.processLogic();
        mPageLoader.resetBookId(mBookId);
    }

    /**
     * Positions the loader before loading: an order of 1 or more is pushed to the loader, while 0
     * or less takes the loader's saved position and the stored chapter count instead. Either way
     * readContentByNetOrLocal then loads mCurChapterIndex.
     */
    private void readCurrentChapter() {
        if (mCurChapterIndex >= 1) {
            if (mPageLoader != null) {
                mPageLoader.setCurChapterPos(mCurChapterIndex);
            }
        } else {
            // 没有章节序号时从PageLoader取阅读记录
            mCurChapterIndex = mPageLoader.getChapterPos();
            mPageLoader.setChapterCount(SettingManager.getInstance().getChapterCount(mBookId));
        }
        readContentByNetOrLocal();
    }

    /**
     * Tries three sources in order: a cached chapter file is shown directly; otherwise cached
     * chapter info supplies the content id for a content request; otherwise the chapter info is
     * downloaded first and then the content requested. Only the last path reports a failure here.
     */
    private void readContentByNetOrLocal() {
        // 先取缓存 找不到以后再去网络取。
        if (CacheManager.getInstance().getChapterFile(mBookId, mCurChapterIndex) != null) {
            // Null content is passed because the file already exists, so showChapterContent skips
            // saving and goes straight to display.
            showChapterContent(null, mCurChapterIndex);
            return;
        }
        // 文件不存在，说明本地没有，需要重新进行下载。
        SimpleChapterBean chapterBean = SettingManager.getInstance().getSimpleChapterInfo(mBookId, mCurChapterIndex);
        if (chapterBean != null) {
            mCurChapterId = chapterBean.content_id;
            initChapterContent();
        } else {
            // 章节index没有缓存，先下载章节目录信息再获取内容
            downloadSimpleChapter(mCurChapterIndex, new INetCommCallback<SimpleChapterBean>() {
                @Override
                public void onResponse(SimpleChapterBean simpleChapterBean) {
                    if (simpleChapterBean == null) {
                        return;
                    }
                    mCurChapterId = simpleChapterBean.content_id;
                    initChapterContent();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // The error layout is only shown while the loader's page status is 1; in any
                    // other status the failure is silent.
                    if (mPageLoader.getPageStatus() == 1) {
                        mPageLoader.chapterError();
                        handleBookError(-1);
                    }
                }
            });
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_ad_new_reader_layout;
    }

    @Override
    protected ReadContract.Presenter bindPresenter() {
        // Passes "1" and the lifecycle subject that onDestroy signals with ACTION_DESTORY.
        return new ReadPresenter("1", mLifeCyclerSubject);
    }

    /**
     * Checks the radio button matching the saved page mode; no listener is attached here, the
     * loader is set from the group in handlePageModeChange.
     */
    private void initPageMode() {
        PageMode pageMode = SettingManager.getInstance().getPageMode();
        switch (pageMode) {
            case SIMULATION:
                mRbSimulation.setChecked(true);
                break;
            case COVER:
                mRbCover.setChecked(true);
                break;
            case SLIDE:
                mRbSlide.setChecked(true);
                break;
            case NONE:
                mRbNone.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Restores the volume-key paging switch; onKeyDown reads the saved flag on each key press, so
     * the listener only has to persist the choice.
     */
    private void initVolume() {
        if (SettingManager.getInstance().isVolumeFlipEnable()) {
            mVolumeOpen.setChecked(true);
        } else {
            mVolumeClose.setChecked(true);
        }
        mVolumeSwitchContainer.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.volume_open) {
                SettingManager.getInstance().saveVolumeFlipEnable(true);
            } else if (checkedId == R.id.volume_close) {
                SettingManager.getInstance().saveVolumeFlipEnable(false);
            }
        });
    }

    /**
     * Restores the keep-screen-on choice of 3, 5 or 10 minutes, or 10000 for the system setting;
     * any other stored value leaves every button unchecked.
     */
    private void initScreenOnParams() {
        int screenOnParam = SettingManager.getInstance().getScreenOnParam();
        switch (screenOnParam) {
            case 3:
                mScreenOn3Min.setChecked(true);
                break;
            case 5:
                mScreenOn5Min.setChecked(true);
                break;
            case 10:
                mScreenOn10Min.setChecked(true);
                break;
            case 10000:
                mScreenOnOften.setChecked(true);
                break;
            default:
                break;
        }
        // Persists the choice and applies it to ScreenOnHelper at once; any checked id other than
        // the three minute buttons is stored as 10000.
        mScreenOnAlways.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // 系统常亮时为10000
            int mins = 10000;
            if (checkedId == R.id.min_3) {
                mins = 3;
            } else if (checkedId == R.id.min_5) {
                mins = 5;
            } else if (checkedId == R.id.min_10) {
                mins = 10;
            }
            SettingManager.getInstance().setScreenOnParam(mins);
            mScreenOnHelper.setScreenOnMins(mins);
        });
    }

    /**
     * Sets up the 0 to 100 brightness bar, then applies either the system or the saved brightness.
     * The auto checkbox gets its listener before setChecked, so a saved "on" state fires the
     * listener and starts auto brightness a second time; the eye-shield box is checked before its
     * listener is attached, so restoring it fires nothing.
     */
    private void initBrightness() {
        mSeekbarLightness.setMax(100);
        mSeekbarLightness.setOnSeekBarChangeListener(new SeekBarChangeListener());
        mSeekbarLightness.setProgress(SettingManager.getInstance().getReadBrightness());
        if (SettingManager.getInstance().isAutoBrightness()) {
            startAutoLightness();
        } else {
            stopAutoLightness();
        }
        mCbAutoBrightness.setOnCheckedChangeListener(new ChechBoxChangeListener());
        mCbAutoBrightness.setChecked(SettingManager.getInstance().isAutoBrightness());
        mCbEyeShield.setChecked(SettingManager.getInstance().isEyeShieldMode());
        mCbEyeShield.setOnCheckedChangeListener(new ChechBoxChangeListener());
        mEyeShieldLayout.setVisibility(SettingManager.getInstance().isEyeShieldMode() ? View.VISIBLE : View.GONE);
        toggleNightModeUI();
        mNightMode.setOnCheckedChangeListener(new ChechBoxChangeListener());
    }

    /**
     * Shows chapter progress as a percentage of the stored chapter count; for example chapter 30
     * of 120 gives 30 * 100 / 120 = 25. With no stored count the bar keeps its current position.
     */
    private void initReadProgress() {
        mChapterSeekbar.setMax(100);
        mChapterSeekbar.setOnSeekBarChangeListener(new SeekBarChangeListener());
        BookRecordBean recordBean = SettingManager.getInstance().getCurReadProgress(mBookId);
        int chapterCount = SettingManager.getInstance().getChapterCount(mBookId);
        if (chapterCount > 0) {
            mChapterSeekbar.setProgress(recordBean.chapter * 100 / chapterCount);
        }
    }

    /**
     * Views are bound before the base class's initData and before parseData, so everything that
     * follows can use them. The ad helper starts counting read time and the banner timer starts
     * here.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        initView();
        super.initData(savedInstanceState);
        //1 获取Intent过来的信息
        parseData();
        // The notch height is added so the page height covers the whole display on notched
        // screens.
        mScreenHeight = DisplayUtils.getScreenHeight(this) + MMKVDefaultManager.getInstance().getNotchHeight();
        mScreenWidth = DisplayUtils.getScreenWidth(this);
        //2 初始化广告
        mAdHeight = getResources().getDimensionPixelSize(R.dimen.px_150);
        mListPresenter = new BookListPresenter(null);
        mScreenOnHelper = new ScreenOnHelper(this);
        mReaderAdHelper = new ReaderAdHelper(this);
        mReaderAdHelper.startReadTime();
        mAdTimerHelper.startTimer();
    }

    /**
     * Re-enables banner fetching, which onStop disables, restarts read-time counting and resumes
     * the last-page overlay's shake animation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mScreenOnHelper.screenOn();
        if (null != mReaderAdHelper) {
            mReaderAdHelper.restartReadTime();
            mReaderAdHelper.mIsStop = false;
        }

        handleLayerType();
        isFetchBannerAd = true;
        if (mLastPageLabelLayout != null) {
            mLastPageLabelLayout.startShake();
        }
    }

    /**
     * Saves the loader's reading record on every pause, so progress survives the process being
     * killed in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mPageLoader.saveRecord();
        if (mLastPageLabelLayout != null) {
            mLastPageLabelLayout.stopShake();
        }
    }

    @Override
    protected void setUpToolbar(Toolbar toolbar) {
        super.setUpToolbar(toolbar);
        SystemBarUtils.transparentStatusBar(this);
    }


    /**
     * 获取Intent信息，主要是打开阅读器必要条件:bookId,chapter,chapterId
     */
    private void parseData() {
        // Without a URI the extras are read directly; an opaque URI goes to the push channel
        // parser; a hierarchical URI has each non-empty query key copied into the extras under the
        // same name before parseIntent reads them, for example ?book_id=42&order=3 becomes the
        // extras book_id "42" and order "3".
        Uri uri = getIntent().getData();
        if (uri == null) {
            // 如果从应用直接进到阅读
            parseIntent();
            return;
        }
        if (uri.isOpaque()) {
            parseVipJpushChannel();
        } else {
            // 将Uri中的参数转存到Intent
            Set<String> Pnames = uri.getQueryParameterNames();
            if (Pnames != null && Pnames.size() > 0) {
                for (String key : Pnames) {
                    if (!TextUtils.isEmpty(key)) {
                        String value = uri.getQueryParameter(key);
                        getIntent().putExtra(key, value);
                    }
                }
            }
            parseIntent();
        }
        // Saved again after parsing, which also covers the opaque-URI path where parseIntent is
        // not called.
        SettingManager.getInstance().saveReadBook(mBookId, true);
    }

    /**
     * Reuses the running reader for a new launch: the page count used by onNoNext is cleared, the
     * new intent replaces the old one before parsing, then the chapter is read and any last-page
     * overlay is removed from the root and released.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mSeekbarListenerPageCount = 0;
        setIntent(intent);
        //将底部菜单隐藏
        toggleReadBar(true);
        parseData();
        readCurrentChapter();

        if (mLastPageLabelLayout != null) {
            mRlBookReadRoot.removeView(mLastPageLabelLayout);
            mLastPageLabelLayout.destroy();
            mLastPageLabelLayout = null;
        }
    }

    /**
     * Takes the PageLoader from the PageView for the parsed book id, registers the receiver,
     * EventBus and brightness observer, and restores each settings panel from SettingManager.
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        handleLayerType();
        isNightMode = SettingManager.getInstance().isNight();
        mPageLoader = mPvPage.getPageLoader(mBookId);
        mFontSizeResult.setText(String.valueOf(SettingManager.getInstance().getReadFontSize()));
        register();

        // Posted to the page view so the system bar is hidden on a later pass of the main thread
        // instead of during setup.
        mPvPage.post(() -> hideSystemBar());
        // 初始化阅读进度SeekBar
        initReadProgress();
        initTopMenu();
        initBottomMenu();
        initVolume();

        initTheme();//不在logic中，在initWidget初始化
        initBrightness();
        initPageMode();
        initScreenOnParams();
    }

    /**
     * Watches the system brightness setting and its descendants; each change re-reads it through
     * startAutoLightness, but only while auto brightness is saved as on. The SafeHandler created
     * here delivers the callbacks and is cleared in onDestroy.
     */
    private void observeScreenLightness() {
        mHandler = new SafeHandler(this);
        mLightnessObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // 在自动亮度的时候才对系统亮度进行监听
                if (SettingManager.getInstance().isAutoBrightness()) {
                    startAutoLightness();
                }

            }
        };
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, mLightnessObserver);
    }

    /**
     * Applies isNightMode to the loader. Night selects theme cell 5 in the grid; day restores the
     * saved theme as a PageStyle by ordinal, for example saved theme 2 becomes
     * PageStyle.values()[2]. The banner background is then matched to the mode.
     */
    private void processClickDayNight() {
        if (isNightMode) {
            mPageLoader.setNightMode(true);
            if (gvAdapter != null) {
                gvAdapter.setSelected(5);
            }
        } else {
            mPageLoader.setNightMode(false);
            int readTheme = SettingManager.getInstance().getReadTheme();
            mPageLoader.setPageStyle(PageStyle.values()[readTheme]);
            if (gvAdapter != null) {
                gvAdapter.setSelected(mCurTheme);
            }
        }
        setAdBannerTheme();
    }

    private void processRead() {
        //书籍ID为空时不读取
        if (TextUtils.isEmpty(mBookId)) {
            return;
        }
        readCurrentChapter();
    }

    /**
     * 预下载当前章节的前后章节
     *
     * @param chatpterIndex
     */
    private void downLastAndNextContent(final int chatpterIndex) {
        // Needs cached info for the shown chapter; without it only that info is downloaded and
        // nothing is prefetched this time. As a side effect mCurChapterId is set to the shown
        // chapter's content id.
        SimpleChapterBean chapterOrder = SettingManager.getInstance().getSimpleChapterInfo(mBookId, chatpterIndex);
        if (chapterOrder != null) {
            mCurChapterId = chapterOrder.content_id;
            String content_id = chapterOrder.next_content_id;
            if (!TextUtils.isEmpty(chapterOrder.next_order)) {
                //content_id 与 order 必须同时存在，否则不允许向下执行
                int next_curOrder = Integer.parseInt(chapterOrder.next_order);

                // The next chapter is requested with is_cache 1 and only when no chapter file
                // exists; its reply carries another content id than mCurChapterId, so showContent
                // only caches it.
                if (!TextUtils.isEmpty(content_id) && CacheManager.getInstance().getChapterFile(mBookId, next_curOrder) == null) {
                    //下一章存在且缓存不存在
                    getChapterContent(content_id, 1);
                }
            }
            // last_content_id会有empty的情况，
            String last_content_id = chapterOrder.last_content_id;
            if (!TextUtils.isEmpty(chapterOrder.last_order) && !TextUtils.isEmpty(chapterOrder.last_content_id)) {
                //content_id 与 order 必须同时存在，否则不允许向下执行
                int last_curOrder = Integer.parseInt(chapterOrder.last_order);

                // The previous chapter additionally needs an order above 0, so chapter 1 never
                // prefetches a predecessor.
                if (!TextUtils.isEmpty(last_content_id) && last_curOrder > 0 && CacheManager.getInstance().getChapterFile(mBookId, last_curOrder) == null) {
                    //上一章存在且缓存不存在
                    getChapterContent(last_content_id, 1);
                }
            }
        } else {
            //当前order没有对应的chapterOrder
            downloadSimpleChapter(chatpterIndex);
        }
    }

    /**
     * Requests the chapter in mCurChapterId with is_cache 0, the flag used for the chapter meant
     * to be displayed.
     */
    private void initChapterContent() {
        getChapterContent(mCurChapterId, 0);
    }

    /**
     * Builds fresh params for each request, so concurrent requests never share state; the reply
     * arrives in showContent or, on failure, in showError.
     */
    private void getChapterContent(String content_id, int isCache) {
        ChapterRequestParams params = new ChapterRequestParams();
        params.book_id = mBookId;
        params.content_id = content_id;
        params.is_cache = isCache;
        mPresenter.getChapterContent(params, 0);
    }


    /**
     * Stores non-empty content under its order, then displays it only if nothing has been
     * displayed since the last navigation and a file exists. For example a reply for order 5 saves
     * file 5; while mStartRead is false it hides the error and last-page views, refreshes the
     * chapter count and skips the loader to chapter 5, then sets mStartRead so a duplicate reply
     * is only cached.
     */
    private void showChapterContent(String chapterContent, int result) {
        if (!TextUtils.isEmpty(chapterContent)) {
            CacheManager.getInstance().saveChapterFile(mBookId, result, chapterContent);
        }
        File file = CacheManager.getInstance().getChapterFile(mBookId, result);
        if (mStartRead || file == null) {
            return;
        }
        DisplayUtils.gone(mErrorLayout);
        DisplayUtils.gone(mLastPageLabelLayout);
        mStartRead = true;
        //重新设置章节数量
        mPageLoader.setChapterCount(SettingManager.getInstance().getChapterCount(mBookId));
        mCurChapterIndex = result;
        mPageLoader.skipToChapter(mCurChapterIndex);
    }

    // 顶部菜单留出状态栏高度
    private void initTopMenu() {
        // Pads the top bar by the status bar height on API 19 and above, where the status bar is
        // made transparent over the content.
        if (Build.VERSION.SDK_INT >= 19) {
            mAblTopMenu.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    /**
     * Drops the bottom margin, keeps the navigation bar stable and wires the tab callbacks.
     */
    private void initBottomMenu() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mLlBottomMenu.getLayoutParams();
        layoutParams.bottomMargin = 0;
        mLlBottomMenu.setLayoutParams(layoutParams);
        SystemBarUtils.showStableNavBar(this);
        handleBottomMenuClick();
    }

    /**
     * Downloads and stores chapter info with no follow-up action.
     */
    private void downloadSimpleChapter(int curOrder) {
        downloadSimpleChapter(curOrder, null);
    }


    /**
     * Fetches chapter info by order, sent as a string, and stores the reply under that order
     * before forwarding it; errors are logged and forwarded. The callback may be null when the
     * caller only wants the info stored.
     */
    private void downloadSimpleChapter(int curOrder, INetCommCallback<SimpleChapterBean> iNetCommCallback) {
        ((ReadContract.Presenter) mPresenter).getSimpleChapterInfo(mBookId, curOrder + "", new INetCommCallback<SimpleChapterBean>() {
            @Override
            public void onResponse(SimpleChapterBean simpleChapterBean) {
                SettingManager.getInstance().saveSimpleChapterInfo(mBookId, curOrder, simpleChapterBean);
                if (iNetCommCallback != null) {
                    iNetCommCallback.onResponse(simpleChapterBean);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.d("ReaderDebug", "getSimpleChapterInfoByMMKV---");
                if (iNetCommCallback != null) {
                    iNetCommCallback.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Loads one chapter asked for by the loader: nothing if its file is cached, a content request
     * if its info is cached, otherwise info first and then content. Content is requested with
     * is_cache 0, like the main chapter.
     */
    private void downChapter(int curOrder) {
        if (CacheManager.getInstance().getChapterFile(mBookId, curOrder) != null) {
            return;
        }
        SimpleChapterBean chapterBean = SettingManager.getInstance().getSimpleChapterInfo(mBookId, curOrder);
        if (chapterBean != null) {
            getChapterContent(chapterBean.content_id, 0);
            return;
        }
        downloadSimpleChapter(curOrder, new INetCommCallback<SimpleChapterBean>() {
            @Override
            public void onResponse(SimpleChapterBean simpleChapterBean) {
                // Empty chapter info is skipped, and errors are ignored.
                if (simpleChapterBean == null) {
                    return;
                }
                getChapterContent(simpleChapterBean.content_id, 0);
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }
        });

    }

    /**
     * Syncs the night checkbox with the saved night flag; when its listener is attached and the
     * state changes, setChecked reruns processClickDayNight.
     */
    private void toggleNightModeUI() {
        isNightMode = SettingManager.getInstance().isNight();
        mNightMode.setChecked(isNightMode);
        if (isNightMode && gvAdapter != null) {
            gvAdapter.setSelected(5);
        }
    }


    /**
     * 翻页点击事件回调
     */
    private void handlePageChange() {
        // Wires the loader's callbacks to this activity; chapter loading, timing, prefetching,
        // progress saving and the end-of-book overlay all start from these callbacks.
        mPageLoader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
            // One record object reused for every progress save; SettingManager receives the same
            // instance on each page turn.
            private BookRecordBean mRecordBean = new BookRecordBean();

            // Each chapter the loader wants preloaded goes through downChapter, which skips
            // chapters already cached.
            @Override
            public void requestChapters(List<TxtChapter> requestChapters) {
                Log.d("PageChangeListener", "requestChapters");
                for (int i = 0; i < requestChapters.size(); i++) {
                    int index = requestChapters.get(i).chapterIndex;
                    downChapter(index);
                }
            }

            // Navigation the loader asks for by order: clears the display gate, sets index and id,
            // then reads. With no cached info the info is downloaded first, and a failure shows
            // the error layout while page status is 1.
            @Override
            public void requestChapter(int pos) {
                Log.d("PageChangeListener", "requestChapter");
                SimpleChapterBean chapterOrder = SettingManager.getInstance().getSimpleChapterInfo(mBookId, pos);
                if (chapterOrder == null) {
                    // 本地没有章节信息，先下载再读取
                    downloadSimpleChapter(pos, new INetCommCallback<SimpleChapterBean>() {
                        @Override
                        public void onResponse(SimpleChapterBean simpleChapterBean) {
                            if (simpleChapterBean == null) {
                                return;
                            }
                            mCurChapterId = simpleChapterBean.content_id;
                            Log.d("ReaderDebug", "requestChapter pos:" + pos + "content_id" + mCurChapterId);
                            mStartRead = false;
                            mCurChapterIndex = pos;
                            readContentByNetOrLocal();

                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            if (mPageLoader.getPageStatus() == 1) {
                                mPageLoader.chapterError();
                                handleBookError(-1);
                            }
                        }
                    });

                    return;
                }
                mCurChapterId = chapterOrder.content_id;
                Log.d("PageChangeListener", "requestChapter pos:" + pos + "content_id" + mCurChapterId);
                mStartRead = false;
                mCurChapterIndex = pos;
                readContentByNetOrLocal();
            }

            // Runs when the loader enters a chapter. Read time for the previous chapter is
            // uploaded only when mCurChapterId differs from the timed id, and timing then
            // restarts. Neighbours are prefetched and the server told of the read chapter. The ad
            // is requested when the position changes, or once for the first chapter shown even if
            // the position is unchanged.
            @Override
            public void onChapterChange(int pos) {

                mSeekbarListenerPageCount = 0;
                Log.d("尾页","onChapterChange"+ mSeekbarListenerPageCount);
                if (TextUtils.equals(mCurrentChapterPos, mCurChapterId)) {
                    //进出同一章, 不处理
                } else {
                    //进出不同章, 上传阅读时长
                    uploadReadTime(false);
                    //重置本章id
                    mCurrentChapterPos = mCurChapterId;
                    mOldTime = System.currentTimeMillis();
                }

                //预下载已显示章节的前后章节
                downLastAndNextContent(pos);
                notifyServerReadedChapter();

                if (mCurChapterIndex != pos) {
                    mCurChapterIndex = pos;
                    acquireAd();
                } else if (!mIsFirstRender) {
                    mCurChapterIndex = pos;
                    acquireAd();
                    mIsFirstRender = true;
                }

            }

            // On each page turn: restores the page count for onNoNext, uploads read time on the
            // last page of a chapter with more than one page (page index 9 of 10 pages) if timing
            // runs, saves progress with the current chapter and page index, and lets the ad helper
            // check its dialog.
            @Override
            public void onPageChange(int pos) {

                //重新记录章节总页数
                mSeekbarListenerPageCount = mCurrentChapterCount;
                //尾页,上传阅读时长
                if (mCurrentChapterCount > 1 && pos == mCurrentChapterCount - 1) {
                    if (mOldTime != 0) {
                        uploadReadTime(true);
                    }
                }

                Log.d("PageChangeListener", "onPageChange ：" + " pos " + pos);
                // navigation returns null when no service implementation is registered, so
                // statistics are only saved when one exists.
                if (null != ARouter.getInstance().navigation(IMakeMoneyService.class)) {
                    ARouter.getInstance().navigation(IMakeMoneyService.class).saveStatisticsInfo();
                }

                mRecordBean.setBookId(mBookId);
                mRecordBean.setChapter(mCurChapterIndex);
                mRecordBean.setItemPos(pos);
                SettingManager.getInstance().saveReadProgress(mRecordBean);
                if (null != mReaderAdHelper) {
                    mReaderAdHelper.isShowAdDialog();
                }
            }

            // Both counts are refreshed so onNoNext and the final-page check see the new chapter's
            // size.
            @Override
            public void onPageCountChange(int pageSize) {
                mCurrentChapterCount = pageSize;
                mSeekbarListenerPageCount = pageSize;
                Log.d("PageChangeListener", "onPageCountChange ：" + " pagecount " + pageSize);
            }

            //阅读最后一页时点击下一页
            @Override
            public void onNoNext() {
                // Adds the full-screen last-page overlay only once; it needs a non-zero chapter
                // index, chapter count and page count. onNewIntent removes it again.
                if (null == mLastPageLabelLayout && 0 != mCurChapterIndex && 0 != mPageLoader.getChapterCount() && 0 != mSeekbarListenerPageCount) {
                    // 尾页标签不存在时，添加到根布局上覆盖显示
                    mLastPageLabelLayout = new LastPageLabelLayout(AdBookReaderActivity.this, mBookId);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mLastPageLabelLayout.setLayoutParams(lp);
                    mRlBookReadRoot.addView(mLastPageLabelLayout);
                }
            }

            //阅读第一页时点击上一页
            @Override
            public void onNoPrev() {
                // The toast is only shown in chapter 1; at the start of later chapters nothing
                // happens here.
                if (mPageLoader.getChapterPos() == 1) {
                    ToastUtil.showMessage("没有上一页啦");
                }
            }
        });
        mPvPage.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean onTouch() {
                // Returns false when the touch was used to close a panel, menu or bar, and true
                // when nothing was open.
                return !hideReadMenu();
            }

            @Override
            public void center() {
                toggleReadBar(true);
            }

            @Override
            public void prePage() {
            }

            @Override
            public void nextPage() {
            }

            @Override
            public void cancel() {
            }
        });
    }


    /**
     * Reports time spent in the timed chapter. Stays under 1000 ms are dropped; on the last page
     * half an average page time is added, for example 30000 ms over 10 pages adds 30000 / 9 / 2 =
     * 1666 for 31666. A negative span becomes 1,200,000 ms and anything under 2000 is raised to
     * 2000. The divisor is at least 1 because the only caller passing true checks for more than
     * one page.
     */
    private void uploadReadTime(boolean isFinalPage) {
        if (mOldTime == 0 || TextUtils.isEmpty(mCurrentChapterPos))
            return;

        long consuming = System.currentTimeMillis() - mOldTime;
        if (consuming > -1 && consuming < 1000) {
            //进出时间间隔过短，不上报
            return;
        }

        if (isFinalPage) {
            //尾页时，额外加上平均每页时长的一半
            consuming += consuming / (mCurrentChapterCount - 1) / 2;
        }

        Log.d("upLoadUserReadaction", "consuming: "+consuming);
        if (consuming < 0) { //时长为负时取上限值
            consuming = 1200 * 1000;
        } else if (consuming < 2000) { //时长低于下限，设置为下限最小值
            consuming = 2000;
        }

        mPresenter.upLoadUserReadaction(mBookId, mCurrentChapterPos, mCurrentChapterCount, consuming);

        // After a last-page upload timing stops until the next chapter change, so leaving the
        // screen on that page does not report the chapter a second time.
        if (isFinalPage) {
            //尾页上报后，将时长置为0
            mOldTime = 0;
        }
    }

    /**
     * Any checked id outside the four known buttons falls back to SIMULATION before being applied
     * to the loader.
     */
    private void handlePageModeChange() {
        mRgPageMode.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            PageMode pageMode = PageMode.SIMULATION;
            if (checkedId == R.id.read_setting_rb_simulation) {
                pageMode = PageMode.SIMULATION;
            } else if (checkedId == R.id.read_setting_rb_cover) {
                pageMode = PageMode.COVER;
            } else if (checkedId == R.id.read_setting_rb_slide) {
                pageMode = PageMode.SLIDE;
            } else if (checkedId == R.id.read_setting_rb_none) {
                pageMode = PageMode.NONE;
            }

            mPageLoader.setPageMode(pageMode);
        });
    }

    @Override
    protected void initClick() {
        super.initClick();
        handleThemeChange();

        handlePageChange();

        handlePageModeChange();
    }


    /**
     * Closes one thing per call in order: progress panel, brightness panel, typography panel,
     * bookmark panel; with none open it hides the system bar and then the menus if the top bar is
     * visible. Returns whether anything was closed.
     */
    private boolean hideReadMenu() {
        mLlBottomMenu.clearCheck();

        if (DisplayUtils.isVisible(mReadProgressSet)) {
            DisplayUtils.gone(mReadProgressSet);
            animInOrOut(mReadProgressSet, false);
            return true;
        } else if (DisplayUtils.isVisible(mReadBrightnessSet)) {
            DisplayUtils.gone(mReadBrightnessSet);
            animInOrOut(mReadBrightnessSet, false);
            return true;
        } else if (DisplayUtils.isVisible(mRlReadAaSet)) {
            DisplayUtils.gone(mRlReadAaSet);
            animInOrOut(mRlReadAaSet, false);
            return true;
        } else if (DisplayUtils.isVisible(mRlReadMark)) {
            DisplayUtils.gone(mRlReadMark);
            animInOrOut(mRlReadMark, false);
            return true;
        }
        hideSystemBar();
        if (DisplayUtils.isVisible(mAblTopMenu)) {
            toggleReadBar(true);
            return true;
        }
        return false;
    }

    /**
     * On a notched screen without official notch support the status bar stays hidden even while
     * menus show; with support the window goes translucent and the bar shows; without a notch the
     * bar shows and full screen is left.
     */
    private void showSystemBar() {
        if (QMUINotchHelper.hasNotch(this)) {
            if (!QMUINotchHelper.isNotchOfficialSupport()) {
                SystemBarUtils.hideStableStatusBar(this);
            } else {
                DisplayUtils.setTranslucent(this);
                SystemBarUtils.showUnStableStatusBar(this);
            }
        } else {
            SystemBarUtils.showUnStableStatusBar(this);
            quitFullScreen();
        }
    }

    /**
     * Notched screens with official support leave full screen and go translucent; notched screens
     * without it are left as they are; other screens hide the bar and go full screen. Any checked
     * bottom tab is cleared too.
     */
    private void hideSystemBar() {
        //隐藏SystemBar
        if (QMUINotchHelper.hasNotch(this)) {
            if (QMUINotchHelper.isNotchOfficialSupport()) {
                quitFullScreen();
                DisplayUtils.setTranslucent(this);
            }
        } else {
            SystemBarUtils.hideStableStatusBar(this);
            setFullScreen();
        }
        if (mLlBottomMenu != null) {
            mLlBottomMenu.clearCheck();
        }
    }

    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Clears the full-screen flag through the window attributes and also drops
     * FLAG_LAYOUT_NO_LIMITS.
     */
    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * After the base setup the shelf is notified, the statistics service is activated when routing
     * finds it, and the first chapter read starts if a book id exists.
     */
    @Override
    protected void processLogic() {
        super.processLogic();

        // scheduleDirect with a delay runs this 1200 ms later on the main thread, reading mBookId
        // at that moment rather than now.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            // 延迟通知书架当前书籍
            ShelfEvent event = new ShelfEvent(ShelfEvent.UPDATE_BOOK_STATUS);
            event.obj = mBookId;
            EventBus.getDefault().post(event);
        }, 1200, TimeUnit.MILLISECONDS);
        if (null != ARouter.getInstance().navigation(IMakeMoneyService.class)) {
            ARouter.getInstance().navigation(IMakeMoneyService.class).activateStatisticsService();
        }

        processRead();
    }

    // api返回章节内容回调
    @Override
    public void showContent(BaseResult<ChapterBean> result, int code) {
        // Handles every chapter reply, for the awaited chapter and prefetched neighbours alike.
        // Replies without a result or status are dropped. With no data the message is shown;
        // status 21021 marks the book offline and any other status the chapter as failed, both
        // only while page status is 1. With data, book info updates title, chapter count and book
        // attributes, the order is clamped and the info saved.
        if (!BaseResult.isNotNull(result) || result.result.status == null) {
            return;
        }
        int status = result.result.status.code;
        ChapterBean chapterBean = result.result.data;
        if (chapterBean == null) {
            if (!TextUtils.isEmpty(result.result.status.msg)) {
                ToastUtil.showMessage(result.result.status.msg);
            }
            if (status == 21021) {
                if (mPageLoader.getPageStatus() == 1) {
                    mPageLoader.bookOffline();
                    handleBookError(status);
                }
                return;
            }
            if (mPageLoader.getPageStatus() == 1) {
                mPageLoader.chapterError();
                handleBookError(-1);
            }
            return;
        }
        // 服务器返回的章节order
        if (TextUtils.isEmpty(chapterBean.order)) {
            return;
        }
        // A non-numeric order makes Integer.parseInt throw NumberFormatException.
        int pageIndex = Integer.parseInt(chapterBean.order);
        Log.d("http", "pageIndex:(parse)" + pageIndex);
        if (null != chapterBean.book_info) {
            mBookTitle = chapterBean.book_info.book_title;
            mPageLoader.setBookTitle(mBookTitle);
            // The book info is written to the disk cache only before the first display of the
            // current read.
            if (!mStartRead) {
                DiskLruCacheUtils.put(mBookId + "simple", chapterBean.book_info, true);
            }
            mJoinShelfFromServer = TextUtils.equals("1", result.result.data.book_info.join_bookcase);
            MMKVDefaultManager.getInstance().setBookAttribute(chapterBean.book_info.book_id, chapterBean.book_info.writing_process, chapterBean.book_info.category_id_1 == null ? "" : chapterBean.book_info.category_id_1.category_id);
            // A missing chapter count is treated as one chapter.
            String chapterCount = TextUtils.isEmpty(chapterBean.book_info.chapter_count) ? "1" : chapterBean.book_info.chapter_count;
            mPageLoader.setChapterCount(Integer.parseInt(chapterCount));
        }
        if (pageIndex == 1) {
            mPageLoader.setHeadpageInfo(chapterBean.cp_info);
        }
        //order超过章节总数时取章节总数
        if (pageIndex > mPageLoader.getChapterCount()) {
            // For example order 125 in a book of 120 chapters is saved and shown as chapter 120.
            pageIndex = mPageLoader.getChapterCount();
        }
        SettingManager.getInstance().saveSimpleChapterInfo(mBookId, pageIndex, chapterBean);


        // Status 0 displays or caches the content; statuses 70100, 91000 and 70102 end in the
        // error layout for the awaited chapter; any other status only shows the server message.
        if (status == 0) {
            // 具备内容信息。存储，显示章节
            if (TextUtils.isEmpty(chapterBean.content)) {
                //content为空，认为本章为空章节
                if (mPageLoader.getPageStatus() == 1) {
                    mPageLoader.chapterEmpty();
                }
                return;
            }
            // The title is only pushed to the loader for the chapter being read, not for
            // prefetched ones.
            if (pageIndex == mCurChapterIndex) {
                if (null != mPageLoader) {
                    mPageLoader.setCurChapterTitle(chapterBean.title);
                }
            }
            // A reply for another chapter than the one waited for (a prefetched neighbour) is only cached.
            if (!TextUtils.equals(chapterBean.content_id, mCurChapterId)) {
                CacheManager.getInstance().saveChapterFile(mBookId, pageIndex, chapterBean.content);
                return;
            }
            showChapterContent(chapterBean.content, pageIndex);
            return;
        }
        if (status == 70100 || status == 91000 || status == 70102) {
            if (pageIndex != mCurChapterIndex) {
                // 防止出现 status =70100的数据覆盖
                Log.d("http", "pageIndex:" + pageIndex + ",mCurChapterIndex" + mCurChapterIndex);
                ToastUtil.showMessage("余额不足");
                return;
            }
            // Refreshes this chapter's info from the server before the error layout is shown.
            downloadSimpleChapter(pageIndex);
            // The unpaid chapter is not shown: the page waiting for it turns to the error layout.
            if (mPageLoader.getPageStatus() == 1) {
                mPageLoader.chapterError();
                handleBookError(-1);
            }
            return;
        }

        ToastUtil.showMessage(result.result.status.msg);
    }

    /**
     * Only a failure for the awaited content id changes the page; failures for prefetched chapters
     * are ignored.
     */
    @Override
    public void showError(String content_id, int code, String msg) {
        if (mPageLoader.getPageStatus() == 1 && TextUtils.equals(content_id, mCurChapterId)) {
            mPageLoader.chapterError();
            handleBookError(-1);
        }
    }

    /**
     * Clears the tab check first. The menu key toggles the bars. Back closes one panel per press
     * in order typography, bookmarks, progress, brightness, then the top and bottom bars. With
     * nothing open it leaves only when processJoinShelf returns 0; otherwise its dialog is showing
     * and the key is consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        mLlBottomMenu.clearCheck();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                toggleReadBar(true);
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (DisplayUtils.isVisible(mRlReadAaSet)) {
                    DisplayUtils.gone(mRlReadAaSet);
                    animInOrOut(mRlReadAaSet, false);
                    return true;
                } else if (DisplayUtils.isVisible(mRlReadMark)) {
                    DisplayUtils.gone(mRlReadMark);
                    animInOrOut(mRlReadMark, false);
                    return true;
                } else if (DisplayUtils.isVisible(mReadProgressSet)) {
                    DisplayUtils.gone(mReadProgressSet);
                    animInOrOut(mReadProgressSet, false);
                    return true;
                } else if (DisplayUtils.isVisible(mReadBrightnessSet)) {
                    DisplayUtils.gone(mReadBrightnessSet);
                    animInOrOut(mReadBrightnessSet, false);
                    return true;
                } else if (DisplayUtils.isVisible(mAblTopMenu)) {
                    hideSystemBar();
                    boolean isToggle = DisplayUtils.isVisible(mLlBottomMenu);
                    DisplayUtils.gone(mAblTopMenu, mLlBottomMenu);
                    if (isToggle) {
                        Animation anim = AnimationUtils.loadAnimation(mLlBottomMenu.getContext(), R.anim.push_bottom_out);
                        mLlBottomMenu.startAnimation(anim);
                    }
                    Animation anim = AnimationUtils.loadAnimation(mLlBottomMenu.getContext(), R.anim.push_top_out);
                    mAblTopMenu.startAnimation(anim);
                    return true;
                } else if (processJoinShelf() == 0) {
                    Utils.jumpToHomeIfNeed();
                    return super.onKeyUp(keyCode, event);
                }
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Set true in onResume and false in onStop; getAdBanner returns at once while it is false.
     */
    private boolean isFetchBannerAd = true;//避免退出页面，还在加载banner广告

    /**
     * A loaded banner shows the ad area and resizes the page through refreshPage.
     */
    @Override
    public void onAdLoadSucceeded(@Nullable View adView) {
        refreshPage();

    }

    /**
     * A failed load collapses the ad area so the page gets the full height.
     */
    @Override
    public void onAdLoadFailed() {

        closeAdBanner();
    }

    @Override
    public void onADClosed() {
        closeAdBanner();
    }

    /**
     * For example a 1080 px wide screen gives 1080 / 6.4 = 168 px; any other object leaves the
     * px_150 height set by getAdBanner.
     */
    @Override
    public void onBackAd(@NotNull Object o) {

        if (o instanceof CenBanner) {
            mAdHeight = (int) (mScreenWidth / 6.4f);
        }


    }

    @Override
    public void onAdClicked() {
    }


    /**
     * True while the banner counts as shown; it starts true so the first failure also collapses
     * the area, and closeAdBanner does nothing while it is false.
     */
    private boolean mLoadSuccShowAd = true;

    /**
     * 广告加载成功后显示广告位，并按广告高度调整阅读区域
     */
    private void refreshPage() {
        // Resizes only when the height mode changes: heights above px_150 use mAdHeight capped at
        // px_200, other heights use px_150. The loader's visible height becomes the screen height
        // minus mAdHeight and text is laid out again at the saved size. A second banner in the
        // same mode leaves the layout as it is.
        if (null == mWrapAdContainer)
            return;

        mLoadSuccShowAd = true;
        DisplayUtils.visible(mWrapAdContainer);

        setAdBannerTheme();

        ThemeManager.setAdHeight(mAdHeight);
        int adHeightMode = mAdHeight > getResources().getDimensionPixelSize(R.dimen.px_150) ? MODE_AD_HEIGHT_HIGH : MODE_AD_HEIGHT_DEFAULT;
        if (mCurrentAdHeightMode != adHeightMode) {
            ViewGroup.LayoutParams lp = mWrapAdContainer.getLayoutParams();
            // 有些比较高的广告需要进行尺寸的强制变更
            if (mAdHeight > getResources().getDimensionPixelSize(R.dimen.px_150)) {
                int max_adHeigh = getResources().getDimensionPixelSize(R.dimen.px_200);
                lp.height = mAdHeight > max_adHeigh ? max_adHeigh : mAdHeight;
                mCurrentAdHeightMode = MODE_AD_HEIGHT_HIGH;
            } else {
                lp.height = getResources().getDimensionPixelSize(R.dimen.px_150);
                mCurrentAdHeightMode = MODE_AD_HEIGHT_DEFAULT;
            }

            mWrapAdContainer.setLayoutParams(lp);
            mPageLoader.setVisibleHeight(mScreenHeight - mAdHeight);

            //刷新文字，重新布局
            int readFontSize = SettingManager.getInstance().getReadFontSize();
            mPageLoader.setTextSize(readFontSize);
        }

    }


    /**
     * Stops banner fetching and the overlay shake, marks the ad helper stopped and has it count
     * read time before the base onStop.
     */
    @Override
    protected void onStop() {
        if (null != mReaderAdHelper) {
            mReaderAdHelper.mIsStop = true;
            mReaderAdHelper.countReadTime();
        }
        isFetchBannerAd = false;

        if (mLastPageLabelLayout != null) {
            mLastPageLabelLayout.stopShake();
        }
        super.onStop();
    }

    /**
     * Uploads the open chapter's read time before the loader closes, releases ad helpers and
     * timers, signals the presenter through mLifeCyclerSubject, removes handler callbacks and
     * every receiver and observer registered in register(), then tells listeners the reader
     * finished and asks the shelf to refresh.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        uploadReadTime(false);
        mPageLoader.closeBook();
        if (null != mReaderAdHelper) {
            mReaderAdHelper.destroyAd();
            mReaderAdHelper = null;
        }
        RxTimerUtils.cancel();
        mLifeCyclerSubject.onNext(ACTION_DESTORY);
        // Handler 内存泄露处理
        mHandler.removeCallbacksAndMessages(null);
        mScreenOnHelper.clear();
        mListPresenter.detachView();
        unregister();
        EventBus.getDefault().post(new ReaderFinishEvent());
        Utils.fixInputMethodManagerLeak(this);
        Utils.fixHwChangeWindowCtrlLeak();
        AdUtils.destroyAd(mAdContainer);

        if (mAdTimerHelper != null) {
            mAdTimerHelper.stopTimer();
        }

        if (mLastPageLabelLayout != null) {
            mLastPageLabelLayout.destroy();
        }

        // 退出时刷新书架数据
        refreshShelfData();
    }

    /**
     * Volume keys turn pages only when the saved switch is on; a visible between-chapter ad takes
     * the first press and is just hidden. Otherwise open panels and bars are closed and the loader
     * moves one page. With the switch off the key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    if (mAdBetweenChaptersLayout != null && mAdBetweenChaptersLayout.getVisibility() == View.VISIBLE) {
                        mAdBetweenChaptersLayout.setVisibility(View.GONE);
                        return true;
                    }
                    hideReadBar();
                    hideReadBar();
                    hideSystemBar();
                    if (mPageLoader != null) {
                        mPageLoader.skipToPrePage();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    if (mAdBetweenChaptersLayout != null && mAdBetweenChaptersLayout.getVisibility() == View.VISIBLE) {
                        mAdBetweenChaptersLayout.setVisibility(View.GONE);
                        return true;
                    }
                    hideReadBar();
                    hideReadBar();
                    hideSystemBar();
                    if (mPageLoader != null) {
                        mPageLoader.skipToNextPage();
                    }
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Plays the slide-in or slide-out animation on a view; nothing is played on devices for which
     * the RomUtils ROM check returns true.
     */
    private static void animInOrOut(View view, boolean isAnimIn) {
        if (RomUtils.isSmartisan()) {
            return;
        }
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
                isAnimIn ? R.anim.tran_next_in : R.anim.tran_next_out));
    }


    /**
     * Creates the adapter and its click handler on first use, then replaces mMarkList with a fresh
     * list from SettingManager in reversed order. A click saves the mark as the reading progress,
     * moves the loader to its chapter, hides the menus and reads that chapter.
     */
    private void updateMark() {
        if (mMarkAdapter == null) {
            mMarkAdapter = new BookmarkAdapter(this, R.layout.item_read_mark, mMarkList);
            mLvMark.setAdapter(mMarkAdapter);
            mLvMark.setOnItemClickListener((parent, view, position, id) -> {
                BookMark bookMark = mMarkList.get(position);
                if (bookMark == null) {
                    ToastUtil.showMessage("书签无效");
                    return;
                }
                SettingManager.getInstance().saveReadProgress(mBookId, bookMark.chapterOrder, bookMark.mTopItemPos);
                mPageLoader.setCurChapterPos(bookMark.chapterOrder);
                mPageLoader.setChapterOpen(false);
                mCurChapterIndex = bookMark.chapterOrder;
                mStartRead = false;
                DisplayUtils.gone(mAblTopMenu, mLlBottomMenu, mRlReadMark);
                readCurrentChapter();
            });
        }
        if (mMarkList != null) {
            mMarkList.clear();
        }
        mMarkList = SettingManager.getInstance().getBookMarks(mBookId);
        if (mMarkList != null && mMarkList.size() > 0) {
            Collections.reverse(mMarkList);
        }
        mMarkAdapter.setData(mMarkList);
    }

    /**
     * A mark is only added while the page status is 2; it stores the head line, chapter order,
     * saved top position and chapter title. isListenerClick decides whether toasts are shown, and
     * the list is refreshed only after a new mark was added.
     */
    public void addBookMark(boolean isListenerClick) {
        if (null == mPageLoader) return;
        if (mPageLoader.getPageStatus() != 2) {
            ToastUtil.showMessage("章节内容没有加载完成，不能添加书签");
            return;
        }
        BookMark bookMark = new BookMark();
        bookMark.desc = mPageLoader.getHeadLine();
        bookMark.chapterOrder = mCurChapterIndex;
        bookMark.mTopItemPos = SettingManager.getInstance().getCurReadProgress(mBookId).topPos;
        bookMark.title = SettingManager.getInstance().getCurBookChapterTitle(mBookId, mCurChapterIndex);
        boolean isAdd = SettingManager.getInstance().addBookMark(mBookId, bookMark);
        if (isAdd) {
            if (isListenerClick) {
                ToastUtil.showMessage("添加书签成功");
            }
            updateMark();
        } else if (isListenerClick) {
            ToastUtil.showMessage("书签已存在");
        }
    }

    /**
     * 按点击View的ID分发点击事件
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        // The font steps read the current number back from the text view, so the displayed value
        // is the source of truth; showing 18 and tapping plus gives 19.
        int ID = view.getId();
        if (ID == R.id.tvFontsizeMinus) {
            //字体递减
            int fontSize = Integer.parseInt(mFontSizeResult.getText().toString().trim());
            calcFontSize(--fontSize);
        } else if (ID == R.id.tvFontsizePlus) {
            //字体递增
            int fontSize = Integer.parseInt(mFontSizeResult.getText().toString().trim());
            calcFontSize(++fontSize);
        } else if (ID == R.id.tvClear) {
            SettingManager.getInstance().clearBookMarks(mBookId);
            updateMark();
        } else if (ID == R.id.tvAddMark) {
            addBookMark(true);
        } else if (ID == R.id.head_button) {
            DisplayUtils.gone(mRlReadAaSet);
            hideReadBar();
            // With mIsJumpToHome the home page opens and the reader closes; otherwise it closes
            // unless processJoinShelf shows its dialog, whose buttons finish the activity.
            if (mIsJumpToHome) {
                ARouterUtils.toActivity("/home/page");
                finish();
            } else if (processJoinShelf() == 0) {
                finish();
            }
        } else if (ID == R.id.download) {
            // Downloading needs a logged-in user; otherwise the login page opens and nothing else
            // happens.
            if (!MMKVUserManager.getInstance().isUserLogin()) {
                ARouterUtils.toActivity("/personal/login_in", "phone", "");
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put(AdBookReaderActivity.EXTRA_BOOK_ID, mBookId);
            params.put(AdBookReaderActivity.EXTRA_BOOK_NAME, mBookTitle);
            ARouterUtils.toActivity("/download/download_chapter", params);
        } else if (ID == R.id.share) {
            DisplayUtils.gone(mLlBottomMenu, mReadBrightnessSet, mReadProgressSet, mRlReadMark, mRlReadAaSet);
            ReaderShareDialog.show(this, mBookId, mCurChapterId);
        } else if (ID == R.id.chapter_list_entry) {
            Map<String, Object> params = new HashMap<>();
            params.put(AdBookReaderActivity.EXTRA_BOOK_ID, mBookId);
            params.put("book_chapter", mCurChapterIndex);
            ARouterUtils.toActivity("/book/chapter_list", params);
        } else if (ID == R.id.more_entry) {
            ReaderPopupWindowHelper.showPopupWindow(AdBookReaderActivity.this, mMoreEntry, mToolbar, mBookId);
        } else if (ID == R.id.pre_chapter) {
            DisplayUtils.gone(mAdBetweenChaptersLayout);
            // The between-chapter ad is hidden first so it does not cover the new chapter, and the
            // progress bar follows the new index.
            preChapter();
            calcReadProgress(mCurChapterIndex);
        } else if (ID == R.id.next_chapter) {
            DisplayUtils.gone(mAdBetweenChaptersLayout);
            nextChapter();
            calcReadProgress(mCurChapterIndex);
        } else if (ID == R.id.brightness_minus) {
            // The bar value plus or minus one is saved, and stopAutoLightness then applies that
            // saved value to the bar and the screen.
            int brighness = mSeekbarLightness.getProgress() - 1;
            SettingManager.getInstance().saveReadBrightness(brighness);
            stopAutoLightness();

        } else if (ID == R.id.brightness_plus) {
            int brighness = mSeekbarLightness.getProgress() + 1;
            SettingManager.getInstance().saveReadBrightness(brighness);
            stopAutoLightness();
        }
    }

    /**
     * Every finish first passes through jumpToHomeIfNeed, including those from the shelf dialog
     * and the head button.
     */
    @Override
    public void finish() {
        Utils.jumpToHomeIfNeed();
        super.finish();
    }

    /**
     * The size shown and passed on is in sp and is kept within 12 to 36.
     */
    private void calcFontSize(int fontSize) {
        int minSize = 12;
        int maxSize = 36;
        int increase = fontSize;
        // Sizes outside the range are ignored, so tapping plus at 36 leaves 36 shown and the
        // loader unchanged.
        if (!(increase < minSize || increase > maxSize)) {
            mFontSizeResult.setText(String.valueOf(fontSize));
            // 设置字体大小
            mPageLoader.setTextSize(fontSize);
        }
    }

    /**
     * Uses the loader's chapter count, for example chapter 45 of 180 sets 25; a count of 0 leaves
     * the bar as it is.
     */
    private void calcReadProgress(int curChapter) {
        int chapterCount = mPageLoader.getChapterCount();
        if (chapterCount > 0) {
            mChapterSeekbar.setProgress(curChapter * 100 / chapterCount);
        }
    }


    /***
     * 返回0表示不需要弹出加入收藏对话框
     * @return
     */
    private int processJoinShelf() {
        // Posts a recent-list refresh first on every call. Returns 0 when the book is on the saved
        // shelf or the server reported it joined; otherwise shows the add dialog and returns 1.
        // Each dialog button finishes the activity, and the add button also joins the shelf with
        // the intent's book_source extra.
        ShelfEvent e = new ShelfEvent(ShelfEvent.REFRESH_RECENT);
        e.obj = mBookId;
        EventBus.getDefault().post(e);
        //加入书架弹窗
        boolean isExist = false;
        List<BookInfo> shelfBooks = SettingManager.getInstance().getShelfInfos();
        if (!Utils.isEmptyList(shelfBooks)) {
            for (BookInfo bookInfo : shelfBooks) {
                if (TextUtils.equals(mBookId, bookInfo.book_id)) {
                    isExist = true;
                    break;
                }
            }
        }

        if (!isExist && !mJoinShelfFromServer) {
            CustomDialog.show(AdBookReaderActivity.this, "加入收藏", "是否将本书加入我的收藏", new CustomDialog.Callback() {

                @Override
                public void onSure(Dialog dialog) {
                    if (dialog == null) {
                        return;
                    }
                    dialog.dismiss();
                    new BookPresenter(null).joinBookShelf(mBookId, getIntent().getStringExtra("book_source"));
                    finish();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    if (dialog == null || isFinishing()) {
                        return;
                    }
                    dialog.dismiss();
                    finish();
                }
            }, false, "下次再说", "加入收藏");
            return 1;
        } else {
            return 0;
        }

    }

    private synchronized void hideReadBar() {
        hideReadBar(false);
    }

    /**
     * Closes one open panel per call in order typography, bookmarks, brightness, progress (which
     * also hides the chapter preview). With none open it hides the system bar when asked, then the
     * top and bottom bars with slide-out animations if the top bar is visible.
     */
    public synchronized void hideReadBar(boolean includeNavBar) {
        mLlBottomMenu.clearCheck();

        if (DisplayUtils.isVisible(mRlReadAaSet)) {
            DisplayUtils.gone(mRlReadAaSet);
            animInOrOut(mRlReadAaSet, false);
            return;
        } else if (DisplayUtils.isVisible(mRlReadMark)) {
            DisplayUtils.gone(mRlReadMark);
            animInOrOut(mRlReadMark, false);
            return;
        } else if (DisplayUtils.isVisible(mReadBrightnessSet)) {
            DisplayUtils.gone(mReadBrightnessSet);
            animInOrOut(mReadBrightnessSet, false);
            return;
        } else if (DisplayUtils.isVisible(mReadProgressSet)) {
            DisplayUtils.gone(mReadProgressSet);
            animInOrOut(mReadProgressSet, false);
            DisplayUtils.gone(mChapterProgressContainer);
            return;
        }
        if (includeNavBar) {
            hideSystemBar();
        }
        if (DisplayUtils.isGone(mAblTopMenu)) {
            return;
        }
        boolean isToggle = DisplayUtils.isVisible(mLlBottomMenu);
        DisplayUtils.gone(mRlReadAaSet, mRlReadMark, mLlBottomMenu, mAblTopMenu);
        if (isToggle) {
            Animation anim = AnimationUtils.loadAnimation(mLlBottomMenu.getContext(), R.anim.push_bottom_out);
            mLlBottomMenu.startAnimation(anim);
        }
        Animation anim = AnimationUtils.loadAnimation(mLlBottomMenu.getContext(), R.anim.push_top_out);
        mAblTopMenu.startAnimation(anim);

        mLlBottomMenu.clearCheck();
    }

    /**
     * Shows the system bar first so the menus appear together with it, then slides both bars in.
     */
    private synchronized void showReadBar() {
        showSystemBar();
        DisplayUtils.visible(mLlBottomMenu, mAblTopMenu);
        Animation anim = AnimationUtils.loadAnimation(mLlBottomMenu.getContext(), R.anim.push_bottom_in);
        mLlBottomMenu.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(mLlBottomMenu.getContext(), R.anim.push_top_in);
        mAblTopMenu.startAnimation(anim);
    }

    /**
     * Decides by the top bar alone: visible means hide, anything else means show.
     */
    public synchronized void toggleReadBar(boolean includeNavBar) {
        if (DisplayUtils.isVisible(mAblTopMenu)) {
            hideReadBar(includeNavBar);
        } else {
            showReadBar();
        }
    }

    /**
     * Recreates the params if they were cleared, then reports the current book and chapter id as
     * read.
     */
    private void notifyServerReadedChapter() {
        if (mParams == null) {
            mParams = new ChapterRequestParams();
        }
        mParams.book_id = mBookId;
        mParams.content_id = mCurChapterId;
        mListPresenter.notifyServerReadedChapter(mParams);
    }

    /******************************* Setting ***************************************/

    //亮度和章节进度拖动监听
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Set in onStartTrackingTouch only when the chapter list is cached and cleared on release;
         * chapter bar changes outside such a drag are ignored. Each bar has its own listener
         * instance, so the flag is per bar.
         */
        private boolean mStartProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Brightness is only applied for user moves; programmatic setProgress calls from the
            // auto-brightness code do not save or apply anything here.
            if (mSeekbarLightness != null && seekBar.getId() == mSeekbarLightness.getId() && fromUser) {
                SettingManager.getInstance().saveReadBrightness(progress);
                stopAutoLightness();
                DisplayUtils.setScreenBrightness(progress, AdBookReaderActivity.this);
            } else if (mChapterSeekbar != null && seekBar.getId() == mChapterSeekbar.getId()) {
                Log.d("ReaderDebug", "start progress:" + seekBar.getProgress());
                if (seekBar.getId() == mChapterSeekbar.getId()) {
                    if (!mStartProgress) {
                        return;
                    }
                    ObtainAllSimpleChaptersHelper.getAllSimpleChapters(mBookId, new INetCommCallback<List<SimpleChapterBean>>() {
                        @Override
                        public void onResponse(List<SimpleChapterBean> chapterBeans) {
                            if (mChapterProgressContainer == null) {
                                return;
                            }
                            if (!Utils.isEmptyList(chapterBeans)) {
                                int count = mPageLoader.getChapterCount();
                                // Previews the chapter under the thumb using the loader's count:
                                // progress 50 of 120 chapters gives 60, index 59, then clamped to
                                // the list and count; the percentage text receives "60" and "120".
                                int chapterIndex = seekBar.getProgress() * count / 100;
                                // 避免索引越界
                                chapterIndex = chapterIndex - 1;
                                if (chapterIndex >= chapterBeans.size()) {
                                    chapterIndex = chapterBeans.size() - 1;
                                }
                                if (chapterIndex >= mPageLoader.getChapterCount()) {
                                    chapterIndex = mPageLoader.getChapterCount() - 1;
                                }
                                if (chapterIndex < 0) {
                                    chapterIndex = 0;
                                }
                                mSeekbarListenerPageCount = 0;
                                DisplayUtils.visible(mChapterProgressContainer);
                                SimpleChapterBean chapterBean = chapterBeans.get(chapterIndex);
                                mChapterProgressName.setText(chapterBean.title);
                                mChapterProgressPercent.setText(BookUtils.getReadProgress(String.valueOf(chapterIndex > 0 ? chapterIndex + 1 : 0), String.valueOf(mPageLoader.getChapterCount())));
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            DisplayUtils.gone(mChapterProgressContainer);
                        }
                    });
                }
            }
        }

        /**
         * A drag only starts if the chapter list is cached; otherwise a toast explains, with a
         * different message when page status is 8, and the drag changes nothing.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mChapterSeekbar != null && seekBar.getId() == mChapterSeekbar.getId()) {
                List<SimpleChapterBean> chapterBeans = ObtainAllSimpleChaptersHelper.getAllSimpleChaptersFromCache(mBookId);
                if (Utils.isEmptyList(chapterBeans)) {
                    ToastUtil.showMessage(mPageLoader.getPageStatus() == 8 ? "书籍已下线" : "正在加载章节数据，请稍后。");
                    mStartProgress = false;
                    return;
                }
                //避免章节进度调节过程中，还有广告位显示
                DisplayUtils.gone(mAdBetweenChaptersLayout);
                mStartProgress = true;
            }
        }

        /**
         * Releasing the chapter bar jumps to the chapter under the thumb; the preview flag is
         * cleared first so late progress events are ignored.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            if (mChapterSeekbar != null && seekBar.getId() == mChapterSeekbar.getId()) {
                mStartProgress = false;
                handleReadProgress(seekBar.getProgress());
            }
        }
    }

    private class ChechBoxChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * One listener serves the auto-brightness, eye-shield and night checkboxes, told apart by
         * id; the night box only sets isNightMode and lets processClickDayNight apply it.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (compoundButton.getId() == mCbAutoBrightness.getId()) {
                if (checked) {
                    startAutoLightness();
                } else {
                    stopAutoLightness();
                }
            } else if (compoundButton.getId() == mCbEyeShield.getId()) {
                //护眼模式开关
                SettingManager.getInstance().setEyeShieldMode(checked);
                mEyeShieldLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            } else if (compoundButton.getId() == mNightMode.getId()) {
                isNightMode = checked;
                processClickDayNight();
            }
        }
    }

    /**
     * 主题初始化
     */
    private void initTheme() {
        // The ad height is passed to ThemeManager before the theme list is built, and the grid
        // starts with the saved theme selected.
        ThemeManager.setAdHeight(mAdHeight);
        mCurTheme = SettingManager.getInstance().getReadTheme();
        mReadThemes = ThemeManager.getReaderThemeData(mCurTheme);
        gvAdapter = new ReadThemeAdapter(this, R.layout.item_read_theme, mReadThemes = ThemeManager.getReaderThemeData(mCurTheme));
        mGvTheme.setAdapter(gvAdapter);
        gvAdapter.setSelected(mCurTheme);
    }

    /**
     * 处理翻页绘制的硬件加速
     */
    private void handleLayerType() {
        // API 11~17 的设备关闭硬件加速
        if (Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT >= 11) {
            // 关闭硬件加速
            mPvPage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Smartisan 设备开启窗口硬件加速
        if (RomUtils.isSmartisan()) {
            // The window is switched to hardware acceleration when the RomUtils ROM check returns
            // true.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    private void handleThemeChange() {
        // Tapping the selected cell does nothing. Cell 5 turns on night mode; any other cell
        // becomes mCurTheme, leaves night mode if it was on, and applies the PageStyle of that
        // ordinal. The checkbox and the banner colour are synced afterwards.
        mGvTheme.setOnItemClickListener((adapterView, view, position, l) -> {
            if (position >= mReadThemes.size() || mPageLoader == null) {
                return;
            }
            if (position != gvAdapter.getSelected()) {
                gvAdapter.setSelected(position);
                // 5 为夜间主题
                if (position == 5) {
                    isNightMode = true;
                    mPageLoader.setNightMode(isNightMode);
                } else {
                    mCurTheme = position;
                    if (isNightMode) {
                        mPageLoader.setNightMode(false);
                        toggleNightModeUI();
                    }
                    mPageLoader.setPageStyle(PageStyle.values()[position]);
                }
            } else {
                return;
            }
            toggleNightModeUI();
            setAdBannerTheme();
        });
    }

    private void handleBottomMenuClick() {
        // Tabs 0 to 3 open the progress, brightness, bookmark and typography panels, closing the
        // others; tapping the tab of an open panel closes it and clears the check. Nothing happens
        // unless the bottom bar is visible. The progress tab refreshes the bar from the current
        // chapter and the bookmark tab reloads the marks.
        mLlBottomMenu.setTabChangeCallback(index -> {
            switch (index) {
                case 0:
                    if (DisplayUtils.isVisible(mLlBottomMenu)) {
                        if (DisplayUtils.isVisible(mReadProgressSet)) {
                            DisplayUtils.gone(mReadProgressSet);
                            animInOrOut(mReadProgressSet, false);
                            mLlBottomMenu.clearCheck();
                            break;
                        }
                        DisplayUtils.gone(mRlReadAaSet, mReadBrightnessSet, mRlReadMark, mChapterProgressContainer);

                        calcReadProgress(mCurChapterIndex);
                        DisplayUtils.visible(mReadProgressSet);
                        animInOrOut(mReadProgressSet, true);
                    }
                    break;
                case 1:
                    if (DisplayUtils.isVisible(mLlBottomMenu)) {
                        if (DisplayUtils.isVisible(mReadBrightnessSet)) {
                            DisplayUtils.gone(mReadBrightnessSet);
                            animInOrOut(mReadBrightnessSet, false);
                            mLlBottomMenu.clearCheck();
                            break;
                        }
                        DisplayUtils.gone(mRlReadAaSet, mReadProgressSet, mRlReadMark);
                        DisplayUtils.visible(mReadBrightnessSet);
                        animInOrOut(mReadBrightnessSet, true);
                    }
                    break;
                case 2:
                    if (DisplayUtils.isVisible(mLlBottomMenu)) {
                        if (DisplayUtils.isVisible(mRlReadMark)) {
                            DisplayUtils.gone(mRlReadMark);
                            animInOrOut(mRlReadMark, false);
                            mLlBottomMenu.clearCheck();
                            break;
                        }
                        DisplayUtils.gone(mRlReadAaSet, mReadProgressSet, mReadBrightnessSet);

                        updateMark();
                        DisplayUtils.visible(mRlReadMark);
                        animInOrOut(mRlReadMark, true);
                    }
                    break;
                case 3:
                    if (DisplayUtils.isVisible(mLlBottomMenu)) {
                        if (DisplayUtils.isVisible(mRlReadAaSet)) {
                            DisplayUtils.gone(mRlReadAaSet);
                            animInOrOut(mRlReadAaSet, false);
                            mLlBottomMenu.clearCheck();
                            break;
                        }
                        DisplayUtils.visible(mRlReadAaSet);
                        DisplayUtils.gone(mRlReadMark, mReadProgressSet, mReadBrightnessSet);

                        animInOrOut(mRlReadAaSet, true);
                    }
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Hides the menus, then maps the released progress onto the full chapter list: 25 on 120
     * chapters gives 30, index 29, while 0 gives -1, clamped to 0. The chapter's order becomes
     * mCurChapterIndex when it is all digits, else the index plus one, and that chapter is read
     * with the display gate cleared.
     */
    private void handleReadProgress(int progress) {
        DisplayUtils.gone(mAblTopMenu, mLlBottomMenu, mReadProgressSet);

        hideSystemBar();

        ObtainAllSimpleChaptersHelper.getAllSimpleChapters(mBookId, new INetCommCallback<List<SimpleChapterBean>>() {
            @Override
            public void onResponse(List<SimpleChapterBean> chapterBeans) {
                if (Utils.isEmptyList(chapterBeans) || null == mPageLoader) {
                    return;
                }
                int chapterIndex = progress * chapterBeans.size() / 100;
                chapterIndex = chapterIndex - 1;
                if (chapterIndex >= chapterBeans.size()) {
                    chapterIndex = chapterBeans.size() - 1;
                }
                if (chapterIndex < 0) {
                    chapterIndex = 0;
                }
                SimpleChapterBean chapterBean = chapterBeans.get(chapterIndex);
                mCurChapterId = chapterBean.content_id;
                if (chapterBean.order.matches("[0-9]+")) {
                    mCurChapterIndex = Integer.valueOf(chapterBean.order);
                } else {
                    mCurChapterIndex = chapterIndex + 1;
                }
                mStartRead = false;
                readCurrentChapter();
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }
        });

    }


    /**
     * Saves auto mode, switches the system to automatic and mirrors the system value (0 to 255) on
     * the 0 to 100 bar; 128 gives (int)(128 / 255.0 * 100) = 50. The checkbox is synced with the
     * saved flag, which fires its listener only if the state changes.
     */
    private void startAutoLightness() {
        SettingManager.getInstance().saveAutoBrightness(true);
        DisplayUtils.startAutoBrightness(this);
        int seekProgress = (int) (DisplayUtils.getSystemBrightness(this) / 255.0f * 100);
        if (mSeekbarLightness != null) {
            mSeekbarLightness.setProgress(seekProgress);
        }
        DisplayUtils.setScreenBrightness(seekProgress, this);
        if (mCbAutoBrightness != null) {
            mCbAutoBrightness.setChecked(SettingManager.getInstance().isAutoBrightness());
        }
    }

    /**
     * Saves manual mode and applies the saved reading brightness to the bar and the window.
     */
    private void stopAutoLightness() {
        SettingManager.getInstance().saveAutoBrightness(false);
        DisplayUtils.stopAutoBrightness(this);
        int readBrightness = SettingManager.getInstance().getReadBrightness();
        if (mSeekbarLightness != null) {
            mSeekbarLightness.setProgress(readBrightness);
        }
        DisplayUtils.setScreenBrightness(readBrightness, this);
        if (mCbAutoBrightness != null) {
            mCbAutoBrightness.setChecked(SettingManager.getInstance().isAutoBrightness());
        }
    }

    /**
     * Stops at order 1. With cached info for the previous order it moves back and reads; without
     * it the info is only downloaded and stored and the index stays, so a later tap finds the info
     * and moves.
     */
    private void preChapter() {
        if (mCurChapterIndex <= 1) {
            ToastUtil.showMessage("已经到第一章了");
            return;
        }
        SimpleChapterBean chapterBean = SettingManager.getInstance().getSimpleChapterInfo(mBookId, mCurChapterIndex - 1);

        if (chapterBean == null) {
            downloadSimpleChapter(mCurChapterIndex - 1);
        } else {
            mCurChapterIndex -= 1;
            mCurChapterId = chapterBean.content_id;
            mStartRead = false;
            readCurrentChapter();
        }
    }

    /**
     * Stops at the loader's chapter count. With cached info for the next order it moves forward
     * and reads; without it the info is only downloaded and stored and the index stays where it
     * is.
     */
    private void nextChapter() {
        if (mCurChapterIndex >= mPageLoader.getChapterCount()) {
            ToastUtil.showMessage("已经到最后一章了");
            return;
        }
        SimpleChapterBean chapterBean = SettingManager.getInstance().getSimpleChapterInfo(mBookId, mCurChapterIndex + 1);
        if (chapterBean == null) {
            downloadSimpleChapter(mCurChapterIndex + 1);
        } else {
            mCurChapterIndex += 1;
            mCurChapterId = chapterBean.content_id;
            mStartRead = false;
            readCurrentChapter();
        }
    }

    /***********************************电池电量、时间、网络变化监听***********************************/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Last level sent to the loader, starting at 0, so the first reading of 5 or more is
        // always forwarded.
        private int mOldBattery = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int battery = intent.getIntExtra("level", 0);
                // From a last level of 50, a reading of 54 is skipped and 55 is sent; a full level
                // of 100 is sent whenever it arrives.
                if (Math.abs(mOldBattery - battery) > 4 || battery == 100) {
                    mOldBattery = battery;
                    if (mPageLoader != null) {
                        mPageLoader.updateBattery(battery);
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                // The minute tick refreshes the clock drawn by the loader.
                mPageLoader.updateTime();

            } else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // 无网络时广告高度置为0
                boolean isConnect = NetUtils.isNetworkAvailable(context);
                ThemeManager.setAdHeight(isConnect ? mAdHeight : 0);
            }
        }
    };

    /**
     * Registration failures of the receiver are swallowed; EventBus registration and the
     * brightness observer follow, and unregister undoes all three in onDestroy.
     */
    private void register() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        try {
            registerReceiver(mReceiver, filter);
        } catch (Exception ignored) {

        }
        EventBus.getDefault().register(this);
        observeScreenLightness();
    }


    private void unregister() {
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception ignored) {

        }
        EventBus.getDefault().unregister(this);
        getContentResolver().unregisterContentObserver(mLightnessObserver);
    }

    /**
     * 获取广告数据
     */

    private void getAdBanner() {
        // 如果界面退出了，停止请求广告。
        if (!isFetchBannerAd) return;

        // Runs from the timer helper set up in the constructor. The height resets to px_150 before
        // each request, and the fetch is posted 100 ms later on the main thread into mAdContainer,
        // with this activity receiving the result callbacks.
        mAdHeight = getResources().getDimensionPixelSize(R.dimen.px_150);
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            Log.e("AdDebug", "阅读器下方banner调用广告");
            AdUtils.fetchAdUtil(AdBookReaderActivity.this, mAdContainer, null, mAdPositionId, 1, 0, AdBookReaderActivity.this);
        }, 100, TimeUnit.MILLISECONDS);

    }

    /**
     * Night paints both containers in the night colour and shows the tint layer; day hides the
     * tint and uses the saved theme 0 to 5, with 5 transparent; any other theme value leaves the
     * colours unchanged.
     */
    private void setAdBannerTheme() {
        if (null == mWrapAdContainer || null == mAdContainer) return;
        if (SettingManager.getInstance().isNight()) {
            mAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_night));
            mWrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_night));
            mAdBannerTrans.setBackgroundColor(getResources().getColor(R.color.ad_banner_trans));
            DisplayUtils.visible(mAdBannerTrans);
        } else {
            int curTheme = SettingManager.getInstance().getReadTheme();
            DisplayUtils.gone(mAdBannerTrans);
            switch (curTheme) {
                case 0:
                    mAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_white));
                    mWrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_white));
                    break;
                case 1:
                    mAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_yellow));
                    mWrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_yellow));
                    break;
                case 2:
                    mAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_green));
                    mWrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_green));
                    break;

                case 3:

                    mAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_leather));
                    mWrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_leather));
                    break;
                case 4:

                    mAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_gray));
                    mWrapAdContainer.setBackgroundColor(getResources().getColor(R.color.read_theme_gray));
                    break;
                case 5:
                    mAdContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
                    mWrapAdContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
                    break;
            }
        }
    }

    /**
     * Created lazily by processBetweenChaptersAd; volume keys, chapter buttons and chapter-bar
     * drags hide it.
     */
    AdBetweenChaptersLayout mAdBetweenChaptersLayout;

    /**
     * Adds the overlay to the root on first use, hidden, and refreshes it for the chapter, ad
     * position and night mode on every call.
     */
    private void processBetweenChaptersAd(int curChapterIndex) {
        if (null == mAdBetweenChaptersLayout) {

            mAdBetweenChaptersLayout = new AdBetweenChaptersLayout(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mRlBookReadRoot.addView(mAdBetweenChaptersLayout, layoutParams);
            DisplayUtils.gone(mAdBetweenChaptersLayout);
        }
        mAdBetweenChaptersLayout.refresh(mBookId, curChapterIndex, mAdPositionId, isNightMode);
    }

    /**
     * 广告加载失败或关闭时隐藏广告位
     */
    private void closeAdBanner() {


        // Runs only while the banner counts as shown: the page gets the whole screen height, the
        // ad height drops to 0, text is laid out again, and the mode reset lets the next loaded
        // banner resize the container.
        if (mLoadSuccShowAd) {
            mPageLoader.setVisibleHeight(mScreenHeight);
            mAdHeight = 0;

            ThemeManager.setAdHeight(mAdHeight);
            int readFontSize = SettingManager.getInstance().getReadFontSize();
            mPageLoader.setTextSize(readFontSize);

            mLoadSuccShowAd = false;
            mCurrentAdHeightMode = 0;
            DisplayUtils.gone(mWrapAdContainer, mAdBannerTrans);
        }
    }

    /**
     * Ignores calls within 1000 ms of the last accepted one; a call 400 ms after another is
     * dropped and only the first refreshes the ad.
     */
    private void acquireAd() {
        if (System.currentTimeMillis() - sClickTime < 1000) {
            return;
        }
        sClickTime = System.currentTimeMillis();
        Log.d("ReaderDebug", "acquireAd");

        processBetweenChaptersAd(mCurChapterIndex);
    }

    /**
     * Inflates the error stub on first use and reuses the layout later. Retry clears the display
     * gate and reloads the current chapter; a touch toggles the menus. The codes passed in are -1
     * and the offline status from showContent.
     */
    private void handleBookError(int errCode) {

        if (mErrorLayout == null) {
            ViewStub errStub = (ViewStub) findViewById(R.id.err_stub);
            if (errStub != null) {
                mErrorLayout = (BookReadErrorLayout) errStub.inflate().findViewById(R.id.err_handle_container);
            }
        }
        if (mErrorLayout != null) {
            mErrorLayout.setCallback(new BookReadErrorLayout.ReadErrCallback() {
                @Override
                public void onRetry() {
                    mStartRead = false;
                    readContentByNetOrLocal();
                }

                @Override
                public void onTouch() {
                    toggleReadBar(true);
                }

            });
            mErrorLayout.refreshByErrorCode(errCode);
        }
    }

    /**
     * Posted on exit so the shelf's recent list reflects this reading session.
     */
    private void refreshShelfData() {
        ShelfEvent event = new ShelfEvent(ShelfEvent.REFRESH_RECENT);
        EventBus.getDefault().post(event);
    }

    /**
     * Binds each view by id and registers this activity as click listener for the listed ids;
     * onClick dispatches on the same ids.
     */
    private void initView() {
        mAblTopMenu = (AppBarLayout) findViewById(R.id.read_abl_top_menu);
        mPvPage = (PageView) findViewById(R.id.read_pv_page);
        mRgPageMode = (RadioGroup) findViewById(R.id.read_setting_rg_page_mode);
        mVolumeSwitchContainer = (RadioGroup) findViewById(R.id.volume_switch_container);
        mVolumeOpen = (RadioButton) findViewById(R.id.volume_open);
        mVolumeClose = (RadioButton) findViewById(R.id.volume_close);
        mLlBottomMenu = (BookReadBottomLayout) findViewById(R.id.llBookReadBottom);
        mSeekbarLightness = (SeekBar) findViewById(R.id.seekbarLightness);
        mCbAutoBrightness = (CheckBox) findViewById(R.id.cbAutoBrightness);
        mCbEyeShield = (CheckBox) findViewById(R.id.eye_shield);
        mGvTheme = (GridView) findViewById(R.id.gvTheme);
        mRlReadAaSet = (LinearLayout) findViewById(R.id.llReaderSettings);
        mLvMark = (ListView) findViewById(R.id.lvMark);
        mRlReadMark = (LinearLayout) findViewById(R.id.rlReadMark);

        mReadProgressSet = findViewById(R.id.read_progress_set);
        mReadBrightnessSet = findViewById(R.id.read_brightness_set);
        mNightMode = (CheckBox) findViewById(R.id.night_mode);
        mReaderGuide = findViewById(R.id.reader_guide);

        mFontSizeResult = (TextView) findViewById(R.id.font_result);
        mRbSimulation = (RadioButton) findViewById(R.id.read_setting_rb_simulation);
        mRbCover = (RadioButton) findViewById(R.id.read_setting_rb_cover);
        mRbSlide = (RadioButton) findViewById(R.id.read_setting_rb_slide);
        mRbNone = (RadioButton) findViewById(R.id.read_setting_rb_none);

        mMoreEntry = findViewById(R.id.more_entry);

        mScreenOnAlways = (RadioGroup) findViewById(R.id.screen_on_always_container);
        mScreenOn3Min = (RadioButton) findViewById(R.id.min_3);
        mScreenOn5Min = (RadioButton) findViewById(R.id.min_5);
        mScreenOn10Min = (RadioButton) findViewById(R.id.min_10);
        mScreenOnOften = (RadioButton) findViewById(R.id.min_ofen);

        mEyeShieldLayout = findViewById(R.id.eye_shield_layout);
        mChapterSeekbar = (SeekBar) findViewById(R.id.chapter_progress_bar);
        mChapterProgressContainer = (LinearLayout) findViewById(R.id.chapter_progress_container);
        mChapterProgressName = (TextView) findViewById(R.id.chapter_progress_name);
        mChapterProgressPercent = (TextView) findViewById(R.id.chapter_progress_txt);
        mAdContainer = (FrameLayout) findViewById(R.id.adContainer);
        mWrapAdContainer = (FrameLayout) findViewById(R.id.wrap_ad_container);
        mAdBannerTrans = (View) findViewById(R.id.ad_banner_trans);
        mRlBookReadRoot = (FrameLayout) findViewById(R.id.root_reader_container);

        /**
         * 点击事件集合
         */
        DisplayUtils.setOnClickListener(this, this,
                R.id.tvFontsizeMinus,
                R.id.tvFontsizePlus,
                R.id.tvClear,
                R.id.tvAddMark,
                R.id.head_button,
                R.id.reader_guide,
                R.id.share,
                R.id.chapter_list_entry,
                R.id.more_entry,
                R.id.pre_chapter,
                R.id.next_chapter,
                R.id.brightness_minus,
                R.id.brightness_plus,
                R.id.download
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePayActionEvent(PayActionEvent event) {

    }

    /**
     * Holds the context only through a WeakReference and defines no message handling; it serves as
     * the callback handler for the brightness ContentObserver.
     */
    private static class SafeHandler extends Handler {
        private WeakReference<Context> reference;

        public SafeHandler(Context context) {
            reference = new WeakReference<>(context);
        }


    }


}
