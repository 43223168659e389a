/*
 * Tests SearchActivity with Robolectric against a HostTests.Backend held as a class rule, so one
 * backend serves every test in the class. open saves a user id before building the activity, so
 * search history is read for that user. search types a keyword, taps the search button, then waits
 * until the button reads "筛选" (results shown) or the no-result tip is shown. results and titles
 * read the adapters' data. layout gives the window a size so rows exist, and searchCount reads a
 * book's search_count from the backend's books table.
 */
package com.renmelio.books.fastread.doudou.module.book.activity;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/** /book/search against the backend stand-in (25 books; "Lantern" is in "The Lantern Letter" (finished) and "The Amber Lantern"). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    @Test
    public void panelShowsHotKeywordsWithTheFirstAsHintAndEightBooksYouMayLikeThatChange() throws Exception {
        SearchActivity a = open("1001");
        ViewGroup hot = a.findViewById(R.id.hot_search);
        waitFor(() -> hot.getChildCount() > 0);
        // The input's hint is the first hot keyword.
        assertEquals(((TextView) hot.getChildAt(0)).getText().toString(), edit(a).getHint().toString());
        RecyclerView like = a.findViewById(R.id.recycler_you_like);
        // "You may like" holds 8 books. Tapping change must give a different set of ids that is
        // still 8 long.
        waitFor(() -> like.getAdapter().getItemCount() == 8);
        List<String> first = titles(like);
        a.findViewById(R.id.you_like_change).performClick();
        waitFor(() -> !titles(like).equals(first));
        assertEquals(8, titles(like).size());
    }

    @Test
    public void historyIsKeptPerUserAndCleared() throws Exception {
        SearchActivity a = open("1001");
        // The keyword just searched becomes the first history tag of user 1001.
        search(a, "Lantern");
        assertEquals("Lantern", tag(a, 0));
        a.finish();
        SearchActivity other = open("1002");
        // User 1002 has no history, so the tag container is not shown for them.
        assertFalse(other.findViewById(R.id.tag_container).isShown());
        other.finish();
        SearchActivity again = open("1001");
        waitFor(() -> "Lantern".equals(tag(again, 0)));
        // Deleting 1001's history must still hold when the screen is opened again, not only on the
        // open screen.
        again.findViewById(R.id.search_history_del).performClick();
        again.finish();
        waitFor(() -> true);
        assertFalse(open("1001").findViewById(R.id.tag_container).isShown());
    }

    @Test
    public void typingSuggestsTitlesWithTheKeywordHighlightedAndATapSearchesIt() throws Exception {
        SearchActivity a = open("1001");
        edit(a).setText("Lantern");
        RecyclerView vague = a.findViewById(R.id.vague_list);
        // Typing alone, without tapping search, fills the suggestion list with the 2 titles that
        // contain the keyword.
        waitFor(() -> vague.getAdapter().getItemCount() == 2);
        // Lays out the window so that row 0 of the suggestion list exists.
        layout(a);
        TextView row = (TextView) vague.getLayoutManager().findViewByPosition(0);
        Spanned title = (Spanned) row.getText();
        ForegroundColorSpan span = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        // The highlight starts where the keyword starts in the title. For "The Lantern Letter"
        // that is index 4.
        assertEquals(title.toString().indexOf("Lantern"), title.getSpanStart(span));
        String tapped = title.toString();
        row.performClick();
        // Tapping a suggestion searches its full title, so exactly one book matches and the input
        // shows that title.
        waitFor(() -> results(a).size() == 1);
        assertEquals(tapped, results(a).get(0).book_title);
        assertEquals(tapped, edit(a).getText().toString());
    }

    @Test
    public void filterNarrowsTheResultsAndNoMatchFallsBackToTheRecommendedList() throws Exception {
        SearchActivity a = open("1001");
        search(a, "Lantern");
        waitFor(() -> results(a).size() == 2);
        // The 2 results include only one finished book, so picking that status narrows them to it.
        screen(a, R.id.book_status, 2); // 已完结
        assertEquals(1, results(a).size());
        assertEquals("The Lantern Letter", results(a).get(0).book_title);
        screen(a, R.id.book_money_category, 1); // 收费: every book of the data is free
        // No book of the data is paid, so this filter matches nothing. The list then falls back to
        // more than the 2 earlier results, and the tip explains why.
        waitFor(() -> results(a).size() > 2);
        TextView tips = a.findViewById(R.id.search_tips);
        assertTrue(tips.isShown());
        assertEquals("筛选不到图书哦~换个筛选条件试试？", tips.getText().toString());
    }

    @Test
    public void unknownKeywordShowsTheFallbackListAndARowTapReportsTheSearch() throws Exception {
        SearchActivity a = open("1001");
        search(a, "zzzz");
        waitFor(() -> results(a).size() > 0);
        // For an unknown keyword the tip quotes it, and a fallback list fills the results.
        assertTrue(((TextView) a.findViewById(R.id.search_tips)).getText().toString().contains("zzzz"));
        layout(a);
        BookInfo book = results(a).get(0);
        // Read before the tap, so the wait below needs a rise of exactly one.
        int before = searchCount(book.book_id);
        RecyclerView list = a.findViewById(R.id.recyler_view);
        // Adapter position 1 shows data item 0, the book whose count is read.
        list.getLayoutManager().findViewByPosition(1).performClick(); // row 0 is the header
        waitFor(() -> searchCount(book.book_id) == before + 1);
    }

    @Test
    public void blankInputSearchesTheHintOrNothingWithoutOne() throws Exception {
        SearchActivity a = open("1001");
        ViewGroup hot = a.findViewById(R.id.hot_search);
        waitFor(() -> hot.getChildCount() > 0);
        edit(a).setText("   ");
        // Input of spaces only counts as blank, so the hot keywords and history stay shown.
        assertTrue(a.findViewById(R.id.hot_and_history_container).isShown());
        edit(a).setHint(null);
        a.findViewById(R.id.search).performClick();
        // With neither text nor hint there is nothing to search, so only a toast appears and the
        // results stay hidden.
        assertEquals("请输入书名", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.search_fragment_container).isShown());
        edit(a).setHint(((TextView) hot.getChildAt(1)).getText());
        a.findViewById(R.id.search).performClick();
        waitFor(() -> results(a).size() > 0);
        // With blank text, the hint is searched and saved as the first history tag.
        assertEquals(edit(a).getHint().toString(), tag(a, 0));
    }

    @Test
    public void erasingTheKeywordAfterASearchTurnsTheButtonBackToSearch() throws Exception {
        SearchActivity a = open("1001");
        search(a, "Lantern");
        waitFor(() -> results(a).size() == 2);
        // After a search the button reads "筛选". Once the keyword is erased, a tap must not open
        // the filter panel.
        edit(a).setText("");
        a.findViewById(R.id.search).performClick();
        assertFalse(a.findViewById(R.id.search_screening_container).isShown());
    }

    @Test
    public void noResultTipShowsAKeywordWithALessThanSignAsTyped() throws Exception {
        SearchActivity a = open("1001");
        search(a, "a<b");
        // The "<" in the keyword survives into the tip.
        assertTrue(((TextView) a.findViewById(R.id.search_tips)).getText().toString().contains("“a<b”"));
    }

    private static SearchActivity open(String uid) throws Exception {
        UserUtils.saveUserId(uid);
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Waits until the results list exists in the layout before the activity is used.
        waitFor(() -> a.findViewById(R.id.recyler_view) != null);
        return a;
    }

    private static EditText edit(SearchActivity a) {
        return a.findViewById(R.id.edit_info);
    }

    private static void search(SearchActivity a, String key) throws Exception {
        edit(a).setText(key);
        a.findViewById(R.id.search).performClick();
        // Either condition ends the wait: "筛选" on the button means results are shown, and a shown
        // tip means there were none.
        waitFor(() -> "筛选".contentEquals(((TextView) a.findViewById(R.id.search)).getText())
                || ((TextView) a.findViewById(R.id.search_tips)).isShown());
    }

    /** Opens the filter panel, picks one choice of a group and confirms. */
    private static void screen(SearchActivity a, int group, int position) throws Exception {
        // After a search the search button opens the filter panel, which is why a search must come
        // first.
        a.findViewById(R.id.search).performClick();
        View panel = a.findViewById(R.id.search_screening_container);
        layout(a);
        RecyclerView choices = panel.findViewById(group);
        // group is the RecyclerView of one filter group, and position picks a choice within it.
        // The tap goes to that choice's screening_conditions view.
        choices.getLayoutManager().findViewByPosition(position).findViewById(R.id.screening_conditions).performClick();
        panel.findViewById(R.id.sure).performClick();
        waitFor(() -> true);
    }

    @SuppressWarnings("unchecked")
    private static List<BookInfo> results(SearchActivity a) {
        RecyclerView list = a.findViewById(R.id.recyler_view);
        return ((com.dl7.recycler.adapter.BaseQuickAdapter<BookInfo>) list.getAdapter()).getData();
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView like) {
        List<String> out = new ArrayList<>();
        // Collects each row's book_id. That is enough to tell whether the list changed.
        for (BookInfo b : ((com.dl7.recycler.adapter.BaseQuickAdapter<BookInfo>) like.getAdapter()).getData()) out.add(b.book_id);
        return out;
    }

    private static String tag(SearchActivity a, int i) {
        ViewGroup tags = a.findViewById(R.id.tag_container);
        // Gives null when the container is not visible or has fewer than i + 1 tags.
        return tags.getVisibility() == View.VISIBLE && tags.getChildCount() > i ? ((TextView) tags.getChildAt(i)).getText().toString() : null;
    }

    private static int searchCount(String bookId) {
        String json = backend.table("books");
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray())
            if (bookId.equals(e.getAsJsonObject().get("book_id").getAsString()))
                return e.getAsJsonObject().get("search_count").getAsInt();
        // Fails the test when the books table has no row with that id.
        throw new AssertionError("no book " + bookId);
    }

    private static void layout(SearchActivity a) {
        View root = a.getWindow().getDecorView();
        // 1600 px tall, so that the rows the tests tap are laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

}
