// Stand-in for AllenVersionChecker (com.allenliu.versionchecklib.v2): the settings of one version
// check; executeMission runs it (see VersionService).
package com.allenliu.versionchecklib.v2.builder;

import android.content.Context;

import com.allenliu.versionchecklib.v2.callback.CustomDownloadingDialogListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.allenliu.versionchecklib.v2.ui.VersionService;

public class DownloadBuilder {

    private final RequestVersionBuilder mRequestVersionBuilder;
    private final RequestVersionListener mRequestVersionListener;
    private CustomVersionDialogListener mCustomVersionDialogListener;
    private CustomDownloadingDialogListener mCustomDownloadingDialogListener;
    private boolean mSilentDownload;
    private boolean mShowNotification = true;
    private Integer mNewestVersionCode;

    DownloadBuilder(RequestVersionBuilder requestVersionBuilder, RequestVersionListener listener) {
        mRequestVersionBuilder = requestVersionBuilder;
        mRequestVersionListener = listener;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        mCustomVersionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setCustomDownloadingDialogListener(CustomDownloadingDialogListener listener) {
        mCustomDownloadingDialogListener = listener;
        return this;
    }

    /** Download the APK first, without asking, and offer the downloaded update afterwards. */
    public DownloadBuilder setSilentDownload(boolean silentDownload) {
        mSilentDownload = silentDownload;
        return this;
    }

    /** Show the download's progress in a notification too. */
    public DownloadBuilder setShowNotification(boolean showNotification) {
        mShowNotification = showNotification;
        return this;
    }

    /** The version being offered; an APK already downloaded for it is not downloaded again. */
    public DownloadBuilder setNewestVersionCode(Integer newestVersionCode) {
        mNewestVersionCode = newestVersionCode;
        return this;
    }

    /**
     * Here the check runs in a plain object created by VersionService.start, unlike the library,
     * whose VersionService is an Android Service started for the mission.
     */
    public void executeMission(Context context) {
        VersionService.start(context, this);
    }

    public String getRequestUrl() {
        return mRequestVersionBuilder.getRequestUrl();
    }

    public RequestVersionListener getRequestVersionListener() {
        return mRequestVersionListener;
    }

    public CustomVersionDialogListener getCustomVersionDialogListener() {
        return mCustomVersionDialogListener;
    }

    public CustomDownloadingDialogListener getCustomDownloadingDialogListener() {
        return mCustomDownloadingDialogListener;
    }

    public boolean isSilentDownload() {
        return mSilentDownload;
    }

    public boolean isShowNotification() {
        return mShowNotification;
    }

    public Integer getNewestVersionCode() {
        return mNewestVersionCode;
    }
}
