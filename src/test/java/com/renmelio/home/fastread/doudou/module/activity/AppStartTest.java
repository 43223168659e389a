/*
 * Walks the app's start from the splash activity through each activity it launches until an
 * AppMainActivity is reached, and fails if a screen starts nothing or twenty hops pass first. For
 * every screen, show lays the decor view out at 480x800, gathers the visible non-empty TextView
 * texts, prints them and writes a PNG named after the activity class. waitForNextActivity advances
 * the main looper and polls for the next launched intent. The class rule runs the local backend on
 * port 18088 for the whole class, so startup requests get answers.
 */
package com.renmelio.home.fastread.doudou.module.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmelio.home.fastread.doudou.R;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start as the app runs it: the launcher (splash) against the backend stand-in, then every activity it starts, up
 * to the main screen. Prints the texts of each screen and saves a PNG of it under target/screenshots (this test is
 * also the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    @Test
    public void splashLeadsToMainScreenWithTabBar() throws Exception {
        // Granted before the splash is built, so any permission check the app makes during startup
        // already sees these as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(AdSplashActivity.class).setup().get();
        // Stops as soon as the current activity is the main one, so the final screen is never
        // passed to waitForNextActivity; after 20 hops without it, the assertion below fails.
        for (int step = 0; step < 20 && !(activity instanceof AppMainActivity); step++) {
            show(activity);
            Intent next = waitForNextActivity(activity);
            assertNotNull("nothing started after " + activity.getClass().getSimpleName(), next);
            // The recorded intent is handed to the new controller so its extras reach the
            // activity; asSubclass throws if the named class is not an Activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        assertTrue(activity instanceof AppMainActivity);
        // Shown again here because the loop exits before calling show on the main screen.
        List<String> texts = show(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_container).getVisibility());
        assertTrue(texts.containsAll(java.util.Arrays.asList("书城", "赚钱", "书架", "我的")));
    }

    /**
     * Up to 100 rounds, each advancing the looper clock 500 ms (50 s of app time in all) and then
     * sleeping 50 ms of real time so replies from background threads can post back; returns null
     * when nothing was launched.
     */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // Starts made through the application context are recorded on the application's
                // shadow, not the activity's; each call consumes the intent it returns.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Intents without a component are consumed and skipped, and polling continues.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Prints the texts on the screen and saves a PNG of it. */
    private static List<String> show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact 480x800 specs give the decor view a size, so the texts are gathered and the bitmap
        // is drawn from a laid-out tree.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        // One file per activity class name, so a second screen of the same class overwrites the
        // first.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE prunes its whole subtree, so texts under hidden parents are
        // left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
