/*
 * Routes incoming push messages either to the system notification shade or to the registered
 * in-app listeners and the per-user message store. handleMessage picks the route from style_type.
 * On the notification path, createIntent builds a target intent from the link type, and
 * sendNotification wraps it in a broadcast to JPushReceiver and posts it under a numeric
 * notification id. The listener list is shared state held by the single instance from getInstance,
 * so register and unregister affect every later handleMessage call. The static URL helpers join
 * base_jump_url and a screen path with parameters through Utils.linkUrl.
 */
package com.renmelio.novel.fastread.doudou.module.message.manager;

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

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.novel.fastread.doudou.R;
import com.renmelio.novel.fastread.doudou.module.message.receiver.JPushReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageCenter {
    /**
     * Volatile so the unlocked first check in getInstance never sees a partly constructed
     * instance.
     */
    private volatile static MessageCenter sMessageCenter;

    /**
     * Listeners in registration order; handleMessage calls each of them once per stored message.
     */
    private List<IDisposeMessage> mIDisposeMessages = new ArrayList<>();

    public static String CHANNEL_NAME = "message";


    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        if (null == sMessageCenter) {
            synchronized (MessageCenter.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (null == sMessageCenter) {
                    sMessageCenter = new MessageCenter();
                }
            }
        }
        return sMessageCenter;
    }

    /**
     * 注册消息回调
     *
     * @param disposeMessage 各页面接收消息后需要处理的接口
     */
    public void register(IDisposeMessage disposeMessage) {
        // Null and already-registered listeners are ignored, so a page that registers twice is
        // still called only once per message.
        if (null == disposeMessage) {
            return;
        }
        if (mIDisposeMessages.contains(disposeMessage)) {
            return;
        }
        mIDisposeMessages.add(disposeMessage);

    }

    public void unregister(IDisposeMessage disposeMessage) {
        if (null == disposeMessage) {
            return;
        }
        // An unregistered or null listener is simply ignored, so calling this twice is harmless.
        if (mIDisposeMessages.contains(disposeMessage)) {
            mIDisposeMessages.remove(disposeMessage);
        }
    }


    //收到消息的处理
    public void handleMessage(MessageBean messageBean) {
        //判断是普通消息还是通知消息，通知消息直接调起通知中心
        if (!TextUtils.isEmpty(messageBean.style_type) && Integer.parseInt(messageBean.style_type)==4) {
            // Only style_type "4" takes this path, and such messages reach neither the listeners
            // nor the message table; a non-numeric style_type makes Integer.parseInt throw here.
            sendNotification(Xutils.getContext(), messageBean.notify);
        } else {
            //订阅消息的处理,存储到消息列表中
            for (int i = 0; i < mIDisposeMessages.size(); i++) {
                // Listeners run before the message is written to the table, so during the callback
                // a query through MessageDao does not yet return this message.
                mIDisposeMessages.get(i).diposeMessage(messageBean);
            }
            //放到消息列表中
            MessageDao messageDao = new MessageDao(UserUtils.getUserId());
            messageDao.insertOrUpdate(messageBean);


        }
    }


    /**
     * 显示通知
     *
     * @param context
     * @param bean
     */
    public void sendNotification(Context context, NotifyBean bean) {
        // No notification is shown without a link type, because createIntent parses it as an
        // integer.
        if (bean == null) {
            return;
        }
        if (TextUtils.isEmpty(bean.notify_link_type)) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0 通知栏适配
            // On Android 8.0 and later the builder below posts to the channel id CHANNEL_NAME, so
            // that channel is created first.
            createNotificationChannel(CHANNEL_NAME, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent realIntent = new Intent();
        // For example, notify_id "25" gives id 25, while an empty or non-numeric notify_id gives
        // 1, so such notifications replace one another.
        int notifyId = 1;
        if (!TextUtils.isEmpty(bean.notify_id) && Utils.isNumeric(bean.notify_id)) {//默认为1
            notifyId = Integer.parseInt(bean.notify_id);
        }
        boolean result = createIntent(context, realIntent, bean);
        // createIntent returns false for link types 3 and 7 and any value other than 1, 2 or 4,
        // and then nothing is posted at all.
        if (result) {
            // A tap sends a broadcast that carries the target intent as the "realIntent" extra,
            // instead of starting the screen directly.
            Intent intent = new Intent(context, JPushReceiver.class);
            intent.putExtra("realIntent", realIntent);
            intent.setAction("push_receviver_action");
            // The notification id is the request code, so each notification shown keeps its own
            // PendingIntent; FLAG_UPDATE_CURRENT only updates the one it replaces.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new NotificationCompat.Builder(Xutils.getContext(), CHANNEL_NAME)
                    .setContentTitle(bean.notify_theme)
                    .setContentText(bean.notify_content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_app_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(Xutils.getContext().getResources(), R.mipmap.ic_app_logo))
                    .setAutoCancel(true)//设置notification 通知栏点击后自动删除
                    .setOngoing(false)//设置notification 不是常驻通知栏
                    .setContentIntent(pendingIntent)
                    .build();
            // Posting again with an id that is already shown replaces that notification.
            notificationManager.notify(notifyId, notification);
        }
    }


    /**
     * 生成Intent对象
     *
     * @param realIntent
     * @param bean
     */
    public static boolean createIntent(Context context, Intent realIntent, NotifyBean bean) {
        // Throws NumberFormatException for a non-numeric link type; sendNotification has already
        // rejected only the empty case.
        int link_type = Integer.parseInt(bean.notify_link_type);
        int notifyId = 1;
        if (!TextUtils.isEmpty(bean.notify_id) && Utils.isNumeric(bean.notify_id)) {//默认为1
            notifyId = Integer.parseInt(bean.notify_id);
        }
        realIntent.putExtra("link_type", link_type);
        // The notification id is derived the same way as in sendNotification, so the target screen
        // receives the id that was posted.
        realIntent.putExtra("notify_id", notifyId);
        //Intent.FLAG_ACTIVITY_CLEAR_TOP 清除task中包含的所有activity
        //Intent.FLAG_ACTIVITY_NO_HISTORY activity不被保存在任务栈
        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean haveIntent = false;
        // Each case that sets haveIntent also fills realIntent's data URI and package; the other
        // cases leave only the two extras and the flag on it.
        switch (link_type) {//消息类型   为1时打开阅读  为2时打开网页  为4时打开书籍详情  其他无跳转
            case 1:
                haveIntent = true;
                processReaderJump(context, bean, realIntent);
                break;
            case 2:
                haveIntent = true;
                processH5Jump(context, bean, realIntent);
                break;
            case 3://无跳转
                break;
            case 4:
                haveIntent = true;
                processBookDetailsJump(context, bean, realIntent);
                break;
            case 7:
                break;
        }
        return haveIntent;
    }

    /**
     * Serialises the book id, content id and order into the reader URL, then mirrors that URL's
     * query parameters into string extras.
     */
    private static void processReaderJump(Context context, NotifyBean notify, Intent realIntent) {
        ReaderInputParams readerInputParams = new ReaderInputParams();
        readerInputParams.book_id = notify.notify_book_id;
        readerInputParams.content_id = notify.notify_content_id;
        readerInputParams.order = notify.notify_order_id;
        String readerStr = getReaderUrl(context, readerInputParams);
        Uri uri = Uri.parse(readerStr);
        // Restricting the package keeps the data URI resolved by this app's own screens.
        realIntent.setPackage(Xutils.getContext().getPackageName());
        realIntent.setData(uri);
        //将data里面的参数传递到intent中
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        // Each named query parameter becomes a string extra, so the target can read it from the
        // extras as well as from the data URI.
        if (queryParameterNames != null && queryParameterNames.size() > 0) {
            for (String queryParameterName : queryParameterNames) {
                if (!TextUtils.isEmpty(queryParameterName)) {
                    realIntent.putExtra(queryParameterName, uri.getQueryParameter(queryParameterName));
                }
            }
        }
    }

    /**
     * notify_url is used here as the book id, not as a web address.
     */
    private static void processBookDetailsJump(Context context, NotifyBean notify, Intent realIntent) {
        String bookDetailsStr = getBookDetailsUrl(context, notify.notify_url);
        Uri uri = Uri.parse(bookDetailsStr);
        realIntent.setPackage(Xutils.getContext().getPackageName());
        realIntent.setData(uri);
        //将data里面的参数传递到intent中
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames != null && queryParameterNames.size() > 0) {
            for (String queryParameterName : queryParameterNames) {
                if (!TextUtils.isEmpty(queryParameterName)) {
                    realIntent.putExtra(queryParameterName, uri.getQueryParameter(queryParameterName));
                }
            }
        }
    }

    /**
     * The web address and the notification title are passed as the url and title parameters of the
     * app's common web page screen.
     */
    private static void processH5Jump(Context context, NotifyBean notify, Intent realIntent) {
        String h5Str = getH5CommonH5Url(context, notify.notify_url, notify.notify_theme);
        Uri uri = Uri.parse(h5Str);
        realIntent.setPackage(Xutils.getContext().getPackageName());
        realIntent.setData(uri);
        //将data里面的参数传递到intent中
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames != null && queryParameterNames.size() > 0) {
            for (String queryParameterName : queryParameterNames) {
                if (!TextUtils.isEmpty(queryParameterName)) {
                    realIntent.putExtra(queryParameterName, uri.getQueryParameter(queryParameterName));
                }
            }
        }
    }

    public static String getBookDetailsUrl(Context context, String params) {
        // For example, params "123" gives a map of book_id to "123", which linkUrl joins to
        // base_jump_url plus book_detail.
        Map map = new HashMap();
        map.put("book_id", params);
        return Utils.linkUrl(context.getString(R.string.base_jump_url) + context.getString(R.string.book_detail), map);
    }

    public static String getH5CommonH5Url(Context context, String url, String title) {
        Map map = new HashMap();
        map.put("url", url);
        map.put("title", title);
        return Utils.linkUrl(context.getString(R.string.base_jump_url) + context.getString(R.string.comm_url), map);
    }

    public static String getReaderUrl(Context context, ReaderInputParams params) {
        // Converting the bean to JSON and back turns its fields into map keys such as book_id,
        // content_id and order.
        String json = JsonUtils.bean2Json(params);
        Map map = JsonUtils.jsonStrToMap(json);
        return Utils.linkUrl(context.getString(R.string.base_jump_url) + context.getString(R.string.reader), map);
    }


    /**
     * 方法描述: 创建channel
     *
     * @param channelId   频道
     * @param channelName 名称
     * @param importance  优先级
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        // Uses the same string as both the channel id and the channel name, at the given
        // importance.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) Xutils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }


}
