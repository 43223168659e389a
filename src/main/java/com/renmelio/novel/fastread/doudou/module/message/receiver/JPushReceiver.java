/*
 * Receives push-service broadcasts and dispatches them by action. It saves the registration id and
 * passes custom messages to MessageCenter. When a notification is tapped, it opens the screen
 * MessageCenter builds from the notification's "notify" JSON. For a custom broadcast, it
 * relaunches the app-internal intent carried inside it. JSON parsing failures are caught and
 * printed, not thrown.
 */
package com.renmelio.novel.fastread.doudou.module.message.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.ActivityMgr;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.OSUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.novel.fastread.doudou.module.message.manager.MessageCenter;
import com.renmelio.novel.fastread.doudou.module.message.utils.MessageUtils;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " );

        // Actions are compared as literal strings, and any action not matched falls through to the
        // final log branch.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            // The id is saved in the "config" preferences under the key "jpush_reg_id".
            StorageUtils.setPreference(context, "config", "jpush_reg_id", regId, true);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            String msg = bundle.getString("cn.jpush.android.MESSAGE");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + msg);
            // Custom messages are not shown here; they are parsed and handed to MessageCenter.
            handleCustomMsg(msg);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            String extras = bundle.getString("cn.jpush.android.EXTRA");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            Bundle newBundle = intent.getExtras();
            String ext = bundle.getString("cn.jpush.android.EXTRA");

            try {
                // ext must be a JSON object whose "notify" field holds the NotifyBean JSON. Bad
                // JSON or a missing field throws, is caught below, and nothing is launched.
                JSONObject extJson = new JSONObject(ext);
                String modelStr = extJson.getString("notify");
                Intent realIntent = new Intent();
                // NEW_TASK is required to start an activity from a receiver context. CLEAR_TOP
                // removes activities above an existing instance of the target.
                realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // MessageCenter fills realIntent from the bean and returns whether there is a
                // screen to launch. If it returns false, the tap opens nothing.
                boolean hasIntent = MessageCenter.createIntent(context, realIntent, JsonUtils.json2BeanByFastJson(modelStr, NotifyBean.class));
                //若是EMUI则延时2秒执行。
                if (OSUtils.isEMUI()) {
                    // The delayed start runs on the main thread after onReceive has already
                    // returned, using the captured realIntent and hasIntent.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> {
                                if (hasIntent) {
                                    context.startActivity(realIntent);
                                }
                            }, 2000);
                    //其他的手机直接执行。
                } else {
                    if (hasIntent) {
                        context.startActivity(realIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            // rich push callbacks are ignored
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Reads false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else if ("push_receviver_action".equals(intent.getAction())) {
            // This action carries a ready-built intent in the "realIntent" extra rather than
            // push-service data.
            handleCustomNotify(context, intent);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }


    /**
     * msg must be JSON object text. It is parsed into a JSONObject and re-serialized before being
     * mapped to MessageBean. Malformed input therefore throws here and is logged instead of
     * reaching MessageCenter.
     */
    private void handleCustomMsg(String msg) {

        try {
            MessageBean messageBean = JsonUtils.json2Bean(new JSONObject(msg).toString(), MessageBean.class);
            MessageCenter.getInstance().handleMessage(messageBean);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "handleCustomMsg exception:" + e.getMessage());
        }
    }

    /**
     * Launches the carried intent only if it resolves to an activity in this app's own package.
     * Otherwise, or when the intent or context is null, it returns without doing anything.
     */
    private void handleCustomNotify(Context context, Intent intent) {
        Intent realIntent = (Intent) intent.getParcelableExtra("realIntent");
        if (realIntent != null && context != null) {
            ComponentName target = realIntent.resolveActivity(context.getPackageManager());
            if (target == null || !context.getPackageName().equals(target.getPackageName())) {
                return;
            }
            // Setting the resolved component makes the launch explicit, so it starts exactly the
            // activity checked above.
            realIntent.setComponent(target);
            // The URI grant flags are cleared, so starting the intent passes no URI permissions to
            // the target.
            realIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            // Defaults to 1 when "notify_id" is absent.
            int messageId = realIntent.getIntExtra("notify_id", 1);
            // When at most one activity is tracked, the home page route is opened first, before
            // the target is started.
            if (ActivityMgr.getInstance().getActivityCount() <= 1) {
                ARouterUtils.toActivity("/home/page");
            }
            context.startActivity(realIntent);
            // The click is reported with position 0, and the id is converted to a string.
            MessageUtils.countMessageClick(messageId + "", 0);
        }
    }

    private void handleCustomNotifaction(Context context, String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String notifyStr = jsonObject.getString("notify");
            NotifyBean notifyBean = JsonUtils.json2BeanByFastJson(notifyStr, NotifyBean.class);
            if (notifyBean != null) {
                MessageCenter.getInstance().sendNotification(context, notifyBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
