/*
 * Runs the download module end to end against a local BackendServer on port 18088, started fresh
 * from stubs/backend/data before each test and stopped after it. openChapterPage signs in user
 * 1001, loads the ad config and opens a book's chapter page. downloadFirstGroupWhen unlocks and
 * taps the first group, then builds DownloadBookService by hand from the intent the app asked the
 * system to start. openCentre reaches the download centre through the shelf tab and its popup.
 * Every asynchronous wait goes through waitFor, which advances the main looper and polls a
 * condition. layout forces a fixed-size measure so that RecyclerView rows exist to be found.
 */
package com.renmelio.download.fastread.doudou.module.download;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.download.fastread.doudou.R;
import com.renmelio.download.fastread.doudou.module.download.activity.DownLoadChapterActivity;
import com.renmelio.download.fastread.doudou.module.download.bean.SimpleBookInfo;
import com.renmelio.download.fastread.doudou.module.download.fragment.DownLoadCenterFragment;
import com.renmelio.download.fastread.doudou.module.download.service.DownloadBookService;
import com.renmelio.home.fastread.doudou.module.activity.AppMainActivity;
import com.renmelio.ksgb.fastread.doudou.module.book.utils.ChapterFileLoader;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads against the backend stand-in, user 1001 signed in; each test takes another free book of one group (102, 107, 109, 111, 114: five chapters each). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static BackendServer backend;
    private ServiceController<DownloadBookService> service;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(18088, new File("stubs/backend/data"));
    }

    @After
    public void stopServiceAndBackend() {
        if (service != null) service.destroy();
        backend.stop();
    }

    @Test
    public void chapterPageUnlocksAGroupAndTheServiceDownloadsIt() throws Exception {
        DownLoadChapterActivity page = openChapterPage("102");
        downloadFirstGroup(page);
        // The label without a border changes to 已下载 once the service has stored the group, and
        // only then are the files checked.
        waitFor(() -> "已下载".equals(stateText(page, R.id.download_state_no_border)));
        // Orders 1 to 5 are the group's five chapters, and each must have a non-empty file at the
        // path CacheManager gives.
        for (int order = 1; order <= 5; order++) {
            assertTrue(new File(CacheManager.getDownloadChapterPath("102", order)).length() > 0);
        }
        // The backend keeps downloads in its downloads table. The test looks for the book id as a
        // quoted JSON string in that table's text.
        String downloads = backend.table("downloads");
        assertTrue(downloads.contains("\"102\""));
    }

    @Test
    public void centreListsTheDownloadedBookAndDeletesItAfterConfirming() throws Exception {
        DownLoadCenterFragment centre = centreWithTheFirstGroupOf("107");
        View row = row(centre);
        assertTrue(((TextView) row.findViewById(R.id.book_download_state)).getText().toString().startsWith("已下载"));

        // Deleting asks for confirmation first. The dialog's sure button comes from the common
        // module's resources, hence the fully qualified R.
        row.findViewById(R.id.clear_download_book).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.renmelio.common.fastread.doudou.R.id.dialog_sure).performClick();
        // Both conditions must hold: the centre's list is empty and the first chapter file is gone
        // from disk.
        waitFor(() -> books(centre).isEmpty() && !new File(CacheManager.getDownloadChapterPath("107", 1)).exists());
    }

    @Test
    public void centreFooterAddsUpDownloadsBeyondTwoGigabytes() throws Exception {
        DownLoadCenterFragment centre = centreWithTheFirstGroupOf("111");
        File chapter = new File(CacheManager.getDownloadChapterPath("111", 1));
        try (RandomAccessFile file = new RandomAccessFile(chapter, "rw")) {
            // The shift is done on a long: 3 × 2^30 = 3,221,225,472 bytes, which is more than
            // Integer.MAX_VALUE, so the total cannot fit in an int.
            file.setLength(3L << 30); // sparse: 3 GB on paper, no disk used
        }
        try {
            // settingData recomputes the footer from the files now on disk. The four other small
            // chapter files are too small to move the second decimal of 3.00GB.
            centre.settingData();
            String used = ((TextView) centre.getView().findViewById(R.id.has_download_size)).getText().toString();
            assertEquals("已用：3.00GB", used);
        } finally {
            // Deleted in finally so the 3 GB file does not stay in the download directory when the
            // assertion fails.
            chapter.delete();
        }
    }

    @Test
    public void failedGroupShowsInTheCentreAndDownloadsAgain() throws Exception {
        DownLoadChapterActivity page = openChapterPage("109");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored once the failure has shown.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // the network drops after download_make answered, before the service fetches the chapters
        downloadFirstGroupWhen(page, () -> shadowOf(cm).setActiveNetworkInfo(null));
        waitFor(() -> stateText(page, R.id.download_state_no_border).startsWith("下载失败"));
        // Restoring the saved NetworkInfo lets the retry below reach the backend.
        shadowOf(cm).setActiveNetworkInfo(network);

        DownLoadCenterFragment centre = openCentre();
        // After the failure, the centre must list exactly this one book with download_state 5.
        // After the retry it must show 1, the same value a normal download reaches in
        // centreWithTheFirstGroupOf.
        waitFor(() -> books(centre).size() == 1 && books(centre).get(0).download_state == 5);
        row(centre).findViewById(R.id.again_download).performClick();
        waitFor(() -> books(centre).size() == 1 && books(centre).get(0).download_state == 1);
        // The fifth chapter is the group's last, so its file shows the retry fetched the whole
        // group.
        assertTrue(new File(CacheManager.getDownloadChapterPath("109", 5)).length() > 0);
    }

    @Test
    public void downloadedChapterIsReadFromItsFileWithTheBackendStopped() throws Exception {
        DownLoadChapterActivity page = openChapterPage("114");
        downloadFirstGroup(page);
        waitFor(() -> "已下载".equals(stateText(page, R.id.download_state_no_border)));
        // The expected text comes straight from the backend's chapters.json: element 1 of the
        // book's array, which the assertion matches against chapter order 2 loaded below.
        String chapters = new String(Files.readAllBytes(new File("stubs/backend/data/chapters.json").toPath()), StandardCharsets.UTF_8);
        String expected = new JsonParser().parse(chapters).getAsJsonObject().getAsJsonArray("114").get(1).getAsJsonObject().get("content").getAsString();
        // With the backend stopped, the text can only come from the downloaded file.
        backend.stop();
        try {
            AtomicReference<String> text = new AtomicReference<>();
            ChapterFileLoader.loadChapterTextAsync("114", 2, (t, title) -> text.set(t));
            waitFor(() -> text.get() != null);
            // Line endings are normalized and the text is trimmed, so the stored file may use \r\n
            // and surrounding whitespace that the JSON content lacks.
            assertEquals(expected, text.get().replace("\r\n", "\n").trim());
        } finally {
            // Restarted in finally so that @After always has a running server to stop.
            backend = BackendServer.start(18088, new File("stubs/backend/data"));
        }
    }

    @Test
    public void groupCountsStayApartWhenOneGroupIdBeginsAnother() {
        MMKVUserManager counts = MMKVUserManager.getInstance();
        // Reset before and after, so counts stored under book 102 by other tests cannot leak into
        // this one or out of it.
        counts.reSetDownLoadGroupChapterCount("102");
        counts.saveDownLoadGroupChapterCount("102", "102_11", 20);
        assertEquals(0, counts.getDownLoadGroupChapterCount("102", "102_1"));
        counts.saveDownLoadGroupChapterCount("102", "102_1", 5);
        assertEquals(20, counts.getDownLoadGroupChapterCount("102", "102_11"));
        assertEquals(5, counts.getDownLoadGroupChapterCount("102", "102_1"));
        counts.reSetDownLoadGroupChapterCount("102");
    }

    private DownLoadChapterActivity openChapterPage(String bookId) throws InterruptedException {
        // The chapter page works for a signed-in user, so the id is saved on every open.
        UserUtils.saveUserId("1001");
        ADConfigs.updateAdConfig();
        // showAD("10") returns non-null once updateAdConfig has loaded, and the unlock flow below
        // depends on that config.
        waitFor(() -> ADConfigs.showAD("10") != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadChapterActivity.class)
                .putExtra("book_id", bookId).putExtra("book_title", "book " + bookId);
        DownLoadChapterActivity page = Robolectric.buildActivity(DownLoadChapterActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.list_container);
        // Waits for both the data and a laid-out first row, since stateText and rowOf only read
        // position 0.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && rowOf(page, list) != null);
        // A group that has not been downloaded starts locked, showing 解锁.
        assertEquals("解锁", stateText(page, R.id.download_state));
        return page;
    }

    private void downloadFirstGroup(DownLoadChapterActivity page) throws InterruptedException {
        downloadFirstGroupWhen(page, () -> { });
    }

    /** Unlocks the group (the ad stand-in plays the video at once), taps "下载" and lets the system start the service. */
    private void downloadFirstGroupWhen(DownLoadChapterActivity page, Runnable beforeServiceStarts) throws InterruptedException {
        // The first click unlocks the group. The second click, once the label reads 下载, starts the
        // download.
        rowOf(page, page.findViewById(R.id.list_container)).findViewById(R.id.download_state).performClick();
        waitFor(() -> "下载".equals(stateText(page, R.id.download_state)));
        rowOf(page, page.findViewById(R.id.list_container)).findViewById(R.id.download_state).performClick();
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Intent> started = new AtomicReference<>();
        // Drains recorded service starts one at a time, skipping any that are not
        // DownloadBookService, until its intent turns up.
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && DownloadBookService.class.getName().equals(next.getComponent().getClassName())) started.set(next);
            return started.get() != null;
        });
        // The hook runs after the app has asked for the service but before the service is created;
        // the failure test uses this gap to drop the network.
        beforeServiceStarts.run();
        // Robolectric only records services the app starts, so the service is built from the
        // recorded intent and given a start command with flags 0 and start id 1.
        service = Robolectric.buildService(DownloadBookService.class, started.get()).create().startCommand(0, 1);
    }

    /** Downloads the book's first group from its chapter page, then opens the centre once it lists the book as downloaded. */
    private DownLoadCenterFragment centreWithTheFirstGroupOf(String bookId) throws Exception {
        DownLoadChapterActivity page = openChapterPage(bookId);
        downloadFirstGroup(page);
        waitFor(() -> "已下载".equals(stateText(page, R.id.download_state_no_border)));
        DownLoadCenterFragment centre = openCentre();
        waitFor(() -> books(centre).size() == 1 && books(centre).get(0).download_state == 1);
        return centre;
    }

    private DownLoadCenterFragment openCentre() throws InterruptedException {
        // The centre is reached the way a user would reach it: the shelf tab, then the
        // shelf_switch_tab popup, then its download_center entry. Each fragment is found by its
        // route tag once it has been added.
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        main.findViewById(com.renmelio.home.fastread.doudou.R.id.shujia).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("/book/shelf_recent_read_fragment") != null);
        main.findViewById(com.renmelio.books.fastread.doudou.R.id.shelf_switch_tab).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.renmelio.books.fastread.doudou.R.id.download_center).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("/download/shelf_download_fragment") != null);
        // Laid out so that the centre's RecyclerView has child views for row to read.
        layout(main.getWindow().getDecorView());
        return (DownLoadCenterFragment) main.getSupportFragmentManager().findFragmentByTag("/download/shelf_download_fragment");
    }

    private static View row(DownLoadCenterFragment centre) throws InterruptedException {
        // This list id comes from the common module's R, unlike the download module ids used on
        // the chapter page.
        RecyclerView list = centre.getView().findViewById(com.renmelio.common.fastread.doudou.R.id.recyler_view);
        layout(centre.getActivity().getWindow().getDecorView());
        waitFor(() -> list.getLayoutManager().findViewByPosition(0) != null);
        return list.getLayoutManager().findViewByPosition(0);
    }

    private static View rowOf(DownLoadChapterActivity page, RecyclerView list) {
        // Measuring and laying out the whole window at 480×800 makes the RecyclerView create its
        // rows. Without this, findViewByPosition returns null.
        layout(page.getWindow().getDecorView());
        return list.getLayoutManager().findViewByPosition(0);
    }

    private static String stateText(DownLoadChapterActivity page, int id) {
        View row = rowOf(page, page.findViewById(R.id.list_container));
        // Returns an empty string while no row exists, so label comparisons inside waitFor stay
        // false instead of throwing.
        return row == null ? "" : ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @SuppressWarnings("unchecked")
    private static List<SimpleBookInfo> books(DownLoadCenterFragment centre) {
        try {
            // mList is read by reflection from the fragment's direct superclass. If the field is
            // not found there, the test fails with an AssertionError.
            Field f = centre.getClass().getSuperclass().getDeclaredField("mList");
            f.setAccessible(true);
            return (List<SimpleBookInfo>) f.get(centre);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 seconds. Each round advances the main looper's clock by 100 ms so
        // posted and delayed work runs, then sleeps 20 ms to give background threads time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // A last check after the deadline, so a condition that turned true during the final sleep
        // still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
