/*
 * Drives the book reader through its menu controls and checks each effect in SettingManager, the
 * views, the page loader, the toast and dialog shadows and the backend's tables. Every test signs
 * in first, then calls open(), which builds AdBookReaderActivity from an intent for book 102 at a
 * given chapter and returns only once the page loader reports STATUS_FINISH. field() reads the
 * activity's private fields by reflection, and turnPage() uses the loader it returns to go one
 * page on and wait for the next finish. The ad tests call ADConfigs.updateAdConfig and wait for
 * their ad position before opening the reader.
 */
package com.renmelio.ksgb.fastread.doudou.module.book.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.bean.BookMark;
import com.renmelio.books.fastread.doudou.module.reader.page.PageLoader;
import com.renmelio.books.fastread.doudou.module.reader.page.PageMode;
import com.renmelio.books.fastread.doudou.module.reader.page.PageStyle;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.books.fastread.doudou.module.reader.view.LastPageLabelLayout;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/**
 * The reader's menu, settings, bookmarks, end-of-book page and ads, on book 102 (5 chapters, not
 * finished, not on the shelf of user 1001) of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuTest {
    /**
     * One backend serves the whole class; tests read its shelves, task_progress and book_updates
     * tables as text to see what the reader sent.
     */
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    @Before
    public void signIn() {
        // Runs before each test, so every reader session and every call it makes to the backend is
        // for user 1001.
        UserUtils.saveUserId("1001");
    }

    /**
     * Each control is clicked and its value read back from SettingManager. The font check is
     * relative to the size read first, so a size left by an earlier test still passes.
     */
    @Test
    @Config(qualifiers = "xxhdpi") // the font size is checked in sp at any density
    public void eachDisplaySettingIsSavedAndApplied() throws Exception {
        AdBookReaderActivity reader = open("1");
        int size = SettingManager.getInstance().getReadFontSize();
        // The plus button raises the saved size by exactly one and shows the new number in
        // font_result; for example, a saved 18 becomes 19 and the label reads "19".
        reader.findViewById(R.id.tvFontsizePlus).performClick();
        assertEquals(size + 1, SettingManager.getInstance().getReadFontSize());
        assertEquals(String.valueOf(size + 1), ((TextView) reader.findViewById(R.id.font_result)).getText().toString());

        GridView themes = reader.findViewById(R.id.gvTheme);
        // Position 1 of the theme grid saves PageStyle.YELLOW, and position 5 switches night mode
        // on.
        themes.performItemClick(null, 1, 1);
        assertEquals(PageStyle.YELLOW, SettingManager.getInstance().getPageStyle());
        themes.performItemClick(null, 5, 5);
        assertTrue(SettingManager.getInstance().isNight());

        reader.findViewById(R.id.read_setting_rb_cover).performClick();
        assertEquals(PageMode.COVER, SettingManager.getInstance().getPageMode());
        reader.findViewById(R.id.volume_close).performClick();
        assertFalse(SettingManager.getInstance().isVolumeFlipEnable());
        reader.findViewById(R.id.min_3).performClick();
        assertEquals(3, SettingManager.getInstance().getScreenOnParam());
        // Eye-shield mode has to be both saved and visible, through eye_shield_layout.
        reader.findViewById(R.id.eye_shield).performClick();
        assertTrue(SettingManager.getInstance().isEyeShieldMode());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.eye_shield_layout).getVisibility());
    }

    @Test
    public void theBrightnessBarStaysWhereItIsDraggedAndTheValueIsSaved() throws Exception {
        AdBookReaderActivity reader = open("1");
        SeekBar bar = reader.findViewById(R.id.seekbarLightness);
        // The target is whichever of 30 and 70 differs from the saved value, so the drag is always
        // a real change: a saved 70 gives 30, and anything else gives 70.
        int to = SettingManager.getInstance().getReadBrightness() == 70 ? 30 : 70;
        bar.setProgress(to);
        // The listener is called by hand with fromUser true, as a drag reports it, so the reader's
        // save path runs. The first assert then checks that the bar was not moved back.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, to, true);
        assertEquals(to, bar.getProgress());
        assertEquals(to, SettingManager.getInstance().getReadBrightness());
    }

    @Test
    public void aMarkIsAddedOnceListedAndCleared() throws Exception {
        AdBookReaderActivity reader = open("2");
        // The mark is added on chapter 2's opening page. A second tap on the same page must be
        // refused with the reader's toast while the list stays at one row, and tvClear then
        // empties it.
        reader.findViewById(R.id.tvAddMark).performClick();
        ListView marks = reader.findViewById(R.id.lvMark);
        assertEquals(1, marks.getAdapter().getCount());
        reader.findViewById(R.id.tvAddMark).performClick();
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, marks.getAdapter().getCount());
        reader.findViewById(R.id.tvClear).performClick();
        assertEquals(0, marks.getAdapter().getCount());
    }

    @Test
    public void aMarkOnAnotherPageIsKeptAndATapOnAMarkGoesThere() throws Exception {
        AdBookReaderActivity reader = open("2");
        // mPageLoader is private, so field() reads it. The same loader object serves the whole
        // session.
        PageLoader loader = (PageLoader) field(reader, "mPageLoader");
        reader.findViewById(R.id.tvAddMark).performClick();
        // Turning one page puts the second mark on a different page, so it is not taken as a
        // duplicate and the list grows to 2.
        turnPage(loader);
        reader.findViewById(R.id.tvAddMark).performClick();
        ListView marks = reader.findViewById(R.id.lvMark);
        assertEquals(2, marks.getAdapter().getCount());
        // newest first: the first mark is the second row
        BookMark first = (BookMark) marks.getAdapter().getItem(1);
        // Tapping row 1, the older mark, moves the reader back to it. The loader's headline and
        // chapter must then match that mark's desc and chapterOrder.
        marks.performItemClick(null, 1, 1);
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH);
        assertEquals(first.desc, loader.getHeadLine());
        assertEquals(first.chapterOrder, loader.getChapterPos());
        // Clears the marks so they don't carry into other tests on book 102;
        // aMarkIsAddedOnceListedAndCleared expects exactly one row after one add.
        reader.findViewById(R.id.tvClear).performClick();
    }

    @Test
    public void theReadTimeVideoPromptShowsOnceTheServerThresholdIsReached() throws Exception {
        // the app's start loads the ad positions and the read-time threshold ("5#3": 5 minutes)
        ADConfigs.updateAdConfig();
        ARouter.getInstance().navigation(ConfigService.class).initConfig();
        // Waits until ad position 7 is configured and the saved server read time contains its '#'
        // separator.
        waitFor(() -> ADConfigs.showAD("7") != null && MMKVDefaultManager.getInstance().getServerReadTime().contains("#"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set on the connectivity shadow before the reader opens.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A read time of 0 minutes is below the threshold, so the first page turn must not show
        // the prompt.
        MMKVDefaultManager.getInstance().saveReadTime(0L);
        AdBookReaderActivity reader = open("1");
        PageLoader loader = (PageLoader) field(reader, "mPageLoader");
        // before holds whichever dialog was latest so far, possibly null. The checks compare
        // identity with it instead of counting dialogs.
        Dialog before = ShadowDialog.getLatestDialog();
        turnPage(loader);
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // A saved 5 meets the 5-minute threshold, so the next turn must open a new dialog that is
        // still showing.
        MMKVDefaultManager.getInstance().saveReadTime(5L);
        turnPage(loader);
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backOnABookNotCollectedOffersToCollectIt() throws Exception {
        AdBookReaderActivity reader = open("1");
        reader.findViewById(R.id.head_button).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's sure button is in the common module's R, not the reader module's. Tapping
        // it both finishes the reader and adds the book to the shelf.
        prompt.findViewById(com.renmelio.common.fastread.doudou.R.id.sure).performClick();
        assertTrue(reader.isFinishing());
        // The shelf write finishes after the activity is already finishing, so the test waits for
        // book 102's id to appear in the shelves table.
        waitFor(() -> backend.table("shelves").contains("\"102\""));
    }

    @Test
    public void shareSendsTheChapterToQQAndReportsIt() throws Exception {
        AdBookReaderActivity reader = open("1");
        // The task_progress table is captured before sharing, so any later change to it counts as
        // the share being reported.
        String tasks = backend.table("task_progress");
        reader.findViewById(R.id.share).performClick();
        // The share dialog is built after the click, so the test waits for a latest dialog that
        // contains share_qq before tapping it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_qq) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_qq).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !backend.table("task_progress").equals(tasks));
    }

    @Test
    public void theEndOfAnUnfinishedBookShowsToBeContinuedLikesAndSubscribesToUpdates() throws Exception {
        AdBookReaderActivity reader = open("5");
        PageLoader loader = (PageLoader) field(reader, "mPageLoader");
        // Each time the condition is evaluated it turns one page. It stops once the reader has
        // created mLastPageLabelLayout.
        waitFor(() -> {
            loader.skipToNextPage();
            return field(reader, "mLastPageLabelLayout") != null;
        });
        LastPageLabelLayout end = (LastPageLabelLayout) field(reader, "mLastPageLabelLayout");
        assertEquals("待续未完", ((TextView) end.findViewById(R.id.book_status)).getText().toString());
        waitFor(() -> end.findViewById(R.id.like_book_tv).getVisibility() == View.VISIBLE);
        TextView subscribe = end.findViewById(R.id.notify_book_update);
        waitFor(() -> subscribe.getCompoundDrawables()[0] != null);
        subscribe.performClick();
        // The subscription is checked in the backend, as book 102's id in the book_updates table.
        waitFor(() -> backend.table("book_updates").contains("\"102\""));
    }

    @Test
    public void theBannerAndTheBetweenChaptersAdAreShown() throws Exception {
        // the app's start (splash) loads the ad positions
        ADConfigs.updateAdConfig();
        waitFor(() -> ADConfigs.showAD("11") != null);
        AdBookReaderActivity reader = open("1");
        // The between-chapters layout is read once; later checks use this same view object.
        View between = (View) field(reader, "mAdBetweenChaptersLayout");
        // Each evaluation moves the main looper's clock on by 100 ms, so the banner timer can fire
        // while the test waits. The wait ends when adContainer has a child and the
        // between-chapters layout is visible.
        waitFor(() -> {
            // the banner is fetched 100 ms after each timer tick
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ViewGroup) reader.findViewById(R.id.adContainer)).getChildCount() > 0
                    && between.getVisibility() == View.VISIBLE;
        });
        // ad_between_continue must leave the between-chapters layout GONE.
        between.findViewById(R.id.ad_between_continue).performClick();
        assertEquals(View.GONE, between.getVisibility());
    }

    /**
     * Builds the reader straight from an intent, with no router: book 102, the chapter order as a
     * string, and book_source 0. setup() takes the activity through create, start and resume.
     */
    private static AdBookReaderActivity open(String order) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdBookReaderActivity.class);
        intent.putExtra(AdBookReaderActivity.EXTRA_BOOK_ID, "102");
        intent.putExtra(AdBookReaderActivity.EXTRA_CHAPTER_INDEX, order);
        intent.putExtra("book_source", "0");
        AdBookReaderActivity reader = Robolectric.buildActivity(AdBookReaderActivity.class, intent).setup().get();
        // Returns only after the first page has loaded, so each test starts on a ready page.
        waitFor(() -> ((PageLoader) field(reader, "mPageLoader")).getPageStatus() == PageLoader.STATUS_FINISH);
        return reader;
    }

    private static void turnPage(PageLoader loader) throws Exception {
        // skipToNextPage reports whether a turn happened. Asserting it here makes a refused turn
        // fail at this point, not later in the wait.
        assertTrue(loader.skipToNextPage());
        waitFor(() -> loader.getPageStatus() == PageLoader.STATUS_FINISH);
    }

    /**
     * Looks the field up on AdBookReaderActivity itself, so only fields that class declares are
     * found. A missing name or denied access becomes an AssertionError that fails the test, so
     * callers, lambdas included, need no checked-exception handling.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = AdBookReaderActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }


}
