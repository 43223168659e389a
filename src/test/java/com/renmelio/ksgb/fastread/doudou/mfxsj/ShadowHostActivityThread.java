package com.renmelio.ksgb.fastread.doudou.mfxsj;

import android.app.ActivityThread;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityThread;

/**
 * Robolectric unbinds the last test's application while it sets up the next one, and runs the main looper there:
 * a reply that the last test's network or image work posts late runs then, and each framework call of
 * currentApplication() threw. On a device that reply would have ended with its process; here it runs as the
 * application that started it, the last one bound.
 */
@Implements(value = ActivityThread.class, isInAndroidSdk = false)
public class ShadowHostActivityThread extends ShadowActivityThread {
    private static Application lastBound;

    @Implementation
    protected static Application currentApplication() {
        Object thread = RuntimeEnvironment.getActivityThread();
        if (thread != null) lastBound = ((ActivityThread) thread).getApplication();
        return lastBound;
    }
}
