// Stand-in for the swipe-back library com.zh.swipebacklib: turns a translucent activity window
// opaque (Android 11+ offers this to apps; older systems keep the window as it is).
package com.zh.swipebacklib.utils;

import android.app.Activity;
import android.os.Build;

public class SwipeBackUtils {

    private SwipeBackUtils() {
    }

    public static void convertActivityFromTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(false);
        }
    }
}
