// Stand-in for the Getui GS (statistics) SDK's GsConfig: its debug switch and install channel. The
// stand-in records nothing, so neither is used.
package com.getui.gs.ias.core;

public final class GsConfig {

    private GsConfig() {
    }

    public static void setDebugEnable(boolean enable) {
    }

    public static void setInstallChannel(String channel) {
    }
}
