/*
 * Drives the phone and SMS-code login screens under Robolectric against a local backend that one
 * class hook starts and another stops. sendCode first registers a device guest through
 * StartConfigTest, builds LoginActivity, types the phone, taps send and polls the backend's sms
 * table until a code for that phone appears; submit then types a code and taps login without
 * waiting. The tests read the outcome from the user stores, from EventBus events caught with
 * AccountTests.Recorder, from toasts and from the intents Robolectric records as started. User
 * state is shared by the whole process, so each test sets the parts it relies on before acting.
 */
package com.renmelio.personal.fastread.doudou.module.login;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.login.activity.FlashLoginActivity;
import com.renmelio.personal.fastread.doudou.module.login.activity.LoginActivity;
import com.renmelio.personal.fastread.doudou.module.login.activity.LoginNewUserActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/**
 * Phone + SMS-code login, the new user's nickname, and one-tap login on a host without it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        // Runs once before the first test; the backend listens on port 18088 and serves the files
        // under stubs/backend/data.
        AccountTests.startBackend();
    }

    @AfterClass
    public static void stop() {
        // Runs after the last test; stopBackend does nothing when no backend was started.
        AccountTests.stopBackend();
    }

    /** Types the phone into the login screen and asks the backend for a code. */
    static LoginActivity sendCode(String phone) throws Exception {
        // A guest user id must exist before the login screen opens; registerGuest clears any
        // earlier user and waits for its BindDeviceEvent.
        StartConfigTest.registerGuest();
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners are in place.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_phone)).setText(phone);
        login.findViewById(R.id.send_validation_code).performClick();
        // Sending is asynchronous, so this returns only once the backend has stored a code for the
        // phone; a failed read of the table counts as not yet.
        waitFor(() -> {
            try {
                return AccountTests.smsCode(phone) != null;
            } catch (Exception e) {
                return false;
            }
        });
        return login;
    }

    /**
     * Nothing is awaited here, so each test polls for the event, toast or state it expects.
     */
    static void submit(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.input_validation_code)).setText(code);
        login.findViewById(R.id.user_login).performClick();
    }

    @Test
    public void aWrongCodeShowsTheBackendsError() throws Exception {
        LoginActivity login = sendCode("13800000001");
        String code = AccountTests.smsCode("13800000001");
        // Picks a code sure to differ from the issued one: 1111 when the backend sent 0000,
        // otherwise 0000.
        submit(login, code.equals("0000") ? "1111" : "0000");
        // The error text is whatever the backend answers, read from the latest toast.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The login state must still be 0 after the rejected code.
        assertEquals(0, MMKVUserManager.getInstance().getLoginState());
    }

    @Test
    public void aNewPhoneLogsInAndGoesOnToTheNickname() throws Exception {
        // A phone the backend has not seen yet: 139 plus the last eight digits of the current
        // milliseconds, zero-padded; 1700000123456 ms gives 13900123456.
        String phone = String.format("139%08d", System.currentTimeMillis() % 100000000);
        MMKVDefaultManager.getInstance().setOfflineUserId(""); // no earlier sign-out elsewhere in this process
        LoginActivity login = sendCode(phone);
        // Kept to prove the login replaces the guest id.
        String guest = UserUtils.getUserId();
        // Registered before submitting so a LoginEvent posted quickly is not missed.
        AccountTests.Recorder<LoginEvent> logins = new AccountTests.Recorder<>(LoginEvent.class);
        submit(login, AccountTests.smsCode(phone));
        waitFor(() -> !logins.events.isEmpty());
        // EventBus.getDefault() is shared by every test, so the recorder is removed before it can
        // collect later tests' events.
        logins.unregister();
        assertTrue(UserUtils.isLogin());
        assertNotEquals(guest, UserUtils.getUserId());
        assertTrue(login.isFinishing());
        // A new phone's login finishes the login screen and starts the nickname screen; the intent
        // is read from the application's shadow.
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginNewUserActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent, so the extras the login screen passed reach the new
        // screen.
        LoginNewUserActivity newUser = Robolectric.buildActivity(LoginNewUserActivity.class, next).setup().get();
        ((EditText) newUser.findViewById(R.id.input_nike_name)).setText("读者一号");
        AccountTests.Recorder<UpdateInfoEvent> updates = new AccountTests.Recorder<>(UpdateInfoEvent.class);
        newUser.findViewById(R.id.update_nike_name).performClick();
        // Saving the nickname posts UpdateInfoEvent, awaited before checking that the screen
        // closed.
        waitFor(() -> !updates.events.isEmpty());
        updates.unregister();
        assertTrue(newUser.isFinishing());
    }

    @Test
    public void oneTapLoginIsUnavailableAndLeadsToPhoneLogin() throws Exception {
        // Login state 0 makes the one-tap screen start as logged out.
        MMKVUserManager.getInstance().setLoginState(0);
        FlashLoginActivity flash = Robolectric.buildActivity(FlashLoginActivity.class).setup().get();
        // The one-tap screen finishes by itself when one-tap login is unavailable on this host.
        waitFor(flash::isFinishing);
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other screens may have been started first, so intents are skipped until the one for
        // LoginActivity.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Phone login opens with an empty phone extra, and the login state stays 0.
        assertEquals("", next.getStringExtra("phone"));
        assertEquals(0, MMKVUserManager.getInstance().getLoginState());
    }
}
