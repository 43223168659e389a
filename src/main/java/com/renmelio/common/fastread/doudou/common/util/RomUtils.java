/*
 * True on Smartisan devices, known by the manufacturer name in any case or by the ROM's version
 * property.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * Recognises vendor ROMs.
 */
public class RomUtils {

    public static boolean isSmartisan() {
        return "smartisan".equalsIgnoreCase(Build.MANUFACTURER)
                || !TextUtils.isEmpty(OSUtils.getSystemProperty("ro.smartisan.version"));
    }
}
