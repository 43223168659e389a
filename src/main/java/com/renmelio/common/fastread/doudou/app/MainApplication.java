/*
 * Application entry point. It initializes the app's libraries once, through initApp, and keeps a
 * static, lazily loaded key-value config. initApp stops early when Utils.isCurApp is false, so
 * appContext can stay null. Otherwise it runs these steps in order: swipe-back, activity stack,
 * lifecycle callbacks, analytics, crash reporting, LeakCanary, MMKV, ARouter, night mode and
 * RxJava's global handlers. MMKV must be initialized before the night mode is read through
 * MMKVDefaultManager. getConfig fills the config from assets/config.properties, with a stored
 * MAIN_HOST override, and putConfig changes single entries.
 */
package com.renmelio.common.fastread.doudou.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.getkeepsafe.relinker.ReLinker;
import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.ad.LifecycleHelper;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;
import com.renmelio.common.fastread.doudou.common.util.CrashHandler;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.zh.swipebacklib.ActivityStack;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MainApplication extends MultiDexApplication {
    /**
     * Set only in initApp after the process check passes. While it is null, getConfig returns an
     * empty string.
     */
    public static Context appContext;
    private static boolean ready = false;
    private static boolean initialized = false;

    /**
     * Null until the first load in getConfig. A map that stays empty after loading is not reread,
     * because configLoadDone is then true.
     */
    private static Map<String, String> configMap;
    private static boolean configLoadDone = false;


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate() {
        super.onCreate();
        initApp(this);
    }

    private static void initAnalytics(Application application) {
        // Automatic activity tracking is turned off; AppActivityLifecycleCallbacks reports page
        // start and end by activity class name instead.
        MobclickAgent.openActivityDurationTrack(false);
        String appKey = application.getResources().getString(R.string.umeng_app_key);
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(application, appKey, UserUtils.getOriginChannelId());
        MobclickAgent.startWithConfigure(config);
        Log.e("test", "key:" + appKey + " Origin:" + UserUtils.getOriginChannelId());
    }

    private static void initCrashReport(Application application) {
        CrashHandler.getInstance().init(application);
        CrashReport.initCrashReport(application, application.getString(R.string.bugly_app_id), false);
    }

    public static Context getAppContext() {
        return appContext;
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

    public static void initApp(Application application) {

        // When this check fails, nothing below runs, so appContext and every library stay
        // uninitialized.
        if (!Utils.isCurApp(application)) {
            return;
        }
        appContext = application;
        Xutils.setContext(application);
        // 初始化滑动返回
        BGASwipeBackHelper.init(application, null);
        // 注册activity管理类
        ActivityStack.getInstance().register(application);
        // activity生命周期
        application.registerActivityLifecycleCallbacks(new AppActivityLifecycleCallbacks(new LifecycleHelper()));
        //初始化第三方配置
        initAnalytics(application);
        initCrashReport(application);
        //内存泄漏检测
        if (!LeakCanary.isInAnalyzerProcess(application)) {
            LeakCanary.install(application);
        }

        // Must precede the night-mode read, which gets its value through MMKVDefaultManager.
        initMmkv(application);
        //初始化路由
        initArouter(application);
        initPlaceholder(application);
        //暗黑模式
        AppCompatDelegate.setDefaultNightMode((Integer) MMKVDefaultManager.getInstance().getDayNightMode().getValue());

        // global error handler
        RxJavaPlugins.setErrorHandler(MainApplication::logRxError);
        // global error handler
        RxJavaPlugins.setScheduleHandler(MainApplication::wrapScheduledTask);
    }


    private static void logRxError(Throwable throwable) throws Exception {
        Log.e("rxjava error handler", throwable.getMessage(), throwable);
    }

    private static Runnable wrapScheduledTask(final Runnable runnable) throws Exception {
        // Every task handed to an RxJava scheduler is wrapped, so an exception thrown by the task
        // is logged by runSafely instead of propagating.
        return () -> runSafely(runnable);
    }

    private static void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            Log.e("rxjava error Schedule", e.getMessage(), e);
        }
    }


    private static void initArouter(final Application application) {
        ARouter.init(application);
    }

    private static void initMmkv(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            // Fallback when the cache directory is unavailable; the store then lives under the
            // system root directory plus "/mmkv".
            cacheDir = Environment.getRootDirectory();
        }
        String mmkvRootDir = cacheDir + "/mmkv";
        try {
            MMKV.initialize(mmkvRootDir);
        } catch (UnsatisfiedLinkError e) {
            // When MMKV's own native library loading fails, it is retried through ReLinker.
            MMKV.initialize(mmkvRootDir, libName -> loadMmkvLibrary(context, libName));
        }
    }

    private static void loadMmkvLibrary(Context context, String libName) {
        ReLinker.loadLibrary(context, libName);
    }

    public static synchronized String getConfig(String key) {
        if (appContext == null) {
            return "";
        }
        // A loaded, non-empty map answers directly; a missing key yields null here, not an empty
        // string.
        if (configMap != null && configMap.size() > 0) {
            return configMap.get(key);
        }
        if (configLoadDone) {
            return "";
        }
        String hostValue = null;
        if (TextUtils.equals("MAIN_HOST", key)) {
            if (configMap != null) {
                return configMap.get(key);
            }
            // The domain stored by MyReceiver takes priority over the file's MAIN_HOST, but only
            // on this first load.
            String value = StorageUtils.getPreference(getAppContext(), "domain_config", "domain", "");
            if (!TextUtils.isEmpty(value)) {
                hostValue = value;
            }
        }
        InputStream in = null;

        try {
            AssetManager assetManager = appContext.getAssets();
            in = assetManager.open("config.properties");
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            configMap = new HashMap<>();
            while ((line = bufferedReader.readLine()) != null) {
                // The limit of 2 keeps any later '=' in the value; for example "a=b=c" stores key
                // "a" with value "b=c". Lines without '=' are skipped.
                String item[] = line.split("=", 2);
                if (item != null && item.length > 1) {
                    configMap.put(item[0], item[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Set even when reading fails, so a missing or broken asset is not retried on later
            // calls.
            configLoadDone = true;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (hostValue != null) {
            if (configMap == null) {
                configMap = new HashMap<>();
            }
            // The stored override replaces the file's entry. For example, with the preference set
            // to "x" and MAIN_HOST=y in the file, later calls also return "x".
            configMap.put(key, hostValue);
            return hostValue;
        }
        if (configMap != null) {
            return configMap.get(key);
        } else {
            return "";
        }
    }

    /**
     * When the map is null, the file is loaded first, so later reads still see the file's other
     * entries. If loading leaves the map null, the value is dropped.
     */
    public static synchronized void putConfig(String key, String value) {
        if (configMap == null) {
            getConfig(key);
        }
        if (configMap != null) {
            configMap.put(key, value);
        }
    }

    private static void initPlaceholder(final Application application) {
    }


}
