/*
 * init must run before any crash can be recorded. It keeps the application context and installs
 * this singleton as the default handler, remembering the handler before it. On a crash,
 * saveCrashInfo builds the report in memory, logs it and writes it to a file. Any failure there is
 * swallowed so the earlier handler still runs.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception, with the app version and device, to
 * "&lt;root&gt;/crash/crash-&lt;time&gt;.log" and then hands it on to the handler that was set before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler sInstance = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // Without this check, a second init would store this as mDefaultHandler, and a crash would
        // then call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            // Catching Throwable means even an error while writing the report cannot stop the
            // hand-off below.
            saveCrashInfo(e);
        } catch (Throwable ignored) {
        }
        // With no earlier handler, nothing more happens here after the report is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, e);
        }
    }

    private void saveCrashInfo(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Version name and code come from Utils using the application context kept by init, so
        // init must have run first.
        printWriter.println("version: " + Utils.getVersionName(mContext) + " (" + Utils.getVersionCode(mContext) + ")");
        printWriter.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        e.printStackTrace(printWriter);
        printWriter.flush();
        // The name has one-second resolution, so two crashes within the same second produce the
        // same file name. Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        Log.e("CrashHandler", writer.toString());
        FileUtils.writeFile(FileUtils.createRootPath(mContext) + "/crash/crash-" + time + ".log", writer.toString(), false);
    }
}
