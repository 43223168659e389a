package com.renmelio.ksgb.fastread.doudou.module.book.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.reader.page.PageLoader;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/** The page-flip reader, opened as every book list opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    @Before
    public void logIn() {
        UserUtils.saveUserId("1001");
    }

    /** Opens the reader through ReaderJumpConfig and the /book/bussiness_service router service. */
    private static AdBookReaderActivity open(String bookId, String order) throws InterruptedException {
        Thread.sleep(650); // the service lets one open through per 600 ms
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderInputParams params = new ReaderInputParams();
        params.book_id = bookId;
        params.order = order;
        ReaderJumpConfig.startReaderActivity(host, params);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AdBookReaderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdBookReaderActivity.class, intent).setup().get();
    }

    private static PageLoader loader(AdBookReaderActivity reader) throws ReflectiveOperationException {
        Field f = AdBookReaderActivity.class.getDeclaredField("mPageLoader");
        f.setAccessible(true);
        return (PageLoader) f.get(reader);
    }



    @Test
    public void opensAtTheSavedChapterLoadsItFromTheBackendIntoTheCacheAndReportsIt() throws Exception {
        SettingManager.getInstance().saveReadProgress("102", 3, 0);
        AdBookReaderActivity reader = open("102", null);
        PageLoader loader = loader(reader);
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH);
        assertEquals(3, loader.getChapterPos());
        assertNotNull(CacheManager.getInstance().getChapterFile("102", 3));
        // the neighbours are fetched ahead into the cache, and the read chapter is reported
        waitFor(() -> CacheManager.getInstance().getChapterFile("102", 2) != null
                && CacheManager.getInstance().getChapterFile("102", 4) != null);
        waitFor(() -> backend.table("reads").replaceAll("\\s", "").contains("\"book_id\":\"102\",\"content_id\":\"102003\""));
    }

    /** Presses a volume key until the condition holds; a chapter's ad overlay, once loaded, takes a key first. */
    private static void press(AdBookReaderActivity reader, int key, BooleanSupplier until) throws InterruptedException {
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

        press(reader, KeyEvent.KEYCODE_VOLUME_UP, () -> "没有上一页啦".equals(ShadowToast.getTextOfLatestToast()));
        press(reader, KeyEvent.KEYCODE_VOLUME_DOWN, () -> SettingManager.getInstance().getCurReadProgress("101").topPos == 1);
        assertEquals(1, SettingManager.getInstance().getCurReadProgress("101").chapter);

        reader.findViewById(R.id.next_chapter).performClick();
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH && loader.getChapterPos() == 2);
        assertEquals(2, SettingManager.getInstance().getCurReadProgress("101").chapter);

        AdBookReaderActivity last = open("102", "5");
        PageLoader lastLoader = loader(last);
        waitFor(() -> lastLoader.getPageStatus() == PageLoader.STATUS_FINISH && lastLoader.getChapterPos() == 5);
        Field label = AdBookReaderActivity.class.getDeclaredField("mLastPageLabelLayout");
        label.setAccessible(true);
        press(last, KeyEvent.KEYCODE_VOLUME_DOWN, () -> {
            try {
                return label.get(last) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aTakenDownBookAndAnUnpaidChapterShowTheErrorLayout() throws Exception {
        AdBookReaderActivity offline = open("125", "1");
        waitFor(() -> offline.findViewById(R.id.err_handle_container) != null
                && offline.findViewById(R.id.err_handle_container).getVisibility() == View.VISIBLE);

        AdBookReaderActivity paid = open("103", "3");
        waitFor(() -> paid.findViewById(R.id.err_handle_container) != null
                && paid.findViewById(R.id.err_handle_container).getVisibility() == View.VISIBLE);
        assertEquals(PageLoader.STATUS_ERROR, loader(paid).getPageStatus());
    }
}
