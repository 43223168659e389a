/*
 * Every navigation starts from ARouter.getInstance().build(path). The map overload first runs
 * build, which picks the typed with-method by the runtime class of each value. Navigation without
 * an Activity leaves the context to ARouter. toActivityForResult passes the calling Activity so
 * the result comes back to it.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.app.Activity;
import android.os.Parcelable;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.Serializable;
import java.util.Map;

/**
 * Opens a route with extras. Values keep their type where the intent has one (String, Integer,
 * Long, Boolean, Parcelable, Serializable), anything else goes as its String form.
 */
public class ARouterUtils {

    public static void toActivity(String path) {
        ARouter.getInstance().build(path).navigation();
    }

    public static void toActivity(String path, String key, String value) {
        ARouter.getInstance().build(path).withString(key, value).navigation();
    }

    public static void toActivity(String path, Map<String, ?> params) {
        build(path, params).navigation();
    }

    public static void toActivityForResult(Activity activity, String path, int requestCode) {
        ARouter.getInstance().build(path).navigation(activity, requestCode);
    }

    /**
     * The branch order matters. String is tested before Serializable because a String is
     * Serializable, and Parcelable before Serializable, so a value that is both goes as
     * Parcelable. For example, {"id": 5L, "tab": 2} gives withLong("id", 5) and withInt("tab", 2).
     * A Double 1.5 lands in the Serializable branch, since Double is Serializable.
     */
    static Postcard build(String path, Map<String, ?> params) {
        Postcard postcard = ARouter.getInstance().build(path);
        // A null map gives a card with no extras.
        if (params == null) {
            return postcard;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                postcard.withString(key, (String) value);
            } else if (value instanceof Integer) {
                postcard.withInt(key, (Integer) value);
            } else if (value instanceof Long) {
                postcard.withLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                postcard.withBoolean(key, (Boolean) value);
            } else if (value instanceof Parcelable) {
                postcard.withParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                postcard.withSerializable(key, (Serializable) value);
            } else if (value != null) {
                // Reached only by values that are neither Parcelable nor Serializable. A null
                // value matches no branch, so its key is simply absent on the other side.
                postcard.withString(key, String.valueOf(value));
            }
        }
        return postcard;
    }
}
