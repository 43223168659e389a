// Stand-in for the Getui push SDK's PushManager: registers the app's GTIntentService and starts the
// push service. Initialising gives this installation a client id (made once, then kept in the app's
// preferences) and hands it to the registered intent service as the SDK does, by starting that
// service with it. No push server is reached; no message arrives by itself.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "getui_push";
    private static final String KEY_CLIENT_ID = "clientid";

    private static final PushManager sInstance = new PushManager();

    private Class<? extends GTIntentService> mIntentService;
    private String mClientId;

    public static PushManager getInstance() {
        return sInstance;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        mIntentService = intentService;
        deliverClientId(context);
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        context.startService(new Intent(context, pushService));
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        mClientId = clientId;
        deliverClientId(context);
    }

    /**
     * Hands the client id on once both the intent service is registered and the SDK initialised,
     * whichever comes last.
     */
    private void deliverClientId(Context context) {
        if (mIntentService == null || mClientId == null) {
            return;
        }
        Intent intent = new Intent(context, mIntentService);
        intent.setAction(GTIntentService.ACTION_CLIENT_ID);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, mClientId);
        context.startService(intent);
    }
}
