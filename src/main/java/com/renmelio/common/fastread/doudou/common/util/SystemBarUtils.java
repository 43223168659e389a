package com.renmelio.common.fastread.doudou.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows and hides the status and navigation bars of an activity. The "stable" forms keep the
 * layout where it is, so the content does not jump when a bar comes or goes.
 */
public class SystemBarUtils {

    /**
     * The content draws under a transparent status bar.
     */
    public static void transparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            addFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void showStableNavBar(Activity activity) {
        clearFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        addFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public static void hideStableStatusBar(Activity activity) {
        addFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Shows the status bar over the content (the layout does not make room for it).
     */
    public static void showUnStableStatusBar(Activity activity) {
        clearFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        addFlags(activity, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private static void addFlags(Activity activity, int flags) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }

    private static void clearFlags(Activity activity, int flags) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~flags);
    }
}
