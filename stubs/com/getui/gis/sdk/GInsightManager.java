// Stand-in for the Getui GInsight SDK's GInsightManager: set up with the install channel, it answers
// with this installation's GInsight id (giuid), made once and then kept in the app's preferences.
// The answer comes on the main thread after init returns, as from the SDK. No server is reached.
package com.getui.gis.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.getui.gis.sdk.listener.IGInsightEventListener;

import java.util.UUID;

public class GInsightManager {

    private static final String PREFS = "getui_insight";
    private static final String KEY_GIUID = "giuid";

    private static final GInsightManager sInstance = new GInsightManager();

    public static GInsightManager getInstance() {
        return sInstance;
    }

    /**
     * The channel would go with the id request to the server; none is made here.
     */
    public void setInstallChannel(String channel) {
    }

    public void init(Context context, IGInsightEventListener listener) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String giuid = prefs.getString(KEY_GIUID, null);
        if (giuid == null) {
            giuid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_GIUID, giuid).apply();
        }
        final String id = giuid;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(id));
    }
}
