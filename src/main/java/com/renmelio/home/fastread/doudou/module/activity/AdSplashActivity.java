/*
 * Launcher splash screen that walks through permission requests, startup service setup, an
 * optional splash ad and finally the jump to the main route. onCreate requests permissions, and
 * the permission result leads into startAppServices. That method initialises analytics and
 * services and either loads the ad or leaves progress to handleBindDeviceEvent. The ad SDK reports
 * back through the SplashAdListener callbacks, and a WeakHandler message covers the no-ad cases
 * with a delayed jump. The shared resumed flag works as a latch between ad-close callbacks and
 * onResume, so the splash ends only once the user is back on this screen.
 */
package com.renmelio.home.fastread.doudou.module.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hz.yl.b.mian.XMain;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.ad.AdUtils;
import com.renmelio.common.fastread.doudou.common.business.ad.SplashAdListener;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.TTAdManagerHolder;
import com.renmelio.common.fastread.doudou.common.business.ad.toutiao.WeakHandler;
import com.renmelio.common.fastread.doudou.common.business.event.BindDeviceEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMessageService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.hotfix.PatchUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.urlrouter.UrlRouter;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;
import com.renmelio.common.fastread.doudou.common.util.OSUtils;
import com.renmelio.common.fastread.doudou.common.util.PermissionHelper;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog;
import com.renmelio.home.fastread.doudou.R;
import com.renmelio.home.fastread.doudou.module.activity.update.VersionChecker;
import com.renmelio.home.fastread.doudou.module.activity.retrofit.HomePresenter;
import com.renmelio.home.fastread.doudou.module.activity.retrofit.JumpBean;
import com.ss.android.tea.common.applog.TeaAgent;
import com.ss.android.tea.common.applog.TeaConfigBuilder;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdSplashActivity extends Activity implements SplashAdListener, WeakHandler.IHandler {

    /**
     * Delay in milliseconds before jumping home when no ad will be shown (no network, no user id,
     * no ad config).
     */
    private static final long RETRY_DELAY = 2500L;
    private static final int MSG_JUMP_HOME = 1;
    public static int retryLimit = 9;
    /**
     * True while the activity is resumed, or armed by onADClosed or onJump while paused;
     * finishIfResumed and onResume read it to decide when to leave.
     */
    public boolean resumed = false;
    ImageView logoView;
    protected LoadingDialog loadingDialog;
    private ViewGroup adContainer;
    private TextView skipView;
    private ImageView splashHolder;
    /**
     * Timer handed over by the ad code through onFastADClosed; kept only so onDestroy can cancel
     * it.
     */
    private Timer adTimer;
    private boolean started = false;
    private PermissionHelper permissionHelper;


    /**
     * Delivers MSG_JUMP_HOME to handleMsg. It is nulled in onDestroy, so the null checks elsewhere
     * stop delayed jumps after destruction.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Ensures the bind-device event is handled only once.
     */
    boolean bindPending = true;

    private static void checkPatch() {
        PatchUtils.checkPatch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (getWindow() != null && getWindow().getDecorView() != null) {
            getWindow().getDecorView().setTag("splash_page");
        }

        super.onCreate(savedInstanceState);

        // Only run when this activity is the root of its task.
        if (!isTaskRoot()) {
            // Returning before setContentView means a launch over an existing task does no
            // inflation, registration or permission work.
            finish();
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.activity_start_layout, null);
        setContentView(view);
        logoView = view.findViewById(R.id.app_logo);

        adContainer = view.findViewById(R.id.splash_container);

        skipView = view.findViewById(R.id.skip_view);
        splashHolder = view.findViewById(R.id.splash_holder);

        // Registration is what lets handleBindDeviceEvent receive BindDeviceEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        setupLogo();

        // Startup continues from the permission callbacks, not from onCreate, so nothing below
        // depends on services being initialised yet.
        requestPermissions();

        skipView.setOnClickListener((View v) -> onSkipClicked(v));
        VersionChecker.getInstance().upgrading = false;
    }

    private void onSkipClicked(View v) {
        finishSplash();
    }

    /**
     * Picks between showing an ad and a delayed jump. There is no network, or no user id, or
     * ADConfigs.showAD for slot "1" returns null after refreshing the config; in each of these
     * cases MSG_JUMP_HOME fires after RETRY_DELAY. Otherwise AdUtils fetches the ad into
     * adContainer with this activity as listener.
     */
    private void loadSplashAd() {
        if (!NetUtils.isNetworkAvailable(this)) {
            scheduleJumpDelayed();
        } else {
            if (!TextUtils.isEmpty(UserUtils.getUserId())) {

                ADConfigs.updateAdConfig();
                if (ADConfigs.showAD(String.valueOf(1)) == null) {
                    scheduleJumpDelayed();
                } else {
                    AdUtils.fetchAdUtil(this, adContainer, skipView, 1, 0, 0, this);
                }
            } else {
                scheduleJumpDelayed();
            }
        }

        // Runs on every branch above. Any exception from the ad SDK's permission request is
        // printed and swallowed so the splash continues.
        try {
            TTAdManagerHolder.getInstance(this).requestPermissionIfNecessary(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initTeaAgent() {
        String packName = getPackageName();
        String processName = Utils.getProcessName(MainApplication.getAppContext(), android.os.Process.myPid());
        // Analytics is initialised only in the main process, whose name equals the package name;
        // other processes skip it entirely.
        if (packName.equals(processName)) {
            // Integer.parseInt throws NumberFormatException if the app id resource is not purely
            // numeric.
            TeaAgent.init(TeaConfigBuilder.create(MainApplication.getAppContext())
                    .setAid(Integer.parseInt(getString(R.string.toutiao_app_id)))
                    .setAppName(getString(R.string.toutiao_app_name))
                    .setChannel(UserUtils.getChannelId())
                    .createTeaConfig());
            TeaAgent.setDebug(false);

            String userId = UserUtils.getUserId();

            // The unique id is attached only for a logged-in user; an empty id leaves analytics
            // anonymous.
            if (!TextUtils.isEmpty(userId)) {
                TeaAgent.setUserUniqueID(userId);
            }
        }
    }

    private void scheduleJumpDelayed() {
        // Null after onDestroy, so a late call schedules nothing.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_JUMP_HOME, RETRY_DELAY);
        }
    }

    private void finishSplash() {
        jumpToHome();
    }

    private void jumpToHome() {
        // The main route is opened, and possibly the guide above it, before finish, so the task is
        // never left without an activity.
        openMainUrl(this);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }

    public void openMainUrl(Context context) {
        Map<String, String> map = new HashMap<>();
        // The base jump URL and the main path strings are concatenated, then passed through
        // Utils.linkUrl with an empty parameter map.
        String url = context.getString(R.string.base_jump_url) + context.getString(R.string.main);
        UrlRouter.from(context).jump(Utils.linkUrl(url, map));
        showGuideIfNeeded();
    }

    public void showGuideIfNeeded() {
        // The key includes the version code, for example "version_guide42" for version 42.
        // GuidePageActivity stores "1" under that key, so the guide shows once per new version
        // code, and any value other than "1" (default "0") shows it.
        if (!TextUtils.equals("1", StorageUtils.getPreference(MainApplication.getAppContext(), "config", "version_guide" + Utils.getVersionCode(MainApplication.getAppContext()), "0"))) {
            //应用新版本首次启动，展示引导页
            ARouterUtils.toActivity("/home/guide_page");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause always clears the flag, so this is true here only if onADClosed or onJump armed
        // it while paused. The splash then ends as soon as the user returns, for example from an
        // ad landing page.
        if (resumed) {
            finishIfResumed();
        }
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // View references are dropped so the ad code cannot keep touching them after destruction.
        adContainer = null;
        skipView = null;
        if (adTimer != null) {
            adTimer.cancel();
        }
        if (handler != null) {
            // Passing null removes every pending message, so a queued MSG_JUMP_HOME cannot start
            // the main route after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onBackAd(Object o) {

    }

    /**
     * Leaving out the super call keeps the splash open. It ends only through finishSplash,
     * handleJumpBean or the permission-denial dialog.
     */
    @Override
    public void onBackPressed() {
        // Do not handle the back key.
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Seconds are rounded, so 4600 ms shows as 5.
        skipView.setText(String.format(getString(R.string.ad_click_to_skip), Math.round(millisUntilFinished / 1000f)));
        if (lastTickMillis == 0) {
            lastTickMillis = millisUntilFinished;
        } else {
            // Example: first tick 5000, later tick 4100 gives 900 > 800, so skip becomes tappable.
            // A later tick at 4300 (700) would not yet enable it.
            if (lastTickMillis - millisUntilFinished > 800) {
                skipView.setEnabled(true);
            }
        }
    }

    @Override
    public void isShowSkipView(boolean isShow) {

    }

    @Override
    public void onFastADClosed(Timer timer) {
        // Stored so onDestroy can cancel it.
        adTimer = timer;
    }

    @Override
    public void onAdLoadSucceeded(View adView) {
        // INVISIBLE hides the placeholder but keeps its layout space, unlike the GONE used in
        // onSplashHolder.
        splashHolder.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onSplashHolder(boolean isShow) {
        if (isShow) {
            splashHolder.setVisibility(View.VISIBLE);
        } else {
            splashHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdLoadFailed() {
        // Failure leaves at once, without the RETRY_DELAY used when no ad is requested.
        finishSplash();
    }

    @Override
    public void onADClosed() {
        // If the user is away on the ad's page, this only arms resumed, and the next onResume
        // finishes the splash.
        finishIfResumed();
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onJump(boolean isShow) {
        // The flag is written 500 ms later on the main thread. onJump(true) while paused therefore
        // makes the next onResume finish the splash.
        AndroidSchedulers.mainThread().scheduleDirect(() -> setResumed(isShow), 500, TimeUnit.MILLISECONDS);
    }

    private void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    // First countdown value seen; the skip view is enabled once the countdown has advanced past it.
    private long lastTickMillis = 0;

    /**
     * A two-step latch: the first call while not resumed only sets the flag, and the next call or
     * an onResume that sees it leaves the splash.
     */
    private void finishIfResumed() {
        if (resumed) {
            finishSplash();
        } else {
            resumed = true;
        }
    }

    private void setupLogo() {
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoView.setImageResource(R.mipmap.ic_splash_logo);
    }

    /**
     * Reached only on devices below Android M, where no runtime permission dialog is shown.
     */
    private void continueStartup() {
        startAppServices(!TextUtils.isEmpty(UserUtils.getUserId()));
    }

    /**
     * @param refreshIfResumed true if a user id exists; the splash ad is then loaded.
     */
    private void startAppServices(boolean refreshIfResumed) {
        // Notch size is measured first so later screens can read it from MMKV.
        fitNotch();
        MMKVDefaultManager.getInstance().shouldShowRecentlyRead.setValue(true);
        // The router may return null for ConfigService, so each use is guarded.
        if (ARouter.getInstance().navigation(ConfigService.class) != null) {
            ARouter.getInstance().navigation(ConfigService.class).registerIdByDevice();
        }

        initTeaAgent();

        XMain.getInstance().setAppKey(MainApplication.getAppContext().getApplicationContext(), getString(R.string.ad_luomi_app_key));

        // The ad loads now when a user id exists or ConfigService is missing. Otherwise loading is
        // left to handleBindDeviceEvent.
        if (refreshIfResumed || ARouter.getInstance().navigation(ConfigService.class) == null) {
            loadSplashAd();
        }

        // The patch check is deferred 3 s on the main thread, keeping it off the startup path.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            checkPatch();
        }, 3, TimeUnit.SECONDS);

        if (ARouter.getInstance().navigation(IMessageService.class) != null) {
            ARouter.getInstance().navigation(IMessageService.class).initConfig();
        }

    }

    private void requestPermissions() {
        // Check for the version of the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            continueStartup();
            return;
        }
        /*
         * 设置相应权限的对话框,
         */
        AdPresenter.pvuvStaticsByString("qdsqtc_need_user");
        // Three models are handed to PermissionHelper: phone state, external storage write and
        // fine location. Each carries a display name, a rationale shown to the user and its own
        // request code.
        PermissionHelper.PermissionModel phoneInfo = new PermissionHelper.PermissionModel("电话", Manifest.permission.READ_PHONE_STATE, "我们需要读取手机信息的权限来标识您的身份", 18);
        PermissionHelper.PermissionModel storage = new PermissionHelper.PermissionModel("存储空间", Manifest.permission.WRITE_EXTERNAL_STORAGE, "我们需要您允许我们读写你的存储卡，以方便我们临时保存一些数据", 19);
        PermissionHelper.PermissionModel location = new PermissionHelper.PermissionModel("定位", Manifest.permission.ACCESS_FINE_LOCATION, "允许获取手机的定位权限，才可以正常的打开应用", 20);

        permissionHelper = new PermissionHelper(this);
        permissionHelper.setPermissionModels(new PermissionHelper.PermissionModel[]{phoneInfo, storage, location});

        permissionHelper.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {

            @Override
            public void onAfterApplyAllPermission() {
                // Extra MIUI check: if OSUtils reports phone-state access not authorized, a dialog
                // offers the settings page or exit. The return skips startAppServices.
                if (OSUtils.isMIUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (!OSUtils.isMIUReadPhoneStateAuthorized(AdSplashActivity.this)) {
                        new AlertDialog.Builder(AdSplashActivity.this)
                                .setMessage("打开应用程序需要电话、定位和存储空间权限，方便标识身份和存储用戶数据，请进入设置页面授予权限。")
                                .setPositiveButton("确定", (dialog, which) -> openAppSettings(dialog, which))
                                .setNegativeButton("取消", (dialog, which) -> exitOnDenied(dialog, which))
                                .show();
                        return;
                    }
                }
                AdPresenter.pvuvStaticsByString("qdsqtc_enter_user");
                // Same call as continueStartup, reached once PermissionHelper reports all
                // permissions applied.
                startAppServices(!TextUtils.isEmpty(UserUtils.getUserId()));

            }

            @Override
            public void onApplyOnPermission(int count) {

            }

            private void openAppSettings(DialogInterface dialog, int which) {
                // Opens this app's details page in system settings, addressed by a package: URI.
                // The result comes back through onActivityResult to permissionHelper.
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                try {
                    startActivityForResult(localIntent, 0);
                } catch (ActivityNotFoundException e) {
                    // With no settings activity to handle the intent, the splash closes rather
                    // than waiting.
                    finish();
                }
            }

            private void exitOnDenied(DialogInterface dialog, int which) {
                finish();
            }
        });

        // Starts the request flow; results arrive through the two overrides below.
        permissionHelper.applyPermissions();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper only learns the outcome through this forwarding.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleMsg(Message message) {
        // Only MSG_JUMP_HOME, posted by scheduleJumpDelayed, does anything.
        switch (message.what) {
            case MSG_JUMP_HOME:
                finishSplash();
                break;
            default:
                break;
        }
    }

    private void fitNotch() {
        NotchFit.fit(this, NotchScreenType.CUSTOM, new OnNotchCallBack() {
            @Override
            public void onNotchReady(NotchProperty notchProperty) {
                // The notch height, or 0 when there is no notch, is stored for other screens to
                // read.
                if (notchProperty.isNotchEnable()) {
                    MMKVDefaultManager.getInstance().setNotchHeight(notchProperty.getNotchHeight());
                } else {
                    MMKVDefaultManager.getInstance().setNotchHeight(0);
                }
            }
        });
    }

    public void showLoading(String msg) {
        // Created lazily once, so the msg of later calls is ignored while the same dialog is
        // reused.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, msg);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindDeviceEvent(BindDeviceEvent event) {
        if (!bindPending)
            return;

        bindPending = false;

        // With a jump config already stored from an earlier launch, the network request is skipped
        // and the ad flow runs.
        if (isJumpConfigured()) {
            loadSplashAd();
        } else {
            showLoading("");
            HomePresenter presenter = new HomePresenter(null);
            presenter.getReaderInfoConfig(new INetCommCallback<JumpBean>() {
                @Override
                public void onResponse(JumpBean jumpBean) {
                    handleJumpBean(jumpBean);
                }

                public void handleJumpBean(JumpBean jumpBean) {
                    dismissLoading();
                    // No bean or an empty url falls back to the normal ad flow.
                    if (jumpBean == null || TextUtils.isEmpty(jumpBean.url)) {
                        loadSplashAd();
                    } else {
                        ADConfigs.updateAdConfig();
                        Map<String, String> map = new HashMap<>();
                        String url = getString(R.string.base_jump_url) + getString(R.string.main);
                        // Main is opened first and jumpBean.url on top of it, so the configured
                        // page is what the user sees and main lies beneath.
                        UrlRouter.from(AdSplashActivity.this).jump(Utils.linkUrl(url, map));
                        UrlRouter.from(AdSplashActivity.this).jump(jumpBean.url);
                        showGuideIfNeeded();
                        // Stored true so later launches skip this request and go to the ad flow.
                        AdSplashActivity.this.setJumpConfigured(true);
                        finish();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A failed request also falls back to the ad flow after closing the loading
                    // dialog.
                    dismissLoading();
                    loadSplashAd();
                }
            });
        }
    }

    private boolean isJumpConfigured() {
        // Defaults to false, so a fresh install always makes the request once.
        return StorageUtils.getPreference(this, "config", "jump_config_info", false);
    }

    private void setJumpConfigured(boolean sc) {
        StorageUtils.setPreference(this, "config", "jump_config_info", sc);
    }
}
