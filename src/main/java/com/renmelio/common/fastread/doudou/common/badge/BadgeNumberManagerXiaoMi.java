package com.renmelio.common.fastread.doudou.common.badge;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MIUI shows the launcher badge of a notification: its number is set on the notification's
 * extraNotification before it is posted. Other systems have no such field and keep the
 * notification as it is.
 */
public class BadgeNumberManagerXiaoMi {

    public static void setBadgeNumber(Notification notification, int number) {
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, number);
        } catch (Exception ignored) {
            // not MIUI
        }
    }
}
