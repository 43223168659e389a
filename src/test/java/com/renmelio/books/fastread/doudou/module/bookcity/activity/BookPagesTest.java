/*
 * Tests the book detail sheet, a book list, the limited-time free books and the shake screen
 * against a HostTests.Backend class rule. The whole class shares that one backend, and user 1001
 * is saved before each test. detail opens BookDetailsActivity and returns the view of its first
 * fragment, the sheet. shelf reads the shelves table, and layout gives a window a 480×1600 size so
 * rows exist. Several tests add books to the shelf on the shared backend, and later checks read
 * the same table.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dl7.recycler.adapter.BaseQuickAdapter;
import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.activity.ShakeActivity;
import com.renmelio.books.fastread.doudou.module.bookcity.fragment.BookDetailFragment;
import com.renmelio.common.fastread.doudou.common.business.commonbean.BookInfo;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/** Book detail sheet, book list, limited-time free books and shake, against the backend stand-in (user 1001 has 101 and 106 on the shelf). */
@RunWith(RobolectricTestRunner.class)
public class BookPagesTest {
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    @Before
    public void user() {
        UserUtils.saveUserId("1001");
    }

    @Test
    public void detailSheetShowsTheBookOnceWithTheGuideAndCollectingPutsItOnTheShelf() throws Exception {
        View sheet = detail("102");
        // The sheet counts as loaded once it shows the title for book 102.
        waitFor(() -> "The Quiet Garden".contentEquals(((TextView) sheet.findViewById(R.id.book_title)).getText()));
        assertNotNull(sheet.findViewById(R.id.guide_img));
        TextView collect = sheet.findViewById(R.id.collect);
        // Tapping collect turns "+  收藏" into "已收藏" and puts 102 on user 1001's shelf.
        assertEquals("+  收藏", collect.getText().toString());
        collect.performClick();
        waitFor(() -> "已收藏".contentEquals(collect.getText()));
        assertTrue(shelf().contains("\"102\""));
        // A second sheet, for 103, opened after the first, has no guide view.
        assertNull(detail("103").findViewById(R.id.guide_img));
    }

    @Test
    public void detailSheetIsShownOnceAfterTheActivityIsRecreated() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra("book_id", "102");
        ActivityController<BookDetailsActivity> c = Robolectric.buildActivity(BookDetailsActivity.class, i).setup();
        waitFor(() -> !c.get().getSupportFragmentManager().getFragments().isEmpty());
        // After recreation and an idle looper, exactly one BookDetailFragment must exist, not one
        // restored plus one added again.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BookDetailFragment).count());
    }

    @Test
    public void bookListShowsItsHeaderAndBooksAndARowJoinsTheShelf() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookMenuListActivity.class).putExtra("id", "1");
        BookMenuListActivity a = Robolectric.buildActivity(BookMenuListActivity.class, i).setup().get();
        RecyclerView list = a.findViewById(R.id.recyler_view);
        waitFor(() -> ids(list).size() == 4);
        // The adapter's data holds the 4 books only. The header is a separate row at position 0,
        // so book 104 sits at position 2.
        assertEquals(Arrays.asList("101", "104", "107", "110"), ids(list));
        layout(a.getWindow().getDecorView());
        assertEquals("Harbour nights", ((TextView) list.findViewById(R.id.book_menu_name)).getText().toString());
        View row = list.getLayoutManager().findViewByPosition(2); // 104, after the header
        // 101 is already on the shelf, so its join button is not shown.
        assertFalse(list.getLayoutManager().findViewByPosition(1).findViewById(R.id.join_shelf).isShown()); // 101 is on the shelf
        row.findViewById(R.id.join_shelf).performClick();
        // After joining, the button becomes INVISIBLE, and the book shows up in the shelves table.
        waitFor(() -> row.findViewById(R.id.join_shelf).getVisibility() == View.INVISIBLE);
        assertTrue(shelf().contains("\"104\""));
    }

    @Test
    public void freeBooksListTheCurrentBatchThenTheNextUnderTheirHeaders() throws Exception {
        MoreFreeBookActivity a = Robolectric.buildActivity(MoreFreeBookActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycle_view);
        waitFor(() -> ids(list).size() == 8);
        // Header rows have an empty book_id, which gives 8 entries: a header and 3 books for the
        // current batch, then the same for the next.
        assertEquals(Arrays.asList("", "105", "106", "108", "", "109", "111", "112"), ids(list));
        List<BookInfo> rows = data(list);
        assertEquals(103, rows.get(0).template_type);
        // Headers differ by template_type: 103 for the current batch and 104 for the next.
        assertEquals(104, rows.get(4).template_type);
        assertTrue(rows.get(1).isFreeBook);
    }

    @Test
    public void aShakeFetchesBooksOfTheUsersChannelAndARowOpensItsDetail() throws Exception {
        // The saved login sex "2" decides the channel, so every book fetched must have site "2".
        MMKVUserManager.getInstance().setLoginSex("2");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Registers an accelerometer so that ShakeActivity finds one to listen to.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShakeActivity a = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        waitFor(() -> !ids(list).isEmpty());
        for (BookInfo b : data(list)) assertEquals("2", b.site);

        shadowSensors.sendSensorEventToListeners(accel(sensors, 0));
        Thread.sleep(100);
        // Two readings 100 ms apart jump by 30 on each axis, which the activity takes as a shake.
        shadowSensors.sendSensorEventToListeners(accel(sensors, 30));
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // The shake vibrates in this pattern, and the progress bar shows while books are fetched.
        assertArrayEquals(new long[]{200, 300, 200, 300, 200}, shadowOf(vibrator).getPattern());
        View progress = a.findViewById(R.id.progressBar);
        assertTrue(progress.isShown());
        // Advances the main looper by 1200 ms, then waits for the progress bar to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        waitFor(() -> !progress.isShown());

        layout(a.getWindow().getDecorView());
        String first = data(list).get(0).book_id;
        // Tapping row 0's root_container opens the detail screen for that row's book.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.root_container).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first, next.getStringExtra("book_id"));
    }

    private static SensorEvent accel(SensorManager sensors, float v) {
        // Puts the same value on x, y and z. The current timestamp keeps the two events as far
        // apart as the sleep between them.
        return SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{v, v, v})
                .setTimestamp(System.nanoTime()).build();
    }

    private static View detail(String bookId) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class).putExtra("book_id", bookId);
        BookDetailsActivity a = Robolectric.buildActivity(BookDetailsActivity.class, i).setup().get();
        waitFor(() -> !a.getSupportFragmentManager().getFragments().isEmpty());
        // The first fragment is taken as the detail sheet, and its view is returned.
        return ((DialogFragment) a.getSupportFragmentManager().getFragments().get(0)).getView();
    }

    private static String shelf() throws Exception {
        return backend.table("shelves")
                .split("\"1002\"")[0];
    }

    @SuppressWarnings("unchecked")
    private static List<BookInfo> data(RecyclerView list) {
        return ((BaseQuickAdapter<BookInfo>) list.getAdapter()).getData();
    }

    private static List<String> ids(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Header rows add their empty book_id too, so positions here match the adapter's data.
        for (BookInfo b : data(list)) out.add(b.book_id);
        return out;
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

}
