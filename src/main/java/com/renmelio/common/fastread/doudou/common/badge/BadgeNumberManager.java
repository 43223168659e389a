package com.renmelio.common.fastread.doudou.common.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.net.Uri;

/**
 * Puts a number on the app's launcher icon, in the way the device maker's launcher takes it
 * (Huawei and Honor through their launcher provider, Samsung, LG, HTC, Sony and others through a
 * broadcast). Xiaomi shows it through a notification: see BadgeNumberManagerXiaoMi. A launcher
 * that takes none of these shows nothing.
 */
public class BadgeNumberManager {

    private final Context mContext;

    private BadgeNumberManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static BadgeNumberManager from(Context context) {
        return new BadgeNumberManager(context);
    }

    public void setBadgeNumber(int number) {
        ComponentName launcher = launcherComponent();
        if (launcher == null) {
            return;
        }
        int count = Math.max(number, 0);
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        try {
            if (maker.contains("huawei") || maker.contains("honor")) {
                Bundle extra = new Bundle();
                extra.putString("package", mContext.getPackageName());
                extra.putString("class", launcher.getClassName());
                extra.putInt("badgenumber", count);
                mContext.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, extra);
            } else if (maker.contains("sony")) {
                Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcher.getClassName());
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", mContext.getPackageName());
                mContext.sendBroadcast(intent);
            } else {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", count);
                intent.putExtra("badge_count_package_name", mContext.getPackageName());
                intent.putExtra("badge_count_class_name", launcher.getClassName());
                mContext.sendBroadcast(intent);
            }
        } catch (Exception ignored) {
            // the launcher does not take badges
        }
    }

    private ComponentName launcherComponent() {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        return intent == null ? null : intent.getComponent();
    }
}
