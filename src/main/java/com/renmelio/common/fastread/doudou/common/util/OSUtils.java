package com.renmelio.common.fastread.doudou.common.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Which vendor system (EMUI, MIUI) the app runs on, read from the system properties they set.
 */
public class OSUtils {

    public static boolean isEMUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * MIUI has its own switch for reading the phone state, next to the runtime permission; it is
     * read from the app ops.
     */
    public static boolean isMIUReadPhoneStateAuthorized(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return true;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_READ_PHONE_STATE, Binder.getCallingUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }
}
