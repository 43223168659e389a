/*
 * Sends pushes into the app through the entry points the push SDKs use, a package-limited
 * broadcast and direct calls on GeTuiIntentService. It then checks the registered listeners, the
 * per-user message store, the notifications and what a tap on them starts, and the reports in the
 * backend's tables. jpush() broadcasts and then drains the main looper, so the receiver has run
 * before the asserts. lastNotification() reads the newest notification from the
 * NotificationManager shadow. Each test signs in as the user whose data it checks.
 */
package com.renmelio.novel.fastread.doudou.module.message;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.igexin.sdk.message.GTTransmitMessage;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.business.interfaces.IDisposeMessage;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMessageService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.novel.fastread.doudou.R;
import com.renmelio.novel.fastread.doudou.module.message.manager.MessageCenter;
import com.renmelio.novel.fastread.doudou.module.message.manager.MessageDao;
import com.renmelio.novel.fastread.doudou.module.message.presenter.MessagePageLoader;
import com.renmelio.novel.fastread.doudou.module.message.push.GeTuiIntentService;
import com.renmelio.novel.fastread.doudou.module.message.push.PushSettingActivity;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/**
 * Messages and push: pushes are delivered as the SDKs deliver them (JPush broadcasts to the
 * manifest's receiver, Getui calls its intent service), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePushTest {
    /**
     * One backend serves the class; data() reads its tables for the click and push-setting
     * reports.
     */
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();


    static String data(String table) {
        try {
            // Whitespace is stripped so the checks can match compact JSON fragments. Any failure
            // reading the table returns an empty string, which makes a waitFor condition false
            // instead of throwing.
            return backend.table(table).replaceAll("\\s", "");
        } catch (Exception e) {
            return "";
        }
    }

    /** A JPush broadcast as the SDK sends it to the app's receiver. */
    static void jpush(String action, String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Limited to the app's package, so only its own receiver gets the broadcast.
        Intent intent = new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName());
        intent.putExtra(key, value);
        app.sendBroadcast(intent);
        // Idling runs the receiver before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Notification lastNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The newest notification is the last in the list. With no notifications, get throws.
        return all.get(all.size() - 1);
    }

    @Test
    public void aJPushMessageReachesTheListenersAndIsStoredForTheUser() {
        UserUtils.saveUserId("1001");
        List<MessageBean> heard = new ArrayList<>();
        IDisposeMessage listener = heard::add;
        IMessageService service = ARouter.getInstance().navigation(IMessageService.class);
        // The listener is registered only around the one broadcast, so heard must hold exactly
        // that message.
        service.register(listener);
        jpush("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE",
                "{\"message_id\":\"9\",\"style_type\":\"1\",\"createtime\":\"2026-12-17\",\"notify\":{\"notify_theme\":\"New chapter\"}}");
        service.unregister(listener);

        assertEquals(1, heard.size());
        // The stored copy is the last row of user 1001's store.
        List<MessageBean> stored = new MessageDao("1001").queryAll();
        assertEquals("9", stored.get(stored.size() - 1).message_id);
        assertEquals("New chapter", stored.get(stored.size() - 1).notify.notify_theme);
    }

    @Test
    public void aStyle4PushIsANotificationWhoseTapOpensTheBookAndReportsTheClick() throws Exception {
        UserUtils.saveUserId("1001");
        jpush("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE",
                "{\"message_id\":\"2\",\"style_type\":\"4\",\"notify\":{\"notify_id\":\"2\",\"notify_link_type\":\"4\",\"notify_theme\":\"Weekend reading\",\"notify_url\":\"104\"}}");
        Notification notification = lastNotification();
        assertEquals("Weekend reading", shadowOf(notification).getContentTitle().toString());

        // Sending the content intent can start more than one activity. The loop drains them all
        // and keeps the last one that carries data, the deep link.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getData() != null) started = next;
        }
        // Link type 4 with notify_url 104 must become the book detail link for book 104, handled
        // by BookDetailsActivity.
        assertEquals("client://renmelio/book_detail?book_id=104", started.getDataString());
        assertEquals("com.renmelio.books.fastread.doudou.module.bookcity.activity.BookDetailsActivity", started.getComponent().getClassName());
        // the click is reported for message 2 (notify_id), the last one of the backend's messages
        waitFor(() -> data("messages").endsWith("\"clicked_by\":[\"1001\"]}]"));
    }

    @Test
    public void anOlderNotificationKeepsItsOwnTarget() throws Exception {
        UserUtils.saveUserId("1001");
        jpush("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE",
                "{\"message_id\":\"1\",\"style_type\":\"4\",\"notify\":{\"notify_id\":\"1\",\"notify_link_type\":\"1\",\"notify_theme\":\"Read on\",\"notify_book_id\":\"101\"}}");
        jpush("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE",
                "{\"message_id\":\"2\",\"style_type\":\"4\",\"notify\":{\"notify_id\":\"2\",\"notify_link_type\":\"4\",\"notify_theme\":\"Weekend reading\",\"notify_url\":\"104\"}}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1, from the first push, must still open the reader for book 101
        // after push 2 arrived, so each notification keeps its own intent.
        shadowOf(nm).getNotification(1).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getData() != null) started = next;
        }
        // Only the part before the query is compared; the book id is checked as an extra.
        assertEquals("client://renmelio/reader", started.getDataString().split("\\?")[0]);
        assertEquals("101", started.getStringExtra("book_id"));
    }

    @Test
    public void getuiSavesTheClientIdAndTurnsAPayloadIntoANotificationOpeningItsUrl() {
        // initConfig starts GeTuiIntentService with the client id. The loop drains all started
        // services and keeps the last one aimed at that class.
        ARouter.getInstance().navigation(IMessageService.class).initConfig();
        Intent clientId = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (GeTuiIntentService.class.getName().equals(next.getComponent().getClassName())) clientId = next;
        }
        // The service is built from that intent and started, which must store its clientid extra
        // as the push guid.
        GeTuiIntentService service = Robolectric.buildService(GeTuiIntentService.class, clientId).create().startCommand(0, 1).get();
        assertEquals(clientId.getStringExtra("clientid"), UserUtils.getPushGuid());

        // The payload is UTF-8 JSON with a title, content and url. The notification's saved intent
        // must carry the url as data and book_id as an extra.
        service.onReceiveMessageData(service, new GTTransmitMessage(
                "{\"title\":\"Free today\",\"content\":\"c\",\"url\":\"client://renmelio/book_detail?book_id=101\"}".getBytes(StandardCharsets.UTF_8)));
        Notification notification = lastNotification();
        assertEquals("Free today", shadowOf(notification).getContentTitle().toString());
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("client://renmelio/book_detail?book_id=101", target.getDataString());
        assertEquals("101", target.getStringExtra("book_id"));
    }

    @Test
    public void aGetuiPayloadThatIsNotJsonIsDropped() {
        GeTuiIntentService service = Robolectric.buildService(GeTuiIntentService.class).create().get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are counted before and after, so ones left by earlier tests don't matter.
        int shown = shadowOf(nm).size();
        service.onReceiveMessageData(service, new GTTransmitMessage("free books today".getBytes(StandardCharsets.UTF_8)));
        assertEquals(shown, shadowOf(nm).size());
    }

    @Test
    public void theStoreKeepsOneRowPerMessageAndPagesByTwenty() {
        // A new user, 2002, starts with an empty store. 25 different ids and then a repeat of m3
        // must leave 25 rows: two pages, with 20 rows on page 0 and 5 on page 1.
        UserUtils.saveUserId("2002");
        for (int i = 0; i < 25; i++) {
            MessageBean bean = new MessageBean();
            bean.message_id = "m" + i;
            MessageCenter.getInstance().handleMessage(bean);
        }
        MessageBean again = new MessageBean();
        again.message_id = "m3";
        MessageCenter.getInstance().handleMessage(again);

        MessagePageLoader loader = new MessagePageLoader();
        assertEquals(2, loader.getTotalpage());
        assertEquals(20, loader.loadPage(0).size());
        assertEquals(5, loader.loadPage(1).size());
    }

    @Test
    public void aPushSettingSwitchIsKeptByTheBackend() throws Exception {
        UserUtils.saveUserId("1002");
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyler_view);
        // The list comes from the backend. The test waits until the adapter has three items and
        // three rows are laid out, because the rows are searched by child index.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row is found by its title text, not by its position.
            if ("Recommendations".equals(((TextView) row.findViewById(R.id.push_title)).getText().toString())) {
                row.findViewById(R.id.push_switch).performClick();
            }
        }
        // The backend's push table must then hold {"3":1} under user 1002.
        waitFor(() -> data("push").contains("\"1002\":{\"3\":1}"));
    }
}
