/*
 * Tests the shelf tab of AppMainActivity for user 1001, using Robolectric. The HostTests.Backend
 * is a per-test rule, so a new instance is made for every test. shelf opens the main screen and
 * taps the shelf tab, which shows recent reads first. If the collection is asked for, it switches
 * to it through the tab popup. ids reads a fragment's private mBookInfos by reflection. laidOutRow
 * lays out the window so a real row view can be handed to the item handlers. Deletions are checked
 * both in the list and in the backend's shelves or reads table.
 */
package com.renmelio.books.fastread.doudou.module.book.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.presenter.BookPresenter;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.home.fastread.doudou.module.activity.AppMainActivity;
import com.renmelio.ksgb.fastread.doudou.module.book.activity.AdBookReaderActivity;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/** The shelf tab of the main screen against the backend stand-in (user 1001 has books 101 and 106 collected). */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    /**
     * Fragment tags under which the shelf's two lists are looked up in the support fragment
     * manager.
     */
    private static final String RECENT = "/book/shelf_recent_read_fragment";
    public static final String COLLECTION = "/book/shelf_my_collection_fragment";
    @Rule
    public final HostTests.Backend backend = new HostTests.Backend();

    @Test
    public void collectionListsTheUsersBooksAndDeletingOneRemovesItOnTheBackend() throws Exception {
        AdMyCollectionFragment collection = (AdMyCollectionFragment) shelf(COLLECTION);
        waitFor(() -> ids(collection).contains("106"));
        assertTrue(ids(collection).contains("101"));

        int position = ids(collection).indexOf("106");
        View row = laidOutRow(collection, position);
        // Calls the fragment's handlers directly: a long press on the row, then a tap on it,
        // before the delete button is pressed.
        collection.onItemLongClick(row, position);
        collection.onItemClick(row, position);
        collection.getView().findViewById(R.id.shelf_del_btn).performClick();
        waitFor(() -> !ids(collection).contains("106"));
        assertTrue(ids(collection).contains("101"));
        // The quotes make the check match the whole id, so "1060" or "2106" in the table would not
        // count.
        assertFalse(backend.table("shelves").contains("\"106\""));
    }

    @Test
    public void recentReadsListTheUsersBooksAndDeletingOneRemovesItOnTheBackend() throws Exception {
        AdRecentReadFragment recent = (AdRecentReadFragment) shelf(RECENT);
        // Book 102 appears among user 1001's recent reads.
        waitFor(() -> ids(recent).contains("102"));

        int position = ids(recent).indexOf("102");
        View row = laidOutRow(recent, position);
        recent.onItemLongClick(row, position);
        recent.onItemClick(row, position);
        recent.getView().findViewById(R.id.shelf_del_btn).performClick();
        waitFor(() -> !ids(recent).contains("102"));
        assertFalse(backend.table("reads").contains("\"102\""));
    }

    @Test
    public void tappingARecentReadOpensTheReaderAtTheSavedChapter() throws Exception {
        AdRecentReadFragment recent = (AdRecentReadFragment) shelf(RECENT);
        waitFor(() -> ids(recent).contains("102"));

        // Only the position matters for this call, and null is passed for the view.
        recent.onItemClick(null, ids(recent).indexOf("102"));
        Intent reader = shadowOf(recent.getActivity()).getNextStartedActivity();
        assertEquals(AdBookReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("102", reader.getStringExtra("book_id"));
        // The reader opens at chapter "2", the chapter saved for book 102 in the backend data.
        assertEquals("2", reader.getStringExtra("order"));
    }

    @Test
    public void joiningTheShelfShowsTheBookInTheCollection() throws Exception {
        AdMyCollectionFragment collection = (AdMyCollectionFragment) shelf(COLLECTION);
        waitFor(() -> ids(collection).contains("101"));
        assertFalse(ids(collection).contains("104"));

        // The book is joined through a presenter outside the fragment. The collection must pick it
        // up on its own.
        new BookPresenter(null).joinBookShelf("104", "0");
        waitFor(() -> ids(collection).contains("104"));
        assertTrue(backend.table("shelves").contains("\"104\""));
    }

    @Test
    public void switchingTabsAgainWithin200msLeavesTheShelfWorking() throws Exception {
        AdMyCollectionFragment collection = (AdMyCollectionFragment) shelf(COLLECTION);
        Activity activity = collection.getActivity();
        // Switches to recent reads and straight back to the collection through the popup, with no
        // wait in between.
        for (int tab : new int[]{R.id.recently_read, R.id.my_bookshelf}) {
            activity.findViewById(R.id.shelf_switch_tab).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(tab).performClick();
        }
        // Advances the main looper by 300 ms, past the 200 ms in the test name, so any delayed tab
        // work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(collection.isHidden());
        // The position label shown by the activity must match the collection's current position.
        assertEquals(collection.getCurrentPosition(), ((TextView) activity.findViewById(R.id.item_position)).getText().toString());
    }

    /** User 1001's main screen on the shelf tab, switched by its popup to the given child when that is not recent reads. */
    public static Fragment shelf(String child) throws Exception {
        UserUtils.saveUserId("1001");
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        activity.findViewById(com.renmelio.home.fastread.doudou.R.id.shujia).performClick();
        // The shelf tab starts on recent reads, so that fragment appears first whichever child was
        // asked for.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(RECENT) != null);
        if (COLLECTION.equals(child)) {
            activity.findViewById(R.id.shelf_switch_tab).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.my_bookshelf).performClick();
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(COLLECTION) != null);
        }
        // Gives null for a tag that is neither of the two constants.
        return activity.getSupportFragmentManager().findFragmentByTag(child);
    }

    /** The row at the position once the screen is laid out, as a tap would find it. */
    private static View laidOutRow(Fragment fragment, int position) {
        View root = fragment.getActivity().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView list = fragment.getView().findViewById(R.id.recyler_view);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @SuppressWarnings("unchecked")
    public static List<String> ids(Fragment fragment) {
        try {
            // getDeclaredField looks only at the fragment's own class. mBookInfos must be declared
            // there, not inherited.
            Field f = fragment.getClass().getDeclaredField("mBookInfos");
            f.setAccessible(true);
            List<String> ids = new ArrayList<>();
            for (BookInfo b : (List<BookInfo>) f.get(fragment)) ids.add(b.book_id);
            return ids;
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test rather than returning an empty list.
            throw new AssertionError(e);
        }
    }

}
