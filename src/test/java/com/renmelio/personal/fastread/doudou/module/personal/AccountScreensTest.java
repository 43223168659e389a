/*
 * Drives the profile, phone-binding and golden-bean screens under Robolectric, with the backend
 * held by the HostTests.Backend class rule. Each test poses as a user from the backend's data by
 * saving the user id and setting login state 200, opens a screen and polls until it has loaded.
 * Changes are checked on screen and in the backend's users table, read as JSON through table and
 * user. started finds the next screen among the intents recorded on the application or on a given
 * activity, and enterCode fills the phone and SMS-code fields the binding screens share.
 */
package com.renmelio.personal.fastread.doudou.module.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.activity.BindPhoneActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.BindResultActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.MyGoldenBeanActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.SecurityCheckActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.UpdateBindPhoneActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.UserInfoActivity;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/** The account screens: profile, binding and changing the phone, golden-bean history. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * One backend serves every test of the class.
     */
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    private static JsonElement table(String name) throws Exception {
        return new JsonParser().parse(backend.table(name));
    }

    /**
     * Scans the users array for the entry whose user_id equals id and returns the named field as a
     * string; null when no user matches.
     */
    private static String user(String id, String key) throws Exception {
        for (JsonElement e : table("users").getAsJsonArray())
            if (e.getAsJsonObject().get("user_id").getAsString().equals(id)) return e.getAsJsonObject().get(key).getAsString();
        return null;
    }

    /**
     * Null when no code is stored for the phone yet or the table cannot be read, so it can sit
     * directly in a wait condition.
     */
    private static String sms(String phone) {
        try {
            JsonObject sent = table("sms").getAsJsonObject().getAsJsonObject(phone);
            return sent == null ? null : sent.get("code").getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the id and login state 200 before the screen is built, so it loads that user; a filled
     * registration time marks the load as done.
     */
    private static UserInfoActivity profile(String id) throws Exception {
        UserUtils.saveUserId(id);
        MMKVUserManager.getInstance().setLoginState(200);
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.reg_time)).length() > 0);
        return a;
    }

    private static Intent started(Activity from, Class<?> cls) throws Exception {
        // The one-element array lets the lambda pass its result out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Each poll drains the application's queue and then the activity's, keeping the last
            // intent for cls and dropping the rest.
            while ((next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    || (next = shadowOf(from).getNextStartedActivity()) != null)
                if (cls.getName().equals(next.getComponent().getClassName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Types the phone, asks for a code and types the code the backend sent. */
    private static void enterCode(Activity a, String phone) throws Exception {
        // A null phone leaves the field untouched, for screens that already hold the phone; the
        // code is then awaited under 13800000002, the phone of user 1002.
        if (phone != null) ((EditText) a.findViewById(R.id.input_phone)).setText(phone);
        a.findViewById(R.id.send_checkcode).performClick();
        String to = phone != null ? phone : "13800000002";
        // The code field is filled only once the backend holds a code for that phone.
        waitFor(() -> sms(to) != null);
        ((EditText) a.findViewById(R.id.invited_code)).setText(sms(to));
    }

    @Test
    public void profileShowsTheUserAndSavesTheSexPickedOnTheWheel() throws Exception {
        UserInfoActivity a = profile("1001");
        // User 1001's nickname and phone come from the backend's data; the phone shows masked,
        // keeping the first three and last four digits.
        assertEquals("Reader One", ((EditText) a.findViewById(R.id.edit_nick_name)).getText().toString());
        assertEquals("138****0001", ((TextView) a.findViewById(R.id.update_phone)).getText().toString());
        a.findViewById(R.id.txt_character).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.wheelview)).setCurrentItem(2);
        picker.findViewById(R.id.btn_submit).performClick();
        assertEquals("女", ((TextView) a.findViewById(R.id.txt_character)).getText().toString());
        // The save is asynchronous, so the users table is polled until the sex field reads 2.
        waitFor(() -> {
            try {
                return "2".equals(user("1001", "sex"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aBoundPhoneIsChangedAfterTheSecurityCheckOfTheOldOne() throws Exception {
        UserInfoActivity info = profile("1002");
        info.findViewById(R.id.update_phone).performClick();
        // User 1002 already has a phone, so the tap opens the bind-result screen, which shows it
        // masked.
        BindResultActivity result = Robolectric.buildActivity(BindResultActivity.class, started(info, BindResultActivity.class)).setup().get();
        assertEquals("已绑定手机号：138****0002", ((TextView) result.findViewById(R.id.bind_state)).getText().toString());
        result.findViewById(R.id.change_phone).performClick();
        Intent check = started(result, SecurityCheckActivity.class);
        // Changing the phone first runs a security check, which gets the old phone as its phone
        // extra.
        assertEquals("13800000002", check.getStringExtra("phone"));

        SecurityCheckActivity security = Robolectric.buildActivity(SecurityCheckActivity.class, check).setup().get();
        // No phone is typed here; the code goes to the old phone 13800000002.
        enterCode(security, null);
        security.findViewById(R.id.next).performClick();
        UpdateBindPhoneActivity update = Robolectric.buildActivity(UpdateBindPhoneActivity.class, started(security, UpdateBindPhoneActivity.class)).setup().get();
        // The new phone gets its own code before the change is confirmed.
        enterCode(update, "13900000002");
        update.findViewById(R.id.sure_update).performClick();
        waitFor(update::isFinishing);
        assertEquals("13900000002", user("1002", "phone"));
    }

    @Test
    public void aPhonelessAccountBindsAPhoneAndSeesItBound() throws Exception {
        UserInfoActivity info = profile("1003");
        // User 1003 has no phone, so the same tap opens BindPhoneActivity instead.
        info.findViewById(R.id.update_phone).performClick();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, started(info, BindPhoneActivity.class)).setup().get();
        enterCode(bind, "13700000003");
        bind.findViewById(R.id.sure_update).performClick();
        waitFor(bind::isFinishing);
        assertEquals("13700000003", user("1003", "phone"));
        // Once bound, the bind screen starts the result screen, which shows the new phone masked.
        BindResultActivity result = Robolectric.buildActivity(BindResultActivity.class, started(bind, BindResultActivity.class)).setup().get();
        assertEquals("已绑定手机号：137****0003", ((TextView) result.findViewById(R.id.bind_state)).getText().toString());
    }

    @Test
    public void goldenBeanHistoryListsTheUsersBeans() throws Exception {
        // No profile is opened first, so the id and login state are set here.
        UserUtils.saveUserId("1001");
        MMKVUserManager.getInstance().setLoginState(200);
        MyGoldenBeanActivity a = Robolectric.buildActivity(MyGoldenBeanActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_view);
        // Rows are bound asynchronously; the wait needs a first row that already holds its title
        // view.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.title) != null);
        assertEquals("Welcome beans", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Bean amounts are shown with a plus sign and a space.
        assertEquals("+ 120", ((TextView) list.getChildAt(0).findViewById(R.id.beans)).getText().toString());
    }
}
