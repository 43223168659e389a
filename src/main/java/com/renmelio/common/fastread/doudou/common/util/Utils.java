package com.renmelio.common.fastread.doudou.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.app.constants.ARouterConfig;
import com.renmelio.common.fastread.doudou.app.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import io.reactivex.disposables.Disposable;
import retrofit2.Call;

/**
 * Small static helpers shared by every module: lists, urls, versions, processes, soft keyboard,
 * the auto-buy switch and fixes for known system leaks and crashes.
 */
public class Utils {

    private static long sLastClickTime;

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Appends the map as a query, url-encoded, after "?" or "&" as the url already needs. For
     * example ("client://renmelio/reader", {book_id=1}) gives "client://renmelio/reader?book_id=1".
     * Null values are left out.
     */
    public static String linkUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url == null ? "" : url);
        boolean hasQuery = builder.indexOf("?") >= 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            char last = builder.length() > 0 ? builder.charAt(builder.length() - 1) : 0;
            if (!hasQuery) {
                builder.append('?');
                hasQuery = true;
            } else if (last != '?' && last != '&') {
                builder.append('&');
            }
            builder.append(android.net.Uri.encode(entry.getKey())).append('=').append(android.net.Uri.encode(entry.getValue()));
        }
        return builder.toString();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True only in the app's main process, whose name is the package name; SDK and storage setup
     * must not run again in push or analyzer processes.
     */
    public static boolean isCurApp(Application application) {
        return TextUtils.equals(application.getPackageName(), getProcessName(application, android.os.Process.myPid()));
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && pid == android.os.Process.myPid()) {
            return Application.getProcessName();
        }
        return null;
    }

    public static boolean isNumeric(String str) {
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }

    /**
     * Hides the soft keyboard of the focused view of an activity (a non-activity context does
     * nothing).
     */
    public static void hideSoftKeyboard(Context context) {
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            hideSoftKeyboard(focus != null ? focus : ((Activity) context).getWindow().getDecorView());
        }
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A screen opened from outside (push, deep link) opens the main page under itself when the
     * main page is not in the stack, so Back lands on the app instead of leaving it.
     */
    public static void jumpToHomeIfNeed() {
        if (!ActivityMgr.getInstance().existPageByTag(ARouterConfig.PageTagParams.HOME_PAGE)) {
            ARouterUtils.toActivity("/home/page");
        }
    }

    public static void dispose(List<Disposable> disposables) {
        if (disposables == null) {
            return;
        }
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposables.clear();
    }

    @SuppressWarnings("rawtypes")
    public static void cancelCall(List<? extends Call> calls) {
        if (calls == null) {
            return;
        }
        for (Call call : calls) {
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
        calls.clear();
    }

    /**
     * True when the previous call came less than intervalMs ago; each call that is not a double
     * click becomes the new reference time.
     */
    public static boolean isDoubleClick(long intervalMs) {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime < intervalMs) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static void setAutoBuy(boolean autoBuy) {
        StorageUtils.setPreference(MainApplication.getAppContext(), Constants.SP_NAME, Constants.IS_AUTO_BUY, autoBuy);
    }

    public static boolean getAutoBuy() {
        return StorageUtils.getPreference(MainApplication.getAppContext(), Constants.SP_NAME, Constants.IS_AUTO_BUY, false);
    }

    /**
     * Marks that the user has set auto-buy by hand in this book.
     */
    public static void setManualAutoBuy(String bookId) {
        StorageUtils.setPreference(MainApplication.getAppContext(), Constants.SP_NAME, Constants.IS_AUTO_BUY + "_manual_" + bookId, true);
    }

    public static boolean getManualAutoBuy(String bookId) {
        return StorageUtils.getPreference(MainApplication.getAppContext(), Constants.SP_NAME, Constants.IS_AUTO_BUY + "_manual_" + bookId, false);
    }

    /**
     * Keeps the first three and last four digits: "13812345678" gives "138****5678". Shorter
     * numbers come back as they are.
     */
    public static String securityShowPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Stops the finalizer watchdog, which kills the app with a TimeoutException when a finalize()
     * runs long on some ROMs.
     */
    public static void finalizeTimedOut() {
        try {
            Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Field instance = clazz.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Object daemon = instance.get(null);
            Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(daemon);
        } catch (Throwable ignored) {
        }
    }

    /**
     * On vivo V3Max the finalizer watchdog's TimeoutException is dropped instead of crashing the
     * app; every other uncaught exception goes on to the previous handler.
     */
    public static void initVivoV3MaxCrashHander() {
        if (!"vivo V3Max A".equals(Build.MODEL) && !"vivo V3Max".equals(Build.MODEL)) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if ("FinalizerWatchdogDaemon".equals(thread.getName()) && e instanceof TimeoutException) {
                return;
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    /**
     * InputMethodManager keeps the last focused views, and so their activity, after it is
     * destroyed.
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = imm.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == destContext) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Huawei's HwChangeButtonWindowCtrl keeps every window in a static map.
     */
    public static void fixHwChangeWindowCtrlLeak() {
        try {
            Class<?> clazz = Class.forName("android.view.HwChangeButtonWindowCtrl");
            Field field = clazz.getDeclaredField("mInstanceMap");
            field.setAccessible(true);
            Object map = field.get(null);
            if (map instanceof Map) {
                ((Map<?, ?>) map).clear();
            }
        } catch (Throwable ignored) {
        }
    }
}
