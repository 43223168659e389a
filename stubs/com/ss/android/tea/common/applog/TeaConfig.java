// Stand-in for the Toutiao TeaAgent (AppLog) SDK's config, made by TeaConfigBuilder from the app's
// aid, name and channel. Nothing is reported anywhere, so it carries none of them.
package com.ss.android.tea.common.applog;

public final class TeaConfig {

    TeaConfig() {
    }
}
