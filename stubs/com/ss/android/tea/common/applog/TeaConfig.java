// Stand-in for the Toutiao TeaAgent (AppLog) SDK's config, made by TeaConfigBuilder: the app's aid,
// name and channel.
package com.ss.android.tea.common.applog;

public final class TeaConfig {

    TeaConfig() {
    }
}
