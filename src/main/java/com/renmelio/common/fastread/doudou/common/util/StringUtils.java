/*
 * Static text helpers: a byte count shown in binary units, resource strings fetched through the
 * application context, and the gap between two millisecond times in whole minutes.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.support.annotation.StringRes;

import com.renmelio.common.fastread.doudou.app.MainApplication;

import java.text.DecimalFormat;

public class StringUtils {
    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;

    public static String bytesToHuman(long size) {
        long[] dividers = new long[]{T, G, M, K, 1};
        String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        // Zero and negative sizes both give "0 B".
        if (size < 1) {
            return "0 " + units[units.length - 1];
        }
        String result = null;
        // Dividers run from largest to smallest, so the first one not above size picks the unit.
        // For example, 1536 is below T, G and M but at least K, giving 1536/1024 = 1.5 and "1.5
        // KB".
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (size >= divider) {
                result = format(size, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(long value, long divider, String unit) {
        double result = divider > 1 ? (double) value / (double) divider : (double) value;
        // The pattern "#.##" keeps at most two decimals and drops trailing zeros. The decimal
        // separator follows the default locale.
        return new DecimalFormat("#.##").format(result) + " " + unit;
    }

    public static String getString(@StringRes int stringRes) {
        return MainApplication.getAppContext().getResources().getString(stringRes);
    }

    public static String getString(@StringRes int stringRes, Object... formatArgs) {
        return MainApplication.getAppContext().getResources().getString(stringRes, formatArgs);
    }

    /**
     * 获取相隔时间（分钟）
     */
    public static long getDistanceTime(long date1, long date2) {
        long diff;
        if (date1 < date2) {
            diff = date2 - date1;
        } else {
            diff = date1 - date2;
        }
        // Integer division truncates, so 90000 ms gives 1 minute.
        return diff / (1000 * 60);
    }

}
