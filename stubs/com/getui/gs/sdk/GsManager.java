// Stand-in for the Getui GS (statistics) SDK's GsManager: only its set-up is called. It records
// nothing, so there is nothing to set up.
package com.getui.gs.sdk;

import android.content.Context;

public class GsManager {

    private static final GsManager sInstance = new GsManager();

    public static GsManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
    }
}
