// Stand-in for AllenVersionChecker (com.allenliu.versionchecklib.v2): what an offered update shows
// (title, content) and where its APK is downloaded from.
package com.allenliu.versionchecklib.v2.builder;

public class UIData {

    private String mDownloadUrl;
    private String mTitle;
    private String mContent;

    private UIData() {
    }

    public static UIData create() {
        return new UIData();
    }

    public UIData setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
        return this;
    }

    public UIData setTitle(String title) {
        mTitle = title;
        return this;
    }

    public UIData setContent(String content) {
        mContent = content;
        return this;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }
}
