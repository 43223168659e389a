/*
 * Receives callbacks from the push SDK and turns pass-through message payloads into local
 * notifications. onReceiveMessageData decodes the payload bytes to a string, parses it into a
 * PushBean and hands it to showNotification. showNotification builds a VIEW intent from the bean's
 * url, or from a fixed splash URI when url is empty, and posts it on the "message" channel. The
 * client id reported by the SDK is stored through UserUtils, and the remaining callbacks only log
 * or do nothing. Notification ids come from a static counter shared by every instance of the
 * service.
 */
package com.renmelio.novel.fastread.doudou.module.message.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.novel.fastread.doudou.R;
import com.renmelio.novel.fastread.doudou.module.message.bean.PushBean;

import java.util.Set;

public class GeTuiIntentService extends GTIntentService {
    /**
     * Used as both channel id and channel name; on Android O and later the builder must name a
     * channel that already exists.
     */
    public static String channelId = "message";
    /**
     * Incremented per posted notification, so each one gets a new id and does not replace an
     * earlier one; it starts again at 1 when the class is loaded in a new process.
     */
    static int notificationId = 1;

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("GTIntentService", "onReceiveServicePid -> pid = " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        if (msg == null) {
            return;
        }
        byte[] payload = msg.getPayload();
        // Decodes the bytes with the platform default charset.
        String data = new String(payload);
        Log.e("GTIntentService", "onReceiveMessageData -> Payload = " + data);
        // If parsing yields null, showNotification returns without posting anything.
        PushBean pushBean = (PushBean) JsonUtils.json2BeanByFastJson(data, PushBean.class);
        showNotification(context, pushBean);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        // Persists the SDK-issued client id so other code can read it through UserUtils.
        UserUtils.savePushGuid(clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("GTIntentService", "onReceiveOnlineState -> online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    //通知到达
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        if (msg == null) {
            return;
        }
        Log.e("GTIntentService", "onNotificationMessageArrived -> msg = ");
        msg.getTitle();
        msg.getContent();
    }

    //通知被点击
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        Log.e("GTIntentService", "onNotificationMessageClicked -> msg = ");
    }

    public void showNotification(Context context, PushBean pushBean) {
        if (pushBean == null) {
            return;
        }

        Intent intent;
        if (!TextUtils.isEmpty(pushBean.url)) {
            Uri uri = Uri.parse(pushBean.url);
            // Opaque URIs such as "mailto:a@b" are dropped because Uri.getQueryParameterNames
            // throws for them, so such a push posts no notification.
            if (uri == null || uri.isOpaque()) {
                return;
            }
            intent = new Intent(Intent.ACTION_VIEW, uri);
            Set<String> names = uri.getQueryParameterNames();
            if (names != null && names.size() > 0) {
                for (String name : names) {
                    // getQueryParameter returns the decoded first value when a name appears more
                    // than once.
                    if (TextUtils.isEmpty(name)) continue;
                    intent.putExtra(name, uri.getQueryParameter(name));
                }
            }
        } else {
            Uri uri = Uri.parse("client://renmelio/splash");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        // Limits resolution to activities in this app's own package, so only they can receive the
        // tap.
        intent.setPackage(MainApplication.getAppContext().getPackageName());


        // Channels exist only from O onward; creating a channel whose id already exists keeps the
        // user's settings for it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = notificationId++;
        // The request code is fixed at 0, so intents that match on action, data and package share
        // one PendingIntent. FLAG_UPDATE_CURRENT then swaps in the newest extras, for example for
        // two pushes that both have no url and open the splash URI.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MainApplication.getAppContext(), channelId)
                .setContentTitle(pushBean.title)
                .setContentText(pushBean.content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.push_small)
                .setLargeIcon(BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), R.drawable.push))
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        assert nm != null;
        nm.notify(id, notification);
    }


    /**
     * Called before every notification on O and later, using the application context rather than
     * the service.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(String id, String name, int importance){
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager notificationManager = (NotificationManager) MainApplication.getAppContext().getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
}
