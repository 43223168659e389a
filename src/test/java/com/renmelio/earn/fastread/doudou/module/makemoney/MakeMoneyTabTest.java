/*
 * Exercises the earn module against a backend that HostTests.Backend runs for the whole class,
 * checking results both on screen and in the backend's tables. Each test signs a user in by saving
 * the user's id and setting login state 200. It then drives the real fragment, activity or router
 * service. beans reads a user's balance from the users table, and texts and find walk the view
 * tree to read or locate labels. Where beans are checked, the balance is read before acting and
 * compared afterwards, so the check does not depend on the user's starting balance.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.common.business.ad.ReaderAdHelper;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IMakeMoneyService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.earn.fastread.doudou.R;
import com.renmelio.earn.fastread.doudou.module.makemoney.activity.MakeMoneyStrategyActivity;
import com.renmelio.earn.fastread.doudou.module.makemoney.fragment.NewMakeMoneyFragment;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;
import com.renmelio.personal.fastread.doudou.module.signin.activity.NewSignInActivity;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/**
 * The earn tab lists the backend's tasks, and claiming a finished task's beans adds them to the
 * user's beans on the backend, the header shows the bonus pool and opens the strategy page; signing in
 * adds beans; the statistics service uploads the reading time the reader stored.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeMoneyTabTest {
    /**
     * A class rule, so one backend is started for the whole class rather than once per test.
     */
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    @Test
    public void theTabListsTheTasksAndAClaimAddsTheBeans() throws Exception {
        UserUtils.saveUserId("1001");
        MMKVUserManager.getInstance().setLoginState(200);
        int before = beans("1001");
        // Uploads task 2 with no view attached to the presenter before the fragment is added; the
        // later wait for a 领金豆 label relies on this upload.
        new MakeMoneyPresenter(null).uploadTask(2, null);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NewMakeMoneyFragment()).commitNow();
        View root = activity.findViewById(android.R.id.content);
        // Waits for both a task title and a 领金豆 button, since the list arrives asynchronously from
        // the backend.
        waitFor(() -> texts(root).contains("Write a comment") && texts(root).contains("领金豆"));
        assertTrue(texts(root).contains("Share a book"));

        find(root, "领金豆").performClick();
        // beans declares Exception, so while the table cannot be read the poll treats an exception
        // as "not changed yet".
        waitFor(() -> {
            try {
                return beans("1001") != before;
            } catch (Exception e) {
                return false;
            }
        });
        // The claim must add exactly 20 beans to the balance read before it.
        assertEquals(before + 20, beans("1001"));

        // The bonus pool must show as 1000.0. contentEquals compares the CharSequence directly.
        waitFor(() -> "1000.0".contentEquals(((TextView) root.findViewById(R.id.pool_rmb)).getText()));
        root.findViewById(R.id.strategy).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MakeMoneyStrategyActivity.class.getName(), next.getComponent().getClassName());
        // The strategy page is built from the recorded intent, because Robolectric only records
        // activity starts.
        View strategy = Robolectric.buildActivity(MakeMoneyStrategyActivity.class, next).setup().get().getWindow().getDecorView();
        waitFor(() -> texts(strategy).contains("How do I earn beans?"));
    }

    @Test
    public void aClaimedTaskStaysClaimedWhenItsRowIsBoundAgain() throws Exception {
        UserUtils.saveUserId("1003");
        MMKVUserManager.getInstance().setLoginState(200);
        // Uses user 1003 and task 3, apart from the first test's user and task.
        new MakeMoneyPresenter(null).uploadTask(3, null);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NewMakeMoneyFragment()).commitNow();
        View root = activity.findViewById(android.R.id.content);
        waitFor(() -> texts(root).contains("领金豆"));
        TextView claim = (TextView) find(root, "领金豆");
        claim.performClick();
        // The claim counts as done as soon as the button's text is anything other than 领金豆.
        waitFor(() -> !"领金豆".contentEquals(claim.getText()));

        RecyclerView list = root.findViewById(com.renmelio.common.fastread.doudou.R.id.recyler_view);
        // Rebinding every row and laying the list out at 480×1600 binds the rows again. The
        // claimed task must not go back to showing 领金豆.
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertFalse(texts(root).contains("领金豆"));
    }

    @Test
    public void signingInTodayAddsTheDaysBeans() throws Exception {
        UserUtils.saveUserId("1002");
        MMKVUserManager.getInstance().setLoginState(200);
        int before = beans("1002");
        NewSignInActivity page = Robolectric.buildActivity(NewSignInActivity.class).setup().get();
        TextView sign = page.findViewById(com.renmelio.personal.fastread.doudou.R.id.sign_in);
        // Waits until the button reads 签到 and is enabled, because the sign-in state loads
        // asynchronously.
        waitFor(() -> "签到".contentEquals(sign.getText()) && sign.isEnabled());
        sign.performClick();
        waitFor(() -> "今日已签到".contentEquals(sign.getText()));
        // Only an increase is checked, not a fixed number of beans.
        assertTrue(beans("1002") > before);
    }

    @Test
    public void theServiceUploadsTheStoredReadingTimeAndCountsTheTasksToClaim() throws Exception {
        UserUtils.saveUserId("1002");
        MMKVUserManager.getInstance().setLoginState(200);
        TaskEvents recorder = new TaskEvents();
        List<TaskEvent> events = recorder.events;
        EventBus.getDefault().register(recorder);
        // The service is looked up through ARouter by its interface.
        IMakeMoneyService service = ARouter.getInstance().navigation(IMakeMoneyService.class);
        service.saveStatisticsInfo();
        // After one saveStatisticsInfo call, the per-user page count in the default MMKV, keyed
        // page_count#1002, must be 1.
        assertEquals(1, MMKVDefaultManager.getInstance().getDefaultMMKV().getInt("page_count#1002", 0));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReaderAdHelper reader = new ReaderAdHelper(activity);
        // Stores 30 × 60 = 1800 s of valid reading time. The reader timer then runs for just over
        // a second, so countReadTime leaves 1800 + 1 = 1801.
        MMKVUserManager.getInstance().saveValidReadTime(30 * 60);
        reader.startReadTime();
        Thread.sleep(1100);
        reader.countReadTime();
        assertEquals(30 * 60 + 1, MMKVUserManager.getInstance().getValidReadTime());

        // Once this call completes, the stored time must be 1801 − 30 × 60 = 1 and the page count
        // 0, as the assertions below check.
        service.uploadReadTime(30, 1);
        // Waits for a TaskEvent with tasks left to claim; such events reach the recorder
        // registered above.
        waitFor(() -> events.stream().anyMatch(e -> e.noReceiveNum > 0));
        EventBus.getDefault().unregister(recorder);
        assertEquals(1, MMKVUserManager.getInstance().getValidReadTime());
        assertEquals(0, MMKVDefaultManager.getInstance().getDefaultMMKV().getInt("page_count#1002", 0));
        // Task 4 must be among the tasks waiting to be rewarded.
        assertTrue(events.stream().anyMatch(e -> e.toBeRewardedTask != null
                && e.toBeRewardedTask.stream().anyMatch(t -> t.task_id == 4)));
    }

    public static class TaskEvents {
        final List<TaskEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(TaskEvent event) {
            events.add(event);
        }
    }

    /**
     * Scans the JSON array in the users table for a matching user_id and returns its
     * beans_balance, or -1 when no row matches.
     */
    static int beans(String uid) throws Exception {
        String json = backend.table("users");
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray())
            if (uid.equals(e.getAsJsonObject().get("user_id").getAsString()))
                return e.getAsJsonObject().get("beans_balance").getAsInt();
        return -1;
    }

    /**
     * Collects the texts depth first, each parent before its children, including views that are
     * not visible.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /**
     * Returns the first TextView, depth first, whose whole text equals the given text, or null
     * when there is none.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

}
