// Stand-in for the Pangle (Toutiao) ad SDK's TTAdConfig: the app id and app name the SDK is set up
// with, made by its Builder.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {

    final String appId;
    final String appName;

    private TTAdConfig(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    public static class Builder {
        private String mAppId;
        private String mAppName;

        public Builder appId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder appName(String appName) {
            mAppName = appName;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(mAppId, mAppName);
        }
    }
}
