/*
 * Checks the book city tab of the main screen end to end: each test builds AppMainActivity,
 * selects a channel in the book city's ViewPager and reads the BookCityHomeAdapter behind that
 * channel's RecyclerView. Loading is asynchronous, so the helpers poll with waitFor and force a
 * layout of the whole window on a fixed 480 by 9000 pixel frame so that rows get bound to view
 * holders. A holder is then found by its data index plus the adapter's header count. Assertions
 * cover the loaded book ids and template types, the intent a click starts, and the rows the
 * backend stores.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.bookcity.activity.BookDetailsActivity;
import com.renmelio.books.fastread.doudou.module.bookcity.adapter.BookCityHomeAdapter;
import com.renmelio.books.fastread.doudou.module.bookcity.template.BookCitySelectionTemplate7;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.event.AdRefreshEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.home.fastread.doudou.module.activity.AppMainActivity;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.greenrobot.eventbus.EventBus;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/**
 * The main screen's default tab, the book city, against the backend stand-in: its channels and the 女频 list
 * (site 2 has 12 books: 6 picks, 6 more, one page each), the 精选 channel's template rows and its next books on a
 * refresh, the ranking.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCityFragmentTest {
    /**
     * All twelve ids of the second channel's plain rows; tests compare them as a set, so their
     * order here does not matter.
     */
    private static final List<String> FEMALE = Arrays.asList("102", "104", "106", "108", "110", "112", "114", "116",
            "118", "120", "122", "124");
    /**
     * One backend serves every test in the class, so rows one test writes, such as a shelf entry,
     * are still there in later tests.
     */
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    @Test
    public void tabShowsChannelsAndTheFemaleListEndsAtItsLastPage() throws Exception {
        AppMainActivity activity = start();
        BookCityHomeAdapter adapter = femaleList(activity);
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // The labels are looked up among every non-empty TextView in the window, not only inside
        // the tab strip.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("精选", "男频", "女频", "出版", "排行")));
        assertTrue(texts.toString(), texts.contains("The Lantern Letter"));
        // Set equality alone would accept repeats; together with the size check on the next line,
        // every id must appear exactly once.
        assertEquals(new HashSet<>(FEMALE), new HashSet<>(ids(adapter)));
        assertEquals(FEMALE.size(), ids(adapter).size());
        // getDeclaredField searches only the one class it is called on, so this works only while
        // the flag is declared on the adapter's direct superclass; otherwise it throws
        // NoSuchFieldException.
        Field noMore = adapter.getClass().getSuperclass().getDeclaredField("mIsNoMoreData");
        noMore.setAccessible(true);
        assertTrue("the second list's only page is its last", noMore.getBoolean(adapter));
    }

    @Test
    public void tappingARowOpensTheReader() throws Exception {
        AppMainActivity activity = start();
        BookCityHomeAdapter adapter = femaleList(activity);
        row(activity, adapter, "110").performClick();
        // getNextStartedActivity hands back the intent of an activity the click started and
        // removes it from the shadow's queue.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("110", started.getStringExtra("book_id"));
    }

    @Test
    public void addingARowsBookToTheShelfAddsItOnTheBackend() throws Exception {
        UserUtils.saveUserId("1001");
        AppMainActivity activity = start();
        BookCityHomeAdapter adapter = femaleList(activity);
        View join = row(activity, adapter, "102").findViewById(R.id.join_shelf);
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        // Once the join button has hidden, the test takes the add as finished and only then reads
        // the shelves table.
        waitFor(() -> join.getVisibility() != View.VISIBLE);
        String shelves = backend.table("shelves");
        // A plain text search for the quoted id anywhere in the table's content, not a check of
        // one particular field.
        assertTrue(shelves, shelves.contains("\"102\""));
    }

    @Test
    public void aTemplateLinkRowOfTheSelectedChannelOpensItsBook() throws Exception {
        AppMainActivity activity = start();
        BookCityHomeAdapter adapter = list(channel(activity, 0));
        // Position 0 is the first channel; its template rows have template_type 9 once that data
        // has arrived.
        waitFor(() -> types(adapter).contains(9));
        // findViewHolderForAdapterPosition gives null for a position that has not been laid out,
        // so the window is laid out first.
        layout(activity);
        // indexOf gives the data index of the first type 9 entry; holder() shifts it by the header
        // count.
        RecyclerView.ViewHolder holder = holder(activity, adapter, types(adapter).indexOf(9));
        assertTrue(holder instanceof BookCitySelectionTemplate7);
        View row = holder.itemView;
        assertEquals("完本精选", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("101", started.getStringExtra("book_id"));
    }

    @Test
    public void aRefreshOfTheSelectedChannelShowsItsNextBooks() throws Exception {
        AppMainActivity activity = start();
        BookCityHomeAdapter adapter = list(channel(activity, 0));
        waitFor(() -> types(adapter).contains(9));
        List<String> first = ids(adapter);
        EventBus.getDefault().post(new AdRefreshEvent());
        // The type 9 row disappearing is the sign that the list was replaced by the refresh.
        waitFor(() -> !types(adapter).contains(9));
        // The list must also be non-empty, because an emptied list would pass the disjoint check
        // on its own.
        assertTrue(first + " then " + ids(adapter), !ids(adapter).isEmpty() && Collections.disjoint(first, ids(adapter)));
    }

    @Test
    public void theRankingListsTheFreeOrTheSelectedBooksOfTheUsersSite() throws Exception {
        // The sex value is stored before start() so the ranking loads for that site from its first
        // request.
        MMKVUserManager.getInstance().setLoginSex("2");
        AppMainActivity activity = start();
        // Position 4 is the ranking tab, whose fragment exposes the header with the list switch.
        HomeRankingFragment ranking = (HomeRankingFragment) channel(activity, 4);
        BookCityHomeAdapter adapter = list(ranking);
        // Only entries of template type 102 are compared here; other rows in the same adapter are
        // ignored.
        waitFor(() -> !ids(adapter, 102).isEmpty());
        assertTrue(ids(adapter, 102).toString(), Collections.disjoint(ids(adapter, 102), Arrays.asList("106", "110")));
        ranking.getHeaderView().findViewById(R.id.ranking_selected).performClick();
        // After the tap the list must hold exactly these two ids, in this order.
        waitFor(() -> ids(adapter, 102).equals(Arrays.asList("110", "106")));
        assertEquals("精选榜", ((TextView) ranking.getHeaderView().findViewById(R.id.ranking_name)).getText().toString());
    }

    private static AppMainActivity start() {
        // setup() runs create, start and resume and makes the activity visible before it is
        // returned.
        return Robolectric.buildActivity(AppMainActivity.class).setup().get();
    }

    /** The book city's channel at a tab position (its tab selected) once its view is made. */
    private static Fragment channel(AppMainActivity activity, int position) throws InterruptedException {
        // get() throws NoSuchElementException when no BookCityFragment is attached.
        Fragment city = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BookCityFragment).findFirst().get();
        ViewPager pager = city.getView().findViewById(R.id.home_view_pager);
        // The tab is selected first; the wait below ends only if getItem returns the same fragment
        // instance the pager shows.
        pager.setCurrentItem(position);
        Fragment tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        waitFor(() -> tab.getView() != null);
        return tab;
    }

    private static BookCityHomeAdapter list(Fragment channel) {
        // Valid only after channel() has returned, because it reads the fragment's view.
        return (BookCityHomeAdapter) ((RecyclerView) channel.getView().findViewById(R.id.book_city_home_recycle_view)).getAdapter();
    }

    /** The 女频 channel's list (its tab selected) once its first screen has arrived. */
    private static BookCityHomeAdapter femaleList(AppMainActivity activity) throws InterruptedException {
        BookCityHomeAdapter adapter = list(channel(activity, 2));
        // Lays out on every poll so rows that arrived since the last round are measured; the >=
        // check stops waiting once the twelve plain rows are there.
        waitFor(() -> {
            layout(activity);
            return ids(adapter).size() >= FEMALE.size();
        });
        return adapter;
    }

    private static void layout(AppMainActivity activity) {
        View root = activity.getWindow().getDecorView();
        // A 9000 pixel tall frame fits every row of these lists, so each row gets a bound holder
        // rather than only the first screenful.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 9000);
    }

    private static View row(AppMainActivity activity, BookCityHomeAdapter adapter, String bookId) {
        int position = 0;
        while (!bookId.equals(adapter.getData().get(position).book_id)) position++;
        return holder(activity, adapter, position).itemView;
    }

    private static RecyclerView.ViewHolder holder(AppMainActivity activity, BookCityHomeAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = null;
        // Searches every RecyclerView in the window for the one using this exact adapter instance;
        // the result is null if none does, and the last match wins.
        for (RecyclerView list : lists(activity.getWindow().getDecorView(), new ArrayList<>())) {
            // The data list excludes header views while adapter positions count them, hence the
            // offset.
            if (list.getAdapter() == adapter) holder = list.findViewHolderForAdapterPosition(position + adapter.getHeaderViewsCount());
        }
        return holder;
    }

    /**
     * Walks the view tree depth first and adds matches to the shared list, which is also returned.
     */
    private static List<RecyclerView> lists(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView) found.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static List<String> ids(BookCityHomeAdapter adapter) {
        // Template type 0 marks a plain book row.
        return ids(adapter, 0);
    }

    /**
     * Keeps the ids of entries with the given template type, in data order; for example, for type
     * 102 from entries of types 9, 102, 102 it returns the last two ids.
     */
    private static List<String> ids(BookCityHomeAdapter adapter, int templateType) {
        List<String> ids = new ArrayList<>();
        for (BookInfo b : adapter.getData()) if (b.template_type == templateType) ids.add(b.book_id);
        return ids;
    }

    private static List<Integer> types(BookCityHomeAdapter adapter) {
        List<Integer> types = new ArrayList<>();
        for (BookInfo b : adapter.getData()) types.add(b.template_type);
        return types;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Empty texts are skipped, so blank labels never appear in the collected list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

}
