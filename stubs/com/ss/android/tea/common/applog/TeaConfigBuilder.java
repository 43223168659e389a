// Stand-in for the Toutiao TeaAgent (AppLog) SDK's TeaConfigBuilder: builds the config TeaAgent is set
// up with. Nothing is reported anywhere, so the aid, name and channel are not kept.
package com.ss.android.tea.common.applog;

import android.content.Context;

public final class TeaConfigBuilder {

    private TeaConfigBuilder() {
    }

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAid(int aid) {
        return this;
    }

    public TeaConfigBuilder setAppName(String appName) {
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        return this;
    }

    public TeaConfig createTeaConfig() {
        return new TeaConfig();
    }
}
