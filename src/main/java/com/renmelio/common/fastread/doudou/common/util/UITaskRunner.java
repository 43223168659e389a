package com.renmelio.common.fastread.doudou.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One handler of the main thread for posting UI work.
 */
public class UITaskRunner {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return sHandler;
    }
}
