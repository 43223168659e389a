// Stand-in for the Getui push SDK's PushService: the service that, in the SDK, keeps the connection
// to the push server. The app starts it through PushManager.initialize and extends it without
// changes. No push server is reached here, so it holds no connection and hands nothing on.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
