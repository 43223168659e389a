/*
 * Opens the book reader the ways the app does and follows it through loading, page turns, chapter
 * jumps, error and offline states and ad teardown, against the backend's tables. open() goes
 * through ReaderJumpConfig and takes the intent it starts, while fromShelf() goes through the
 * collection fragment's row click. Both then build the real AdBookReaderActivity from that intent.
 * loader() reads the private page loader, and most waits check its status and chapter position.
 * Where a test needs a known starting point, the reading progress is saved through SettingManager
 * before the reader opens.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.fragment.AdMyCollectionFragment;
import com.renmelio.books.fastread.doudou.module.book.fragment.ShelfTest;
import com.renmelio.books.fastread.doudou.module.reader.page.PageLoader;
import com.renmelio.books.fastread.doudou.module.reader.utils.ObtainAllSimpleChaptersHelper;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.ad.ReaderAdHelper;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigBean;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/** The page-flip reader, opened as every book list opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    /**
     * One backend serves the class; the tests read its reads table to see what the reader
     * reported.
     */
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    @Before
    public void logIn() {
        // Signs in as user 1001 before each test, so shelf and backend calls are made for that
        // account.
        UserUtils.saveUserId("1001");
    }

    /** Opens the reader through ReaderJumpConfig and the /book/bussiness_service router service. */
    private static AdBookReaderActivity open(String bookId, String order) throws InterruptedException {
        // 650 ms is a little over the 600 ms window, so each open in a test, or in back-to-back
        // tests, gets through.
        Thread.sleep(650); // the service lets one open through per 600 ms
        // A plain activity supplies the context to start from. Its shadow records the started
        // intent instead of launching it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderInputParams params = new ReaderInputParams();
        params.book_id = bookId;
        params.order = order;
        ReaderJumpConfig.startReaderActivity(host, params);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The router must resolve to AdBookReaderActivity. The same intent, extras included, then
        // builds the reader, so the reader sees what the app would pass.
        assertEquals(AdBookReaderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdBookReaderActivity.class, intent).setup().get();
    }

    /**
     * Reflection on the declared field. Any reflection failure goes up to the test as an error.
     */
    private static PageLoader loader(AdBookReaderActivity reader) throws ReflectiveOperationException {
        Field f = AdBookReaderActivity.class.getDeclaredField("mPageLoader");
        f.setAccessible(true);
        return (PageLoader) f.get(reader);
    }



    @Test
    public void opensAtTheSavedChapterLoadsItFromTheBackendIntoTheCacheAndReportsIt() throws Exception {
        // A saved progress of chapter 3, page 0, together with a null order in open(), makes the
        // reader start from the saved chapter.
        SettingManager.getInstance().saveReadProgress("102", 3, 0);
        AdBookReaderActivity reader = open("102", null);
        PageLoader loader = loader(reader);
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH);
        assertEquals(3, loader.getChapterPos());
        // The current chapter must already be in the cache when the page reports FINISH.
        assertNotNull(CacheManager.getInstance().getChapterFile("102", 3));
        // the neighbours are fetched ahead into the cache, and the read chapter is reported
        waitFor(() -> CacheManager.getInstance().getChapterFile("102", 2) != null
                && CacheManager.getInstance().getChapterFile("102", 4) != null);
        // Whitespace is removed first, so the match ignores how the stored text is laid out. The
        // report must name book 102 with content_id 102003.
        waitFor(() -> backend.table("reads").replaceAll("\\s", "").contains("\"book_id\":\"102\",\"content_id\":\"102003\""));
    }

    /** Presses a volume key until the condition holds; a chapter's ad overlay, once loaded, takes a key first. */
    private static void press(AdBookReaderActivity reader, int key, BooleanSupplier until) throws InterruptedException {
        // At most 40 presses, each followed by draining the main looper and a 20 ms pause so
        // background loading can land. If the condition is already true, nothing is pressed, and
        // the final assert fails if 40 presses were not enough.
        for (int i = 0; i < 40 && !until.getAsBoolean(); i++) {
            reader.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(until.getAsBoolean());
    }

    @Test
    public void turnsPagesAndChaptersSavesTheProgressAndEndsOnTheLastPage() throws Exception {
        AdBookReaderActivity reader = open("101", "1");
        PageLoader loader = loader(reader);
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH && loader.getChapterPos() == 1);

        // Volume-up is pressed until the expected toast is the latest one. A chapter ad overlay
        // may take the first presses.
        press(reader, KeyEvent.KEYCODE_VOLUME_UP, () -> "没有上一页啦".equals(ShadowToast.getTextOfLatestToast()));
        // Volume-down then turns pages until the saved topPos reaches 1 while the saved chapter
        // stays 1, so each page turn is saved as it happens.
        press(reader, KeyEvent.KEYCODE_VOLUME_DOWN, () -> SettingManager.getInstance().getCurReadProgress("101").topPos == 1);
        assertEquals(1, SettingManager.getInstance().getCurReadProgress("101").chapter);

        // next_chapter must move to chapter 2, and the saved chapter must follow.
        reader.findViewById(R.id.next_chapter).performClick();
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH && loader.getChapterPos() == 2);
        assertEquals(2, SettingManager.getInstance().getCurReadProgress("101").chapter);

        // A second reader, on book 102 at chapter 5, checks the end of a book: pressing on must
        // create mLastPageLabelLayout.
        AdBookReaderActivity last = open("102", "5");
        PageLoader lastLoader = loader(last);
        waitFor(() -> lastLoader.getPageStatus() == PageLoader.STATUS_FINISH && lastLoader.getChapterPos() == 5);
        Field label = AdBookReaderActivity.class.getDeclaredField("mLastPageLabelLayout");
        label.setAccessible(true);
        // The lambda catches IllegalAccessException because BooleanSupplier cannot throw checked
        // exceptions.
        press(last, KeyEvent.KEYCODE_VOLUME_DOWN, () -> {
            try {
                return label.get(last) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aPushForAnotherBookOpensItsChapterNotTheSavedOne() throws Exception {
        // Book 102's saved progress is chapter 2. The push names chapter 4, and the reader must
        // follow the push instead.
        SettingManager.getInstance().saveReadProgress("102", 2, 0);
        AdBookReaderActivity reader = open("101", "1");
        PageLoader loader = loader(reader);
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH && loader.getChapterPos() == 1);
        // The open reader receives a push whose data URI is JSON, with the book and order under
        // n_extras.notify. The same loader must then show book 102 at chapter 4.
        reader.onNewIntent(new Intent(reader, AdBookReaderActivity.class)
                .setData(Uri.parse("{\"n_extras\":{\"notify\":{\"notify_book_id\":\"102\",\"notify_order_id\":\"4\"}}}")));
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH && loader.getChapterPos() == 4);
    }

    @Test
    public void anUnpaidChapterShowsTheErrorLayout() throws Exception {
        // Chapter 3 of book 103 is unpaid, so the error layout shows and the loader ends in
        // STATUS_ERROR, not FINISH.
        AdBookReaderActivity paid = open("103", "3");
        waitFor(() -> errorShown(paid));
        assertEquals(PageLoader.STATUS_ERROR, loader(paid).getPageStatus());
    }

    /** User 1001's shelf, my collection, the book's row: the reader it starts, at chapter 1 as read on this device. */
    private static AdBookReaderActivity fromShelf(String bookId) throws Exception {
        // Marks the book as read and sets its progress to chapter 1, page 0 on this device, so the
        // shelf row opens there.
        SettingManager.getInstance().saveReadBook(bookId, true);
        SettingManager.getInstance().saveReadProgress(bookId, 1, 0);
        AdMyCollectionFragment collection = (AdMyCollectionFragment) ShelfTest.shelf(ShelfTest.COLLECTION);
        // The collection list loads from the backend, so the test waits for the book's id before
        // tapping its row by index.
        waitFor(() -> ShelfTest.ids(collection).contains(bookId));
        collection.onItemClick(null, ShelfTest.ids(collection).indexOf(bookId));
        // The shadow of the fragment's activity records the started intent, and the reader is
        // built from it.
        Intent intent = shadowOf(collection.getActivity()).getNextStartedActivity();
        return Robolectric.buildActivity(AdBookReaderActivity.class, intent).setup().get();
    }

    /** The book opened from the shelf, once its first page shows and its chapter list is cached (the progress bar's). */
    private static AdBookReaderActivity shownWithItsChapterList(String bookId) throws Exception {
        AdBookReaderActivity reader = fromShelf(bookId);
        PageLoader loader = loader(reader);
        // Also waits for the cached chapter list, because the progress bar maps its percentage
        // onto that list.
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH
                && !ObtainAllSimpleChaptersHelper.getAllSimpleChaptersFromCache(bookId).isEmpty());
        return reader;
    }

    /** Drags the progress bar to the percentage and lets go. */
    private static void seek(AdBookReaderActivity reader, int percent) {
        SeekBar bar = reader.findViewById(R.id.chapter_progress_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Start, set, then stop copies a finger drag, so the reader acts on the stop with the
        // final progress.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(percent);
        listener.onStopTrackingTouch(bar);
    }

    /** Taps 下一章 once the chapter's entry is known (before, a tap only fetches it) and its prefetch has settled. */
    private static void nextChapter(AdBookReaderActivity reader, String bookId, int order) throws InterruptedException {
        // order is the chapter the tap should reach; the tap is held back until SettingManager has
        // that chapter's entry.
        waitFor(() -> SettingManager.getInstance().getSimpleChapterInfo(bookId, order) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the presenter drops a repeat within 500 ms
        reader.findViewById(R.id.next_chapter).performClick();
    }

    private static boolean errorShown(AdBookReaderActivity reader) {
        // The error layout may not exist yet, so a null view counts as not shown.
        View error = reader.findViewById(R.id.err_handle_container);
        return error != null && error.getVisibility() == View.VISIBLE;
    }

    @Test
    public void theProgressBarOpensTheChosenChapter() throws Exception {
        AdBookReaderActivity reader = shownWithItsChapterList("101");
        PageLoader loader = loader(reader);
        // The reader moves to chapter 2 first, so the seek starts from a chapter whose prefetch of
        // chapter 3 is still pending.
        nextChapter(reader, "101", 2);
        // one main-thread task at a time: the bar is let go before chapter 2's prefetch of chapter 3 is answered
        for (int i = 0; i < 1500 && !(loader.getPageStatus() == PageLoader.STATUS_FINISH && loader.getChapterPos() == 2); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(10);
        }
        seek(reader, 73); // chapter 16 of 22
        // 73 percent of 22 chapters is about 16.1, so chapter 16 is the expected landing place.
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH && loader.getChapterPos() == 16);
        // The headline's opening words identify chapter 16's text. On failure, the message shows
        // the headline that was actually read.
        assertTrue(loader.getHeadLine(), loader.getHeadLine().startsWith("The apprentice lo"));
    }

    @Test
    public void aPaidChapterReachedByTheNextChapterButtonShowsTheErrorLayout() throws Exception {
        AdBookReaderActivity reader = fromShelf("106");
        PageLoader loader = loader(reader);
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH);
        // Chapter 2 of book 106 opens normally. Chapter 3 is paid, so the loader stays on position
        // 3 with STATUS_ERROR.
        nextChapter(reader, "106", 2);
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH && loader.getChapterPos() == 2);
        nextChapter(reader, "106", 3);
        waitFor(() -> errorShown(reader));
        assertEquals(PageLoader.STATUS_ERROR, loader.getPageStatus());
        assertEquals(3, loader.getChapterPos());
    }

    @Test
    public void aTakenDownBookShowsTheBookOfflineLayout() throws Exception {
        // Book 125 is taken down. The loader must report STATUS_OFFLINE and offline_container must
        // be visible.
        AdBookReaderActivity reader = fromShelf("125");
        waitFor(() -> errorShown(reader));
        assertEquals(PageLoader.STATUS_OFFLINE, loader(reader).getPageStatus());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.offline_container).getVisibility());
    }

    @Test
    public void offlineTheProgressBarToAnUncachedChapterShowsTheErrorLayout() throws Exception {
        AdBookReaderActivity reader = shownWithItsChapterList("101");
        PageLoader loader = loader(reader);
        ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network puts the reader offline. Seeking to 100 percent then targets
        // chapter 22, which nothing has cached, so the load ends in the error layout.
        shadowOf(cm).setActiveNetworkInfo(null);
        seek(reader, 100);
        waitFor(() -> errorShown(reader));
        assertEquals(PageLoader.STATUS_ERROR, loader.getPageStatus());
        assertEquals(22, loader.getChapterPos());
    }

    @Test
    public void closingTheReaderBeforeTheAdAutoPlayFiresDoesNotCrash() throws Exception {
        // sConfigs and the server read time are saved here and put back in finally, because the
        // test overwrites both with its own ad setup.
        Field configs = ADConfigs.class.getDeclaredField("sConfigs");
        configs.setAccessible(true);
        Object saved = configs.get(null);
        String savedReadTime = MMKVDefaultManager.getInstance().getServerReadTime();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // A single config for ad position 7 replaces all the others through upAdConfig.
            ADConfigBean readTimeAd = new ADConfigBean();
            readTimeAd.ad_position = "7";
            readTimeAd.ad_type = "9";
            readTimeAd.is_close = "0";
            readTimeAd.ad_position_id = "9007";
            ADConfigs.upAdConfig(Collections.singletonList(readTimeAd));
            MMKVDefaultManager.getInstance().saveServerReadTime("0#1");
            // The helper runs against a plain activity, with no reader. Starting the read time and
            // calling isShowAdDialog twice leads to the prompt that plays by itself.
            ReaderAdHelper helper = new ReaderAdHelper(activity);
            helper.startReadTime();
            helper.isShowAdDialog();
            helper.isShowAdDialog(); // the prompt that plays the ad by itself after 6 s
            ShadowLooper.idleMainLooper();
            // destroyAd runs before the 6 s auto-play. Sleeping 6.5 s and idling the looper then
            // runs anything still scheduled, and the test passes if none of it throws.
            helper.destroyAd(); // what the reader does when it is closed
            Thread.sleep(6500);
            ShadowLooper.idleMainLooper();
        } finally {
            configs.set(null, saved);
            MMKVDefaultManager.getInstance().saveServerReadTime(savedReadTime);
        }
    }
}
