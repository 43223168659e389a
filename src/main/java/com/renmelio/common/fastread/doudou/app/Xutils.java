/*
 * Application subclass that starts the app's SDKs and shares the application Context through
 * static fields. onCreate hands itself to init, which does nothing unless Utils.isCurApp accepts
 * the application. Otherwise init stores the Context, then sets up swipe-back, the lifecycle
 * listener, push, crash reporting, leak detection, MMKV, ARouter, night mode and an RxJava error
 * handler, in that order. Ad SDKs start later, on demand, through initAd and init360ChargeSDK;
 * both read the stored Context, so init or setContext must have run first. getServerConfig parses
 * a properties asset into a static map on its first call.
 */
package com.renmelio.common.fastread.doudou.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;
import cn.jpush.android.api.JPushInterface;

import com.ak.android.charge.ChargeAd;
import com.ak.torch.shell.TorchAd;
import com.alibaba.android.arouter.launcher.ARouter;
import com.getkeepsafe.relinker.ReLinker;
import com.inmobi.sdk.InMobiSdk;
import com.renmelio.common.fastread.doudou.BuildConfig;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.constants.Constants;
import com.renmelio.common.fastread.doudou.common.business.ad.LifecycleHelper;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.CrashHandler;
import com.renmelio.common.fastread.doudou.common.util.LocationUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.zh.swipebacklib.SlideFinishManager;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Xutils extends MultiDexApplication {

    public static Context sContext;
    /**
     * Per-process guards that let initAd initialize each ad SDK at most once; nothing resets them.
     */
    private static boolean isInitInMobi;
    private static boolean isInit360;
    /**
     * Set after the first load attempt whether it succeeded or not, so getServerConfig never reads
     * the asset a second time.
     */
    private static boolean sInitConfig;
    private static Map<String, String> sConfig;

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreate() {
        super.onCreate();
        init(this);
    }


    /*
     * 初始化广告sdk（5：360信息流，6：InMobi）
     * */
    public static void initAd(int type) {
        // Only types 5 and 6 are handled; any other value falls through and does nothing.
        switch (type) {
            case 5:
                if (!isInit360) {
                    TorchAd.initSdk(getContext().getApplicationContext(), false, false);
                    isInit360 = true;
                }
                break;
            case 6:
                if (!isInitInMobi) {
                    InMobiSdk.init(getContext().getApplicationContext(), sContext.getString(R.string.ad_inmobi_account_id));
                    // Only a stored sex equal to Constants.TYPE_MALE ("1") maps to MALE; "2", "0"
                    // or any other value is reported as FEMALE.
                    if (MMKVUserManager.getInstance().getLoginSex().equals(Constants.TYPE_MALE)) {
                        InMobiSdk.setGender(InMobiSdk.Gender.MALE);
                    } else {
                        InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
                    }
                    Location location = LocationUtils.getLocation(getContext().getApplicationContext());
                    // The location is optional: when LocationUtils returns null, InMobi is
                    // initialized without one.
                    if (location != null) {
                        Log.i("Location", "Latitude:  " + location.getLatitude() + "Longitude: " +
                                location.getLongitude());
                        InMobiSdk.setLocation(location);
                    }
                    isInitInMobi = true;
                }
                break;
        }
    }

    /*
     * 初始化360 ChargeAd sdk
     * */
    public static void init360ChargeSDK(String appKey) {
        // Unlike initAd there is no guard here, so every call initializes ChargeAd again with the
        // given key.
        ChargeAd.initSdk(getContext().getApplicationContext(), appKey, false, false);
    }


    /**
     * 初始化极光推送sdk
     */
    private static void jpushInit(Application context) {
        Log.e("test", "start");
        // Debug logging follows BuildConfig.DEBUG, which is false in this build, and the
        // registration id returned on the next line is not kept.
        JPushInterface.setDebugMode(BuildConfig.DEBUG);
        JPushInterface.init(context);
        JPushInterface.getRegistrationID(context);
    }

    /**
     * 初始化bugly sdk
     */
    private static void crashHandlerInit(Application context) {
        // The app's CrashHandler is installed before Bugly's crash report is initialized.
        CrashHandler.getInstance().init(context);
        CrashReport.initCrashReport(context, context.getString(R.string.bugly_app_id), BuildConfig.DEBUG);
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GlideImageLoader.trimMemory(this, level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideImageLoader.clearMemory(this);
    }

    public static void init(Application application) {
        // Returns before sContext is set, so in a rejected process getContext stays null and
        // getServerConfig answers "".
        if (!Utils.isCurApp(application)) {
            return;
        }
        sContext = application;
        BGASwipeBackHelper.init(application, null);
        //初始化滚动返回需要
        SlideFinishManager.getInstance().init(application);
        application.registerActivityLifecycleCallbacks(new LifecycleHandler(new LifecycleHelper()));
        jpushInit(application);
        crashHandlerInit(application);
        if (!LeakCanary.isInAnalyzerProcess(application)) {
            LeakCanary.install(application);
        }
        //初始化MMKV
        initMMKV(application);
        initARouter(application);
        // Runs after initMMKV and applies the night mode that MMKVDefaultManager reports.
        AppCompatDelegate.setDefaultNightMode(MMKVDefaultManager.getInstance().getDayNightMode().getValue());
        // With a handler installed, errors RxJava cannot deliver are only logged instead of going
        // to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(throwable -> {
            Log.e("rxjava error handler", throwable.getMessage(), throwable);
        });
    }

    private static void initARouter(Application application) {
        ARouter.init(application);
    }

    public static void setContext(Application context) {
        sContext = context;
    }

    /**
     * A non-empty map answers directly, so an absent key yields null rather than "". Each line is
     * split on '=' and only the first two parts count: "a=b=c" stores a→b, while "a=" or a line
     * without '=' is skipped, and a repeated key keeps its last value. If the asset cannot be
     * opened, sConfig stays null and this and later calls return "". If it parses to no entries,
     * the first call returns null and later calls return "".
     */
    public static synchronized String getServerConfig(String key) {
        if (sContext == null) {
            return "";
        }
        if (sConfig != null && sConfig.size() > 0) {
            return sConfig.get(key);
        } else {
            if (sInitConfig) {
                return "";
            }
        }

        InputStream is = null;
        try {
            is = sContext.getAssets().open("config.properties");
            // With no charset given, InputStreamReader decodes with the platform default charset.
            InputStreamReader inputReader = new InputStreamReader(is);
            BufferedReader bufReader = new BufferedReader(inputReader);
            sConfig = new HashMap<String, String>();
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                String[] cfg = line.split("=");
                if (cfg != null && cfg.length > 1) {
                    sConfig.put(cfg[0], cfg[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sInitConfig = true;
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (sConfig != null) {

            return sConfig.get(key);
        }
        return "";

    }

    /**
     * @param appContext 此处必须是 Application Context
     */
    private static void initMMKV(Context appContext) {
        // MMKV data lives under <cache dir>/mmkv, falling back to the system root directory when
        // getCacheDir returns null.
        File dir = appContext.getCacheDir();
        if (dir == null) {
            dir = Environment.getRootDirectory();
        }

        // On API 19 and lower, a native library load that throws UnsatisfiedLinkError is retried
        // once with ReLinker as the library loader.
        if (Build.VERSION.SDK_INT <= 19) {
            try {
                MMKV.initialize(dir + "/mmkv");
            } catch (UnsatisfiedLinkError e) {
                com.tencent.mmkv.MMKV.initialize(dir + "/mmkv", libName -> ReLinker.loadLibrary(appContext, libName));
            }
        } else {
            MMKV.initialize(dir + "/mmkv");
        }
    }

    private static void initBlockCanary(Application application) {
    }
}
