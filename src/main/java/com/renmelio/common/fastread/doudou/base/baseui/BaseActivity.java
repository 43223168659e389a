/*
 * Wraps subclass pages in a shared layout with a title bar, a title placeholder and a content
 * frame, and sends setContentView into that frame so subclasses only supply their body. onCreate
 * runs onBeforeSetContentView, inflates the base layout, reads the book source extra, then calls
 * initView, which finds the frame views and sets up the immersive status bar. It then watches the
 * stored day/night mode and a recreate signal, and rebuilds the page when either one calls for it.
 * findViewById results are cached in mCommonViews. onDestroy emits ACTION_DESTORY on
 * lifeCyclerSubject, clears Glide memory and the view cache, and dismisses the loading dialog.
 */
package com.renmelio.common.fastread.doudou.base.baseui;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.common.fastread.doudou.common.view.TitlebarView;

public class BaseActivity extends SwipeBackActivity {
  
    /**
     * Mode the page was built with; later LiveData values are compared against it to decide
     * whether to recreate.
     */
    public int dayNightMode = AppCompatDelegate.MODE_NIGHT_NO;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the base layout is set: it forces portrait, may clear the window
        // background and creates mCommonViews, which findViewById needs.
        onBeforeSetContentView();
        // Calls the superclass version directly, because the overridden setContentView puts
        // layouts into mContent, which does not exist until this layout is inflated.
        super.setContentView(R.layout.activity_base_layout);
       
        mBookSource= getIntent().getStringExtra("book_source");
        mBookSource=TextUtils.isEmpty(mBookSource)?"0":mBookSource;//未传入时默认给0

        
        // getValue() is unboxed into an int, so the LiveData must already hold a value here or
        // this throws NullPointerException.
        dayNightMode = MMKVDefaultManager.getInstance().getDayNightMode().getValue();
        // initView looks up views from the base layout, so it has to come after the base layout is
        // inflated.
        initView();
        setActivityTag();

        overridePendingTransition(R.anim.activity_slide_up, android.R.anim.fade_out);//:设置activity切换动画

        //切换夜间模式和日间模式监听
        MMKVDefaultManager.getInstance().getDayNightMode().observe(this, mode -> {
            if (null == mode) {
                return;
            }
            // LiveData hands the current value to a new observer, and this comparison skips that
            // first delivery when it matches the starting mode. For example, a page built with
            // MODE_NIGHT_NO that later receives MODE_NIGHT_YES sets the new default night mode and
            // recreates itself.
            if (dayNightMode != mode) {
                dayNightMode = mode;
                AppCompatDelegate.setDefaultNightMode(dayNightMode);
                recreate();
            }
        });
        // Copied into a final local so the recreate lambda uses the mode the page was created
        // with.
        final int nightMode = dayNightMode;
        AssetManager assets = getResources().getAssets();//记录当前的AssetManager,用于判断资源是否已变化
        //夜间模式下资源变化时重建页面
        MMKVDefaultManager.getInstance().recreate.observe(this, recreate -> {
            // Rebuilds only when the page was created in night mode and Resources now return a
            // different AssetManager from the one captured above; in day mode the signal is
            // ignored.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES && assets != getResources().getAssets()) {
                recreate();
            }
        });
    }
    protected FrameLayout mContent;
    protected TitlebarView mTitle;
    protected View mRoot;
    protected View mTitlePlaceHolder;
    private SparseArray<View> mCommonViews;//:缓存已查找过的控件


    private void initView() {
        mCommonViews = new SparseArray<>();
        mTitle = findViewById(R.id.title);
        mContent = findViewById(R.id.content);
        mTitlePlaceHolder = findViewById(R.id.title_place_holder);
        mRoot = findViewById(R.id.root);
        // Must come after mTitle is found, because initStatusbar changes its layout params, and
        // before the block below, which uses the mImmersionBar created there.
        initStatusbar();
        //设置statusar的字体颜色
        try {
            // Day mode uses dark status-bar icons and night mode uses light ones; any library
            // exception is swallowed so the page still opens.
            if (ImmersionBar.isSupportStatusBarDarkFont()) {
                if (dayNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                    mImmersionBar.statusBarDarkFont(false).init();
                } else {
                    mImmersionBar.statusBarDarkFont(true).init();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Subclasses may override this. The base version pushes the title bar below the status bar,
     * and the cast requires mTitle to have LinearLayout params.
     */
    protected void initStatusbar() {
        try {
            // 初始化状态栏
            mImmersionBar = ImmersionBar.with(this);

            mImmersionBar.keyboardEnable(true);// 解决软键盘与底部输入框冲突问题
            mImmersionBar.init();

        } catch (Exception e) {
            e.printStackTrace();

        }
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParmas = (LinearLayout.LayoutParams) mTitle.getLayoutParams();
        // For example, a 24-pixel status bar gives the title a 24-pixel top margin, so the title
        // is not drawn under the bar.
        layoutParmas.topMargin = statusBarHeight;
        mTitle.setLayoutParams(layoutParmas);


    }

    protected ImmersionBar mImmersionBar;


    @Override
    public void setTitle(CharSequence title) {
        mTitle.setTitle(title);
    }

    public void setSubTitle(CharSequence title) {
        mTitle.setSubTitle(title);
    }

    public void setLeftTitle(CharSequence title) {
        mTitle.setLeftText(title);
    }

    public void hideTitlebar() {
        // Hides only the title bar and leaves the placeholder as it is, unlike goneTitlebar().
        mTitle.setVisibility(View.GONE);
    }

    public void goneTitlebar() {
        goneTitlebar(true);
    }

    public void goneTitlebar(boolean gonePlaceHolder) {

        DisplayUtils.gone(mTitle);
        // Passing false keeps the placeholder visible while the title bar is removed; the
        // no-argument form removes both.
        mTitlePlaceHolder.setVisibility(gonePlaceHolder ? View.GONE : View.VISIBLE);
    }

    public void goneTitlePlaceHolder() {

        DisplayUtils.gone(mTitlePlaceHolder);
    }

    public void goneTitleback() {
        DisplayUtils.gone(mTitle.getBack());
    }

    protected void onBeforeSetContentView() {
        mCommonViews = new SparseArray<>();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        if (isNeedRemoveWindowBackground()) {
            getWindow().setBackgroundDrawable(null);
        }
    }

    protected boolean isNeedRemoveWindowBackground() {
        // Subclasses return false to keep the theme's window background.
        return true;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Every content variant empties mContent first, so a second call replaces the previous
        // body instead of stacking on top of it.
        mContent.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, mContent, true);
    }

    protected void setActivityTag() {
        if (null != getWindow() && null != getWindow().getDecorView()) {
            // The decor view gets getSpecifyTag(), which is empty unless a subclass overrides it.
            getWindow().getDecorView().setTag(getSpecifyTag());
        }
    }

    @Override
    public void setContentView(View view) {
        mContent.removeAllViews();
        // A view added without params fills the content frame in both directions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContent.addView(view, params);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContent.removeAllViews();
        mContent.addView(view, params);
    }

    LoadingDialog loadingDialog;
    private String loadingText;
    public String mBookSource;
    /**
     * Cleared on every onResume.
     */
    protected boolean mHasSaveInstanceState;

    public TitlebarView getTitlebarView() {
        return mTitle;
    }

    public FrameLayout getContent() {
        return mContent;
    }

    public int getContentId() {
        // Container used by showFragment; subclasses can override it to place fragments elsewhere.
        return R.id.content;
    }

    public void showFragment(Fragment fragment, String tag) {
        if (fragment == null) {
            return;
        }

        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            //将原有的 Fragment remove 后在 add 进来 所以 oncreateview 又回被调用
            ft.replace(getContentId(), fragment, tag);
            // Allows the commit even after state has been saved, at the risk that the change is
            // lost on restore; any exception is printed and ignored.
            ft.commitAllowingStateLoss();
        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }

    public void addRightView(View v, ViewGroup.LayoutParams params) {
        View view = mTitle.getRightContainer();
        // The right container is cast to ViewGroup, so this only works if it is one.
        ViewGroup viewGroup = (ViewGroup) view;
        viewGroup.addView(v, params);
    }

    public void setContentBgColor(int color) {
        mContent.setBackgroundColor(color);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 在OnTrimMemory 里面适当的时候 trimMemory
        GlideImageLoader.trimMemory(this, level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideImageLoader.clearMemory(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHasSaveInstanceState = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the page leaves the foreground.
        Utils.hideSoftKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mImmersionBar) {
            try {
                mImmersionBar.destroy();
            } catch (Exception e) {
            }
        }
        // Emits the destroy action so any stream built with takeUntil on this subject stops
        // delivering to the finished page.
        lifeCyclerSubject.onNext(ACTION_DESTORY);
        GlideImageLoader.clearMemory(this);
        // The cache holds strong references to views, and clearing it releases them along with the
        // page.
        mCommonViews.clear();
        dismissLoading();
    }

    public void showLoading(String text) {
        // The dialog is built again when the text differs from the one it was built with.
        if (null == loadingDialog || !TextUtils.equals(loadingText, text)) {
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(this, text);
            loadingText = text;
        }
        // A repeat call with the same text reuses the dialog and skips show() if it is already up.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    // 缓存查找过的控件,避免重复查找
    @Override
    public <T extends View> T findViewById(int id) {
        // A null result is stored too, but a stored null reads as a miss, so missing ids are
        // searched again on every call. A found view stays cached for the page's life, and the
        // unchecked cast fails at the caller if the requested type does not match.
        View view = mCommonViews.get(id);
        if (null == view) {
            view = super.findViewById(id);
            mCommonViews.put(id, view);
        }
        return (T) view;
    }

    public boolean isUserLogin() {
        return MMKVUserManager.getInstance().isUserLogin();
    }


    protected void parseVipJpushChannel() {

    }

    
    protected void parseVipJpush(NotifyBean jpushData) {

    }

    protected LiveData<Integer> getDayNightMode() {
        return MMKVDefaultManager.getInstance().getDayNightMode();
    }
    protected void setDayNightMask(boolean fillText) {
        View mask = findViewById(R.id.day_night_mask);
        // fillText false always hides the mask, and true shows it only in night mode. The root and
        // placeholder backgrounds take the day/night color in both cases.
        mask.setVisibility(!fillText ? View.INVISIBLE : dayNightMode == AppCompatDelegate.MODE_NIGHT_YES ? View.VISIBLE : View.INVISIBLE);
        int color = getResources().getColor(R.color.day_night_bg_color);
        mRoot.setBackgroundColor(color);
        mTitlePlaceHolder.setBackgroundColor(color);
    }

    @Override
    public void finish() {
        // Dismisses the dialog first, then sets the exit animation, which takes effect only when
        // set after super.finish().
        dismissLoading();
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.activity_swipe_down);
    }

    /**
     * 页面特定tag,设置到DecorView上用于区分页面
     */
    protected String getSpecifyTag() {
        return "";
    }
    public Activity getActivity()
    {
        return this;
    }

    @Override
    protected int getDirectionMode() {
        return 4;
    }
}
