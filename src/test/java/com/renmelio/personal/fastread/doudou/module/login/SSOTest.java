/*
 * Checks single sign-on against the local backend: this device logs in by phone, then a second
 * login for the same phone is made straight over HTTP, as another device would, and SSOManager's
 * timer task is run by hand. get issues a plain GET and reads the body to its end so the request
 * completes; startedActivities drains and returns the class names of the activities started since
 * the last drain. The test drains once after its own login, so the later checks see only what the
 * forced logout and the dialog start.
 */
package com.renmelio.personal.fastread.doudou.module.login;

import android.app.Application;
import android.content.Intent;

import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.activity.FlashLoginActivity;
import com.renmelio.personal.fastread.doudou.module.login.activity.LoginActivity;
import com.renmelio.personal.fastread.doudou.module.login.activity.SSOLoginActivity;
import com.renmelio.personal.fastread.doudou.module.login.utils.SSOManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/**
 * Single sign-on: a login on another device changes the token on the backend; the watchdog then
 * logs this device out to its guest account and opens the "signed in elsewhere" dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SSOTest {

    @BeforeClass
    public static void start() throws Exception {
        AccountTests.startBackend();
    }

    @AfterClass
    public static void stop() {
        AccountTests.stopBackend();
    }

    static void get(String path) throws Exception {
        // Only the request's effect on the backend matters, so the body is read and dropped; port
        // 18088 is the one AccountTests starts the backend on.
        try (InputStream in = new URL("http://localhost:18088/" + path).openStream()) {
            while (in.read() != -1) ;
        }
    }

    /**
     * Each call empties Robolectric's queue of started intents, so two calls never report the same
     * start.
     */
    static List<String> startedActivities() {
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void aLoginElsewhereLogsOutToTheGuestAndOpensTheDialog() throws Exception {
        String phone = "13700000001";
        LoginActivity login = LoginTest.sendCode(phone);
        // The device's guest id, which the forced logout should restore.
        String guest = MMKVDefaultManager.getInstance().getDeviceUserId();
        LoginTest.submit(login, AccountTests.smsCode(phone));
        waitFor(UserUtils::isLogin);
        String user = UserUtils.getUserId();
        // Drops the starts caused by the login, such as the nickname screen.
        startedActivities();

        get("app/phone/sendmsg/60?phone=" + phone);
        get("app/mfxsjuser/login_register?phone=" + phone + "&code=" + AccountTests.smsCode(phone));
        // The task field is private, so reflection reads it and its run() is called on this thread
        // rather than waiting for its timer.
        Field task = SSOManager.class.getDeclaredField("mTimerTask");
        task.setAccessible(true);
        ((TimerTask) task.get(SSOManager.getInstance())).run();
        waitFor(() -> !UserUtils.isLogin());
        // After the logout the current id is the device guest again and the former user's id is
        // kept as the offline user id.
        assertEquals(guest, UserUtils.getUserId());
        assertEquals(user, MMKVDefaultManager.getInstance().getOfflineUserId());
        assertTrue(startedActivities().contains(SSOLoginActivity.class.getName()));

        SSOLoginActivity dialog = Robolectric.buildActivity(SSOLoginActivity.class).setup().get();
        // Back leaves the dialog open; only the confirm button closes it and starts the one-tap
        // login screen.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(startedActivities().contains(FlashLoginActivity.class.getName()));
    }
}
