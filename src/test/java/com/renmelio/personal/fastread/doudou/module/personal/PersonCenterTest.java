/*
 * Logs in user 1001, opens the main screen, taps the me tab and waits until the user card shows
 * the name served by the class-wide backend. It then checks the ID, bean count, balance and
 * sign-in labels against that user's data.
 */
package com.renmelio.personal.fastread.doudou.module.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.home.fastread.doudou.module.activity.AppMainActivity;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/** The "me" tab of the main screen shows the logged-in user's card from the backend. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
    /**
     * One backend serves every test of the class, so whatever a test changes in its data stays for
     * the tests after it.
     */
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();


    @Test
    public void meTabShowsTheUsersCardFromTheBackend() throws Exception {
        // The stored user id and the login state of 200 must both be set before the activity is
        // built, so that the me tab loads this user's card.
        UserUtils.saveUserId("1001");
        MMKVUserManager.getInstance().setLoginState(200);
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        main.findViewById(R.id.wode).performClick();
        // The name arrives after an asynchronous load, so the test polls for it; the null check
        // keeps the cast from failing before the view exists.
        waitFor(() -> main.findViewById(R.id.username) != null
                && "Reader One".contentEquals(((TextView) main.findViewById(R.id.username)).getText()));
        assertEquals("用户ID：1001", ((TextView) main.findViewById(R.id.user_id)).getText().toString());
        assertEquals("120", ((TextView) main.findViewById(R.id.user_golden_bean)).getText().toString());
        // The balance renders with two decimals, so the data gives "3.00" here rather than "3".
        assertEquals("3.00", ((TextView) main.findViewById(R.id.user_money)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.sign_count)).getText().toString().startsWith("本周已累计签到"));
    }
}
