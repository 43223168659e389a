// Stand-in for AllenVersionChecker (com.allenliu.versionchecklib.v2): runs one version check at a
// time (isServiceAlive; builder is the running one). It GETs the request URL on OkHttp's threads and
// hands the answer to the app's RequestVersionListener on the main thread. For an update it shows
// the app's version dialog; its commit view downloads the APK (progress to the app's downloading
// dialog and, when asked, a notification) and installs it. A silent download fetches the APK first
// and offers it afterwards. Dialog views are found by the ids named in the callback interfaces.
package com.allenliu.versionchecklib.v2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A plain object created by start and kept alive only by its callbacks, unlike the library's
 * VersionService, which is an Android Service.
 */
public class VersionService {

    public static boolean isServiceAlive;
    public static DownloadBuilder builder;

    private static final String TAG = "VersionService";
    private static final String CHANNEL_ID = "versionchecklib";
    private static final int NOTIFICATION_ID = 0x7e51;
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final DownloadBuilder mBuilder;
    private UIData mUiData;
    private File mApk;
    private Dialog mDownloadingDialog;
    private Call mDownloadCall;
    private boolean mCommitted;
    private int mProgress = -1;

    private VersionService(Context context, DownloadBuilder downloadBuilder) {
        mContext = context;
        mBuilder = downloadBuilder;
    }

    public static void start(Context context, DownloadBuilder downloadBuilder) {
        if (isServiceAlive) {
            return;
        }
        isServiceAlive = true;
        builder = downloadBuilder;
        new VersionService(context, downloadBuilder).requestVersion();
    }

    private void finish() {
        if (builder == mBuilder) {
            builder = null;
            isServiceAlive = false;
        }
    }

    private int id(String name) {
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }

    private boolean canShowDialog() {
        return !(mContext instanceof Activity) || !((Activity) mContext).isFinishing();
    }

    // 1. the version request

    private void requestVersion() {
        final Request request;
        try {
            request = new Request.Builder().url(mBuilder.getRequestUrl()).build();
        } catch (RuntimeException e) {
            versionFailed("bad request url: " + mBuilder.getRequestUrl());
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                versionFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    final String text = body == null ? "" : body.string();
                    if (!response.isSuccessful()) {
                        versionFailed("HTTP " + response.code());
                        return;
                    }
                    sMain.post(new Runnable() {
                        @Override
                        public void run() {
                            onVersion(text);
                        }
                    });
                } catch (IOException e) {
                    versionFailed(e.getMessage());
                }
            }
        });
    }

    private void versionFailed(final String message) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                finish();
                mBuilder.getRequestVersionListener().onRequestVersionFailure(message);
            }
        });
    }

    private void onVersion(String result) {
        UIData uiData = mBuilder.getRequestVersionListener().onRequestVersionSuccess(result);
        if (uiData == null || uiData.getDownloadUrl() == null) {
            finish();
            return;
        }
        mUiData = uiData;
        File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
        Integer code = mBuilder.getNewestVersionCode();
        // A cached APK counts as current by its file name alone, whereas the library reads the
        // version code out of the cached APK itself.
        mApk = new File(new File(dir, "versionchecklib"), (code == null ? "update" : String.valueOf(code)) + ".apk");
        if (code == null) {
            // an APK of unknown version may be an older one
            mApk.delete();
        }
        if (mBuilder.isSilentDownload()) {
            download(false);
        } else {
            showVersionDialog();
        }
    }

    // 2. the offer

    private void showVersionDialog() {
        if (mBuilder.getCustomVersionDialogListener() == null) {
            commit();
            return;
        }
        if (!canShowDialog()) {
            finish();
            return;
        }
        // The dialog is built on the context passed to executeMission, unlike the library, which
        // hosts its dialogs in an activity of its own.
        final Dialog dialog = mBuilder.getCustomVersionDialogListener().getCustomVersionDialog(mContext, mUiData);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!mCommitted) {
                    finish();
                }
            }
        });
        dialog.show();
        View commit = dialog.findViewById(id("versionchecklib_version_dialog_commit"));
        if (commit != null) {
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCommitted = true;
                    dialog.dismiss();
                    commit();
                }
            });
        }
        View cancel = dialog.findViewById(id("versionchecklib_version_dialog_cancel"));
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    }

    private void commit() {
        if (mApk.isFile()) {
            install();
            finish();
        } else {
            download(true);
        }
    }

    // 3. the download

    private void download(boolean withDialog) {
        if (mApk.isFile()) {
            downloaded(withDialog);
            return;
        }
        final CustomDownloadingDialogListener listener = mBuilder.getCustomDownloadingDialogListener();
        if (withDialog && listener != null && canShowDialog()) {
            mDownloadingDialog = listener.getCustomDownloadingDialog(mContext, 0, mUiData);
            mDownloadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopDownload();
                }
            });
            mDownloadingDialog.show();
            View cancel = mDownloadingDialog.findViewById(id("versionchecklib_loading_dialog_cancel"));
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDownloadingDialog.cancel();
                    }
                });
            }
        }
        final boolean dialogShown = withDialog;
        final File tmp = new File(mApk.getPath() + ".part");
        final Request request;
        try {
            request = new Request.Builder().url(mUiData.getDownloadUrl()).build();
        } catch (RuntimeException e) {
            downloadFailed("bad download url: " + mUiData.getDownloadUrl());
            return;
        }
        mDownloadCall = sClient.newCall(request);
        mDownloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        downloadFailed("HTTP " + response.code());
                        return;
                    }
                    tmp.getParentFile().mkdirs();
                    long total = body.contentLength();
                    long read = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            read += n;
                            if (total > 0) {
                                postProgress((int) (read * 100 / total));
                            }
                        }
                    }
                    if (!tmp.renameTo(mApk)) {
                        throw new IOException("cannot rename " + tmp);
                    }
                    sMain.post(new Runnable() {
                        @Override
                        public void run() {
                            progress(100);
                            downloaded(dialogShown);
                        }
                    });
                } catch (IOException e) {
                    tmp.delete();
                    downloadFailed(e.getMessage());
                }
            }
        });
    }

    private void stopDownload() {
        if (mDownloadCall != null) {
            mDownloadCall.cancel();
        }
    }

    private void postProgress(final int progress) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                progress(progress);
            }
        });
    }

    private void progress(int progress) {
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        if (mDownloadingDialog != null && mBuilder.getCustomDownloadingDialogListener() != null) {
            mBuilder.getCustomDownloadingDialogListener().updateUI(mDownloadingDialog, progress, mUiData);
        }
        notifyProgress(progress);
    }

    /**
     * A failure is only logged, and the dialog and notification are removed, unlike the library,
     * which by default shows a dialog offering to retry the download.
     */
    private void downloadFailed(final String message) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "download failed: " + message);
                if (mDownloadingDialog != null) {
                    mDownloadingDialog.dismiss();
                }
                notificationManager().cancel(NOTIFICATION_ID);
                finish();
            }
        });
    }

    private void downloaded(boolean dialogShown) {
        if (!dialogShown) {
            // silent download: now offer the downloaded update
            showVersionDialog();
            return;
        }
        install();
        View commit = mDownloadingDialog == null ? null : mDownloadingDialog.findViewById(id("versionchecklib_loading_dialog_commit"));
        if (commit != null) {
            mBuilder.getCustomDownloadingDialogListener().onComplete(commit);
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    install();
                }
            });
            mDownloadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            if (mDownloadingDialog != null) {
                mDownloadingDialog.dismiss();
            }
            finish();
        }
    }

    // 4. install and notification

    private void install() {
        // A file: URI is handed to the installer, unlike the library, which gives it a content URI
        // from its own FileProvider on Android 7 and above.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(mApk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start the installer for " + mApk, e);
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void notifyProgress(int progress) {
        if (!mBuilder.isShowNotification()) {
            return;
        }
        NotificationManager manager = notificationManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        boolean done = progress >= 100;
        NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(done ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(mUiData.getTitle())
                .setContentText(done ? "下载完成" : "正在下载 " + progress + "%")
                .setOngoing(!done)
                .setOnlyAlertOnce(true);
        if (!done) {
            notification.setProgress(100, progress, false);
        }
        manager.notify(NOTIFICATION_ID, notification.build());
    }
}
