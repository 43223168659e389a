// Stand-in for the Luomi ad SDK's XMain: the SDK's entry point, set up with the app key. No ad server
// is reached here, so the key is not needed and not kept.
package com.hz.yl.b.mian;

import android.content.Context;

public class XMain {

    private static final XMain sInstance = new XMain();

    public static XMain getInstance() {
        return sInstance;
    }

    public void setAppKey(Context context, String appKey) {
    }
}
