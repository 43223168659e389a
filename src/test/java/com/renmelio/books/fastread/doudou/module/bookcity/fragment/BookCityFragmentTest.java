package com.renmelio.books.fastread.doudou.module.bookcity.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renmelio.home.fastread.doudou.module.activity.AppMainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

/**
 * The main screen's default tab is the book city: its channel titles and the 精选 channel's books from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCityFragmentTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(18088, new File("stubs/backend/data"));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void bookCityTabShowsChannelsAndBooks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Set<String> titles = new HashSet<>();
        for (JsonElement b : new JsonParser().parse(new FileReader("stubs/backend/data/books.json")).getAsJsonArray()) {
            titles.add(b.getAsJsonObject().get("book_title").getAsString());
        }
        Activity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100 && texts.stream().noneMatch(titles::contains); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            texts.clear();
            collectTexts(activity.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("精选", "男频", "女频", "出版", "排行")));
        assertTrue(texts.toString(), texts.stream().anyMatch(titles::contains));
    }

    private static void collectTexts(View view, List<String> texts) {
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
