/*
 * Static helpers with no state. The visibility methods funnel into setVisibility and the click
 * methods into setListener; both skip null views, so null entries and ids that are not found are
 * ignored. The size helpers read the display metrics of the given context's resources. For
 * brightness, the system setting is only read (0..255), while setScreenBrightness and the auto
 * methods change only the window's attributes, on a 0..100 scale.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * View visibility, click wiring, sizes and the window brightness.
 */
public class DisplayUtils {

    public static void gone(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void visible(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void invisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    private static void setVisibility(int visibility, View... views) {
        // A null array, as from gone((View[]) null), is ignored rather than throwing.
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static boolean isGone(View view) {
        return view != null && view.getVisibility() == View.GONE;
    }

    /**
     * Sets one listener on the views with these ids inside an activity, a view or a dialog; ids
     * that are not found are skipped.
     */
    public static void setOnClickListener(Activity activity, View.OnClickListener listener, int... ids) {
        // The activity, root or dialog itself must not be null; only the views found by id are
        // checked.
        for (int id : ids) {
            setListener(activity.findViewById(id), listener);
        }
    }

    public static void setOnClickListener(View root, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            setListener(root.findViewById(id), listener);
        }
    }

    public static void setOnClickListener(Dialog dialog, View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            setListener(dialog.findViewById(id), listener);
        }
    }

    /**
     * Unlike setVisibility, a null views array throws here; only null entries are skipped.
     */
    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            setListener(view, listener);
        }
    }

    private static void setListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
        // 0.5 = 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // The same rounding in reverse: 28 px at density 2.75 is 10.18 + 0.5, truncated to 10 dp.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // In pixels, for the current orientation, so width and height swap when the device
        // rotates.
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimen by name. getIdentifier returns 0 when no such resource
        // exists, and the height is then 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Lets the activity draw under a translucent status bar.
     */
    public static void setTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * The system brightness, 0..255.
     */
    public static int getSystemBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting counts as full brightness, 255.
            return 255;
        }
    }

    /**
     * The system brightness on the 0..100 scale the reader's brightness bar uses.
     */
    public static int getScreenBrightness(Context context) {
        // For example, system value 128 gives 128 / 255 * 100 = 50.19, truncated to 50.
        return (int) (getSystemBrightness(context) / 255.0f * 100);
    }

    /**
     * Sets only this window's brightness from a 0..100 progress; the system setting stays.
     */
    public static void setScreenBrightness(int progress, Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Progress is clamped to 1..100 before scaling, so 0 or a negative value becomes 0.01, and
        // 150 becomes 1.0.
        lp.screenBrightness = Math.max(1, Math.min(progress, 100)) / 100.0f;
        window.setAttributes(lp);
    }

    /**
     * The window follows the system (automatic) brightness again.
     */
    public static void startAutoBrightness(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE removes the window's own value, so the system brightness
        // applies again.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lp);
    }

    /**
     * Holds the window at the current brightness; setScreenBrightness then changes it by hand.
     */
    public static void stopAutoBrightness(Activity activity) {
        // Converts the 0..255 system value to 0..100 and pins the window to it. A system value of
        // 0 becomes progress 0, which setScreenBrightness raises to 1.
        setScreenBrightness((int) (getSystemBrightness(activity) / 255.0f * 100), activity);
    }
}
