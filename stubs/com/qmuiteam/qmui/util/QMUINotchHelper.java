// Stand-in for QMUI's QMUINotchHelper (com.qmuiteam.qmui.util): whether the activity's screen has a
// notch (display cutout, Android 9+) and whether the system supports notches officially (Android 9+).
package com.qmuiteam.qmui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public class QMUINotchHelper {

    private QMUINotchHelper() {
    }

    public static boolean isNotchOfficialSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean hasNotch(Activity activity) {
        if (!isNotchOfficialSupport()) {
            return false;
        }
        View decor = activity.getWindow().peekDecorView();
        WindowInsets insets = decor == null ? null : decor.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
