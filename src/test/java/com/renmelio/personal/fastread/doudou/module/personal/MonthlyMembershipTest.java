/*
 * Checks the no-ad monthly membership screens against the HostTests.Backend backend, whose
 * membership rows PersonalHandlers sets and reads directly. open poses as a logged-in user and
 * waits until the price and the user name have loaded. Payment runs through a local WeChat API
 * class whose static answerPayAsPaid flag is set by reflection; payThroughWechat taps pay, waits
 * for the intent that starts WXPayEntryActivity, runs a caller's check and then builds that
 * activity to deliver the answer. The @After hook turns the flag back to unpaid, so a paid answer
 * never carries into the next test.
 */
package com.renmelio.personal.fastread.doudou.module.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.ksgb.fastread.doudou.mfxsj.wxapi.WXPayEntryActivity;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.pay.PayTypeSelectDialog;
import com.renmelio.personal.fastread.doudou.module.personal.activity.ChargeNoADActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.MonthlyMembershipActivity;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;

import backend.PersonalHandlers;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/** The no-ad monthly membership: the user's status from the backend, paying through WeChat, the no-ad charge page. */
@RunWith(RobolectricTestRunner.class)
public class MonthlyMembershipTest {
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    @After
    public void payUnpaidAgain() throws Exception {
        wechatAnswersPaid(false);
    }

    /** The WeChat stand-in answers unpaid; only test code turns its switch. */
    private static void wechatAnswersPaid(boolean paid) throws Exception {
        // The class is loaded by name and its static field written by reflection, with null as the
        // instance.
        Field f = Class.forName("com.tencent.mm.sdk.openapi.LocalWXAPI").getDeclaredField("answerPayAsPaid");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }

    private static MonthlyMembershipActivity open(String userId) throws Exception {
        UserUtils.saveUserId(userId);
        MMKVUserManager.getInstance().setLoginState(200);
        MonthlyMembershipActivity a = Robolectric.buildActivity(MonthlyMembershipActivity.class).setup().get();
        // Two signs of loading: a non-empty price and a user name other than the guest-mode text.
        waitFor(() -> text(a, R.id.price).length() > 0 && !text(a, R.id.user_name).equals("游客模式"));
        return a;
    }

    private static String text(MonthlyMembershipActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachMembershipStateOfTheUser() throws Exception {
        // End time in Unix seconds, five days (5 * 86400 s) from now.
        long end = System.currentTimeMillis() / 1000 + 5 * 86400;
        PersonalHandlers.setMembership(backend.server(), "1002", 0, 0);
        // State 0 with no end time shows the not-yet-a-member text.
        assertEquals("您还不是包月会员哦~", text(open("1002"), R.id.date));
        PersonalHandlers.setMembership(backend.server(), "1002", 1, end);
        // State 1 with a future end shows that end as yyyy-MM-dd in the default locale; the
        // seconds are multiplied by 1000 for the formatter.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(end * 1000), text(open("1002"), R.id.date));
        // Moving the end back 30 days puts it 25 days in the past, which shows as expired.
        PersonalHandlers.setMembership(backend.server(), "1002", 1, end - 30 * 86400);
        assertEquals("您的会员已过期", text(open("1002"), R.id.date));
        // State 3 shows the permanent-member text even with end time 0.
        PersonalHandlers.setMembership(backend.server(), "1002", 3, 0);
        assertEquals("永久会员！", text(open("1002"), R.id.date));
    }

    /** Taps pay (WeChat is preselected) and lets the WeChat stand-in answer into the app's callback. */
    private static void payThroughWechat(MonthlyMembershipActivity a, Runnable beforeTheAnswer) throws Exception {
        a.findViewById(R.id.pay).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] answer = new Intent[1];
        // Drains the started intents, keeping the last one for WXPayEntryActivity.
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null)
                if (WXPayEntryActivity.class.getName().equals(next.getComponent().getClassName())) answer[0] = next;
            return answer[0] != null;
        });
        // The caller's check runs after the pay request went out and before the app's callback
        // screen exists.
        beforeTheAnswer.run();
        // Building the callback activity from the captured intent hands the payment answer to the
        // app.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
    }

    /**
     * An empty string when there is no dialog or no content view, so it can be compared inside a
     * wait.
     */
    private static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView content = d == null ? null : d.findViewById(com.renmelio.common.fastread.doudou.R.id.dialog_content);
        return content == null ? "" : content.getText().toString();
    }

    @Test
    public void aCancelledWechatPayShowsTheFailureDialogAndTheStatusStays() throws Exception {
        PersonalHandlers.setMembership(backend.server(), "1003", 0, 0);
        MonthlyMembershipActivity a = open("1003");
        // With the flag unpaid the answer is a failure; the empty runnable checks nothing before
        // it.
        payThroughWechat(a, () -> { });
        waitFor(() -> "微信支付失败".equals(latestDialogText()));
        // A failed payment leaves the status text unchanged.
        assertEquals("您还不是包月会员哦~", text(a, R.id.date));
    }

    @Test
    public void aPaidMembershipRefreshesTheStatus() throws Exception {
        PersonalHandlers.setMembership(backend.server(), "1001", 0, 0);
        MonthlyMembershipActivity a = open("1001");
        // Set before paying so the answer reports success.
        wechatAnswersPaid(true);
        // the provider tells the backend before WeChat answers the app
        payThroughWechat(a, () -> assertTrue(PersonalHandlers.providerPaid(backend.server(), "1001")));
        // The status refreshes to a yyyy-MM-dd end date.
        waitFor(() -> text(a, R.id.date).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("您已成功开通包月会员", latestDialogText());

        // the trade records list the paid order
        a.findViewById(com.renmelio.common.fastread.doudou.R.id.right_title).performClick();
        // The records link starts SlideUpFragmentContainerActivity, built here from that intent.
        Intent records = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SlideUpFragmentContainerActivity host = Robolectric.buildActivity(SlideUpFragmentContainerActivity.class, records).setup().get();
        RecyclerView list = host.findViewById(com.renmelio.common.fastread.doudou.R.id.recyler_view);
        // The first row must have its title bound before its text is checked.
        waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.record_title) != null);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.record_title)).getText().toString().startsWith("包月会员"));
    }

    @Test
    public void theNoAdChargePageOpensByItsRouteAndListsThePackages() throws Exception {
        UserUtils.saveUserId("1002");
        MMKVUserManager.getInstance().setLoginState(200);
        Application app = RuntimeEnvironment.getApplication();
        // Navigation by route with the application as context records the start on the
        // application's shadow, which is where the intent is taken from.
        ARouter.getInstance().build("/personal/charge_no_ad").navigation(app);
        ChargeNoADActivity a = Robolectric.buildActivity(ChargeNoADActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = a.findViewById(com.renmelio.common.fastread.doudou.R.id.recyler_view);
        View root = a.getWindow().getDecorView();
        // The window is measured and laid out at 480 x 800 on each poll, so the RecyclerView has a
        // size and creates its rows.
        waitFor(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            // At least two rows are needed, since the second row's price is checked.
            return list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.rmb) != null;
        });
        assertEquals("免广告30天", ((TextView) list.getChildAt(0).findViewById(R.id.coin_info)).getText().toString());
        assertEquals("40 元", ((TextView) list.getChildAt(1).findViewById(R.id.rmb)).getText().toString());
        // Tapping a package opens the payment type dialog.
        list.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayTypeSelectDialog);
    }
}
