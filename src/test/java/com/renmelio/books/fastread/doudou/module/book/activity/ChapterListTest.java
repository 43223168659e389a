/*
 * Tests ChapterListActivity for book 102 against a local BackendServer, using Robolectric. Before
 * any test runs, the data files are copied to a temporary folder. There, book 102's chapter list
 * is padded to 130 chapters by cloning its first entry, and the server is started once on port
 * 18088 for the whole class. Each test opens the activity either from the start (chapter -1) or at
 * a chapter, then waits for the list to fill. Paging is driven by calling the adapter's registered
 * load-more listener directly, which it reaches by reflection.
 */
package com.renmelio.books.fastread.doudou.module.book.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.dl7.recycler.listener.OnRequestDataListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.ChapterBean;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.ksgb.fastread.doudou.module.book.activity.AdBookReaderActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/** The chapter list (/book/chapter_list) of a book of 130 chapters against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {
    /**
     * Shared by every test in the class. It is started once and stopped once.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The padding is written into this temporary copy, so the files under stubs/backend/data
        // stay unchanged.
        File data = Files.createTempDirectory("chapter-list-data").toFile();
        for (File f : new File("stubs/backend/data").listFiles()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        File chapters = new File(data, "chapters.json");
        JsonObject all = new JsonParser().parse(new String(Files.readAllBytes(chapters.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray book = all.getAsJsonArray("102");
        // Starting at the current size keeps the existing chapters. With 3 chapters, orders 4 to
        // 130 are appended. With 130 or more chapters, nothing is added.
        for (int order = book.size() + 1; order <= 130; order++) {
            // deepCopy keeps the changes below from also changing the first chapter.
            JsonObject c = book.get(0).getAsJsonObject().deepCopy();
            c.addProperty("order", order);
            // A padded chapter's content id is 102000 plus its order, so chapter 120 gets
            // "102120".
            c.addProperty("content_id", String.valueOf(102000 + order));
            c.addProperty("title", "Chapter " + order);
            book.add(c);
        }
        Files.write(chapters.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        backend = BackendServer.start(18088, data);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void pagesOf100LoadMoreAndTheOrderToggleReversesTheList() throws Exception {
        // -1 opens the list from the first chapter, in pages of 100.
        ChapterListActivity activity = open(-1);
        waitFor(() -> activity.mList.size() == 100);
        assertEquals("1", activity.mList.get(0).order);
        loadMore(activity);
        // The second page holds the remaining 30 chapters, 101 to 130.
        waitFor(() -> activity.mList.size() == 130);
        assertEquals("130", activity.mList.get(129).order);

        activity.findViewById(R.id.order_by).performClick();
        // Toggling the order reloads the first page, reversed: 100 rows, starting at 130.
        waitFor(() -> activity.mList.size() == 100 && "130".equals(activity.mList.get(0).order));
        assertEquals("倒序", ((TextView) activity.findViewById(R.id.order_by)).getText().toString());
    }

    @Test
    public void aLoadMoreThatFailsOfflineLoadsTheSamePageWhenTriedAgain() throws Exception {
        ChapterListActivity activity = open(-1);
        waitFor(() -> activity.mList.size() == 100);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Removes the active network through the Robolectric shadow, so the next load-more fails
        // offline. The original network is restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        loadMore(activity);
        shadowOf(cm).setActiveNetworkInfo(network);
        loadMore(activity);
        waitFor(() -> activity.mList.size() == 130);
        // Index 100 holding chapter 101 shows that the retry loaded the page that failed. It was
        // neither skipped nor appended twice.
        assertEquals("101", activity.mList.get(100).order);
    }

    @Test
    public void openedAtAChapterLoadsItsPageOf30ThenTheOnesBeforeAndAfterAndHighlightsIt() throws Exception {
        UserUtils.saveUserId("1001");
        // Saves reading progress for book 102 at chapter 65, for user 1001.
        SettingManager.getInstance().saveReadProgress("102", 65, 0);
        ChapterListActivity activity = open(65);
        // Opened at a chapter, pages hold 30 chapters. Chapter 65 falls in 61–90, the third page.
        waitFor(() -> activity.mList.size() == 30);
        assertEquals("61", activity.mList.get(0).order);
        // A refresh prepends the page before (31–60), making 60 rows that start at 31.
        activity.onRefresh();
        waitFor(() -> activity.mList.size() == 60);
        assertEquals("31", activity.mList.get(0).order);
        loadMore(activity);
        // A load-more appends 91–120, making 90 rows that end at 120.
        waitFor(() -> activity.mList.size() == 90);
        assertEquals("120", activity.mList.get(89).order);

        // Chapter 65 sits at index 65 − 31 = 34 in a list that starts at chapter 31.
        assertEquals(34, activity.mAdapter.getReadPosition());
    }

    @Test
    public void tappingAChapterOpensItInTheReader() throws Exception {
        ChapterListActivity activity = open(-1);
        waitFor(() -> activity.mList.size() == 100);
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the window at 480×800 so the RecyclerView creates row views.
        // findViewByPosition gives null for a row that was not laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView list = activity.findViewById(R.id.recyler_view);
        // Position 2 is the third chapter, which is why the started intent carries order "3".
        list.getLayoutManager().findViewByPosition(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdBookReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("order"));
        assertEquals("102003", started.getStringExtra("content_id"));
    }

    private static ChapterListActivity open(int chapter) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterListActivity.class);
        intent.putExtra(ChapterListActivity.EXTRA_BOOK_ID, "102");
        intent.putExtra(ChapterListActivity.EXTRA_BOOK_CHAPTER, chapter);
        // setup takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get();
    }

    private static void loadMore(ChapterListActivity activity) throws ReflectiveOperationException {
        // mRequestDataListener is private in BaseQuickAdapter. Reading it gives the listener the
        // activity registered, so onLoadMore runs the activity's own paging code.
        Field f = BaseQuickAdapter.class.getDeclaredField("mRequestDataListener");
        f.setAccessible(true);
        ((OnRequestDataListener) f.get(activity.mAdapter)).onLoadMore();
    }

}
