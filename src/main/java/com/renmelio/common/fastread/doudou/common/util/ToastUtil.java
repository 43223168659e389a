package com.renmelio.common.fastread.doudou.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.renmelio.common.fastread.doudou.app.MainApplication;

import me.drakeet.support.toast.ToastCompat;

/**
 * Short toasts from any thread (they are posted to the main thread). showMessage replaces the
 * toast on screen with the new text, so quick repeats do not queue up; showStaticMessage shows
 * every message in its own toast.
 */
public class ToastUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void showMessage(String msg) {
        showMessage(MainApplication.getAppContext(), msg);
    }

    public static void showMessage(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        runOnMain(() -> {
            if (sToast != null) {
                sToast.cancel();
            }
            sToast = ToastCompat.makeText(appContext, msg, Toast.LENGTH_SHORT);
            sToast.show();
        });
    }

    public static void showStaticMessage(String msg) {
        Context context = MainApplication.getAppContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMain(() -> ToastCompat.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }
}
