/*
 * Each call opens the named preferences file in private mode through the given context, so a value
 * must be read with the same spName and key it was written under. Reading a missing key returns
 * the default passed in.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value of a named SharedPreferences file. Writes are applied in the
 * background unless commit is asked for.
 */
public class StorageUtils {

    public static String getPreference(Context context, String spName, String key, String defValue) {
        return sp(context, spName).getString(key, defValue);
    }

    public static boolean getPreference(Context context, String spName, String key, boolean defValue) {
        return sp(context, spName).getBoolean(key, defValue);
    }

    public static void setPreference(Context context, String spName, String key, String value) {
        setPreference(context, spName, key, value, false);
    }

    public static void setPreference(Context context, String spName, String key, String value, boolean commit) {
        // With commit the value reaches the disk before this returns; otherwise it is in memory at
        // once and saved later.
        save(sp(context, spName).edit().putString(key, value), commit);
    }

    public static void setPreference(Context context, String spName, String key, boolean value) {
        save(sp(context, spName).edit().putBoolean(key, value), false);
    }

    private static SharedPreferences sp(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * commit() blocks until saved and its success result is dropped here; apply() returns at once.
     */
    private static void save(SharedPreferences.Editor editor, boolean commit) {
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
