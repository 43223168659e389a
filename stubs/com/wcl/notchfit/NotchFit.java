// Stand-in for NotchFit (com.wcl.notchfit): reads the display cutout of the activity's window
// (Android 9+; none before) once the window is attached, and reports it to the callback.
package com.wcl.notchfit;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

public class NotchFit {

    private NotchFit() {
    }

    public static void fit(Activity activity, NotchScreenType type, final OnNotchCallBack callBack) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                int height = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decor.getRootWindowInsets();
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    if (cutout != null) {
                        height = cutout.getSafeInsetTop();
                    }
                }
                if (callBack != null) {
                    callBack.onNotchReady(new NotchProperty(height > 0, height));
                }
            }
        });
    }
}
