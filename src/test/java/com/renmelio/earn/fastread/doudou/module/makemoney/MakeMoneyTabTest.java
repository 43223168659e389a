package com.renmelio.earn.fastread.doudou.module.makemoney;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.earn.fastread.doudou.module.makemoney.fragment.NewMakeMoneyFragment;
import com.renmelio.earn.fastread.doudou.module.makemoney.presenter.MakeMoneyPresenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The earn tab lists the backend's tasks, and claiming a finished task's beans adds them to the
 * user's beans on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeMoneyTabTest {
    static BackendServer backend;

    @BeforeClass
    public static void start() throws Exception {
        backend = BackendServer.start(18088, new File("stubs/backend/data"));
    }

    @AfterClass
    public static void stop() {
        backend.stop();
    }

    @Test
    public void theTabListsTheTasksAndAClaimAddsTheBeans() throws Exception {
        UserUtils.saveUserId("1001");
        MMKVUserManager.getInstance().setLoginState(200);
        int before = beans("1001");
        new MakeMoneyPresenter(null).uploadTask(2, null);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NewMakeMoneyFragment()).commitNow();
        View root = activity.findViewById(android.R.id.content);
        waitFor(() -> texts(root).contains("Write a comment") && texts(root).contains("领金豆"));
        assertTrue(texts(root).contains("Share a book"));

        find(root, "领金豆").performClick();
        waitFor(() -> {
            try {
                return beans("1001") != before;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(before + 20, beans("1001"));
    }

    static int beans(String uid) throws Exception {
        String json = new String(Files.readAllBytes(new File(backend.dataDir(), "users.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray())
            if (uid.equals(e.getAsJsonObject().get("user_id").getAsString()))
                return e.getAsJsonObject().get("beans_balance").getAsInt();
        return -1;
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
