/*
 * Runs the money screens against the shared backend: exchanging beans in the bonus pool, a full
 * WeChat withdrawal and the records that list it. Every check of stored data parses the backend's
 * tables as JSON through table, user and sms. The backend keeps its changes for the whole class,
 * so amounts are read before each test and asserted relative to that. The rmb_balance field is
 * kept in hundredths: a withdrawal of "1" subtracts 100 and shows as "1.00". The withdrawal test
 * depends on its order of steps: bind WeChat, take the SMS code, submit, then open the result page
 * and both record lists.
 */
package com.renmelio.personal.fastread.doudou.module.personal;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.ksgb.fastread.doudou.mfxsj.wxapi.WXEntryActivity;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.activity.BonusOpenActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.CashWithdrawalActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.CashWithdrawalResultActivity;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/**
 * The bonus pool exchanges beans for change; a withdrawal binds WeChat, takes the SMS code and
 * shows its result; the change and withdrawal records list it.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest {
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    @Before
    public void login() {
        UserUtils.saveUserId("1001");
        MMKVUserManager.getInstance().setLoginState(200);
    }

    @Test
    public void bonusPoolExchangesBeansForChange() throws Exception {
        // The starting balance is read first because an earlier test may already have changed it.
        int change = user().get("rmb_balance").getAsInt();
        BonusOpenActivity open = Robolectric.buildActivity(BonusOpenActivity.class).setup().get();
        waitFor(() -> text(open.findViewById(R.id.beanCount)).equals("剩余金豆：120"));
        assertEquals("1000.0", text(open.findViewById(R.id.countView)));
        ((EditText) open.findViewById(R.id.input)).setText("100");
        open.findViewById(R.id.btn_change).performClick();
        waitFor(() -> text(open.findViewById(R.id.title_count)).equals("兑换成功"));
        assertEquals("0.10", text(open.findViewById(R.id.countView)));
        assertEquals("剩余金豆：20", text(open.findViewById(R.id.beanCount)));
        assertEquals(20, user().get("beans_balance").getAsInt());
        assertEquals(change + 10, user().get("rmb_balance").getAsInt());
    }

    @Test
    public void bonusPoolWithAnExtraOfAnotherTypeLoadsThePoolFromTheBackend() throws Exception {
        // The expected bean label is built from the stored balance, since the exchange test may
        // already have run and changed it.
        String beans = "剩余金豆：" + user().get("beans_balance").getAsInt();
        // A Bundle under "data" is not the extra the screen takes as its pool, so it must load the
        // pool from the backend.
        Intent intent = new Intent().putExtra("data", new Bundle());
        BonusOpenActivity open = Robolectric.buildActivity(BonusOpenActivity.class, intent).setup().get();
        waitFor(() -> text(open.findViewById(R.id.beanCount)).equals(beans));
    }

    @Test
    public void withdrawalBindsWechatTakesTheCodeAndShowsTheResult() throws Exception {
        int change = user().get("rmb_balance").getAsInt();
        CashWithdrawalActivity cash = Robolectric.buildActivity(CashWithdrawalActivity.class).setup().get();
        // The balance label shows the stored hundredths divided by 100 with two decimals, for
        // example 300 as "3.00".
        waitFor(() -> text(cash.findViewById(R.id.balance)).equals(String.format("%1$.2f", change / 100f)));
        ((EditText) cash.findViewById(R.id.amount)).setText("1");
        cash.findViewById(R.id.submit).performClick();
        // Submitting without a bound account opens the binding fragment under this tag.
        waitFor(() -> cash.getSupportFragmentManager().findFragmentByTag("bind_cash_account") != null);
        Fragment bind = cash.getSupportFragmentManager().findFragmentByTag("bind_cash_account");
        // the button reads 绑定微信 at once; taps count once the binding lookup has answered
        waitFor(() -> text(bind.getView().findViewById(R.id.bind)).equals("绑定微信") && infoLoaded(bind));
        bind.getView().findViewById(R.id.bind).performClick();
        Intent wx = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Building the WeChat entry activity from the intent the bind button sent completes the
        // binding in the backend, after which the button reads 继续提现.
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        waitFor(() -> text(bind.getView().findViewById(R.id.bind)).equals("继续提现"));
        assertTrue(user().get("weixin_bind").getAsString().startsWith("wx-"));

        cash.findViewById(R.id.send_code).performClick();
        // The backend records each issued code in its sms table, keyed by phone number, so the
        // test waits for this user's entry.
        waitFor(() -> sms().has("13800000001"));
        String code = sms().getAsJsonObject("13800000001").get("code").getAsString();
        int[] boxes = {R.id.input1, R.id.input2, R.id.input3, R.id.input4};
        // Each of the four boxes takes one character of the code, so the code must be at least
        // four characters long.
        for (int i = 0; i < 4; i++) ((EditText) cash.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        cash.findViewById(R.id.submit).performClick();
        waitFor(cash::isFinishing);
        Intent result = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CashWithdrawalResultActivity.class.getName(), result.getComponent().getClassName());
        CashWithdrawalResultActivity page = Robolectric.buildActivity(CashWithdrawalResultActivity.class, result).setup().get();
        assertEquals("1.00", text(page.findViewById(R.id.total_amount)));
        // The stored balance drops by 100 hundredths for the 1.00 withdrawn.
        assertEquals(change - 100, user().get("rmb_balance").getAsInt());

        // The container activity shows whichever fragment the path extra names; the same pattern
        // opens the change list below.
        Intent records = new Intent().putExtra("ARG_PARAM_FRAGMENT_PATH", "/personal/fragment_person_withdrawals_record");
        SlideUpFragmentContainerActivity list = Robolectric.buildActivity(SlideUpFragmentContainerActivity.class, records).setup().get();
        waitFor(() -> text(list.findViewById(R.id.record_amount)).equals("-1.00"));
        assertEquals("微信提现（审核中）", text(list.findViewById(R.id.record_title)));

        Intent myChange = new Intent().putExtra("ARG_PARAM_FRAGMENT_PATH", "/personal/fragment_my_change");
        SlideUpFragmentContainerActivity mine = Robolectric.buildActivity(SlideUpFragmentContainerActivity.class, myChange).setup().get();
        waitFor(() -> text(mine.findViewById(R.id.record_title)).equals("提现"));
        assertEquals("-1.00", text(mine.findViewById(R.id.record_amount)));
    }

    /**
     * Reads the fragment's private infoLoaded flag by reflection. If the field is missing or
     * unreadable, the test fails with an AssertionError.
     */
    private static boolean infoLoaded(Fragment bind) {
        try {
            Field loaded = bind.getClass().getDeclaredField("infoLoaded");
            loaded.setAccessible(true);
            return loaded.getBoolean(bind);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Gives "" for a view not yet present, so the waitFor conditions can poll before the view
     * exists.
     */
    private static String text(Object view) {
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static JsonElement table(String name) {
        return new JsonParser().parse(backend.table(name));
    }

    /**
     * Returns user 1001's row, or null if that row is absent, in which case callers fail when they
     * read a field.
     */
    private static JsonObject user() {
        for (JsonElement e : table("users").getAsJsonArray())
            if ("1001".equals(e.getAsJsonObject().get("user_id").getAsString())) return e.getAsJsonObject();
        return null;
    }

    /**
     * The sms table is an object keyed by phone number, each entry holding the issued code.
     */
    private static JsonObject sms() {
        return table("sms").getAsJsonObject();
    }

}
