/*
 * Drives each screen the me tab leads to against the shared backend, with the user logged in as
 * 1001 before every test. Each test builds its activity with Robolectric, works its views by
 * clicks and text, and then checks the visible result, the backend's stored tables or the
 * activities it started. Robolectric's record of started activities is shared by the whole
 * application, so tests that check a launch first drain that record. Cache files and preferences
 * also outlive a single test, so each test clears or sets the ones it reads.
 */
package com.renmelio.personal.fastread.doudou.module.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.home.fastread.doudou.module.activity.AppMainActivity;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.base.baseui.CommonH5Activity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.AboutUsActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.FeedbackActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.MonthlyMembershipActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.MyFeedbackActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.OnlineServiceActivity;
import com.renmelio.personal.fastread.doudou.module.personal.activity.SettingsActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.renmelio.common.fastread.doudou.common.util.FileUtils;
import com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/** The screens the "me" tab opens: settings, feedback, my feedback, online service. */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {
    @ClassRule
    public static final HostTests.Backend backend = new HostTests.Backend();

    /**
     * Runs before every test, so each screen opens for user 1001 whatever an earlier test did.
     */
    @Before
    public void logIn() {
        UserUtils.saveUserId("1001");
        MMKVUserManager.getInstance().setLoginState(200);
    }

    @Test
    public void meTabEntriesOpenTheirScreens() {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        main.findViewById(R.id.wode).performClick();
        // Idling the main looper lets the tab switch finish, so the entries looked up below are
        // laid out.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // Empties the queue of activities started so far, so each getNextStartedActivity below
        // returns only the activity its own click started.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        List<String> started = new ArrayList<>();
        for (int id : new int[]{R.id.setting, R.id.feedback, R.id.online_service, R.id.monthly_membership}) {
            main.findViewById(id).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            // A click that starts nothing records null, so the list comparison shows which entry
            // failed instead of throwing.
            started.add(next == null ? null : next.getComponent().getClassName());
        }
        assertEquals(java.util.Arrays.asList(SettingsActivity.class.getName(), FeedbackActivity.class.getName(),
                OnlineServiceActivity.class.getName(), MonthlyMembershipActivity.class.getName()), started);
    }

    @Test
    public void settingsShowTheCacheSizeAndClearItOnlyAfterConfirming() throws Exception {
        // only this test's chapter in the caches (earlier tests of the process leave theirs)
        FileUtils.deleteFolderFile(CacheManager.getInstance().getPathDataTxt(), true);
        // The image cache is emptied too, so the expected size rests on the chapter file alone.
        FileUtils.deleteFolderFile(new File(FileUtils.getCacheDir(RuntimeEnvironment.getApplication()), "imgcache").getPath(), true);
        File chapter = new File(CacheManager.getInstance().getPathDataTxt() + "9" + File.separator + "1.txt");
        chapter.getParentFile().mkdirs();
        // Writing 2048 zero bytes gives 2048 / 1024 = 2 KB, which the screen shows as "2.00KB".
        Files.write(chapter.toPath(), new byte[2048]);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView size = settings.findViewById(R.id.cache_size);
        // The size is computed asynchronously, so the test polls until the text appears.
        waitFor(() -> "2.00KB".contentEquals(size.getText()));

        settings.findViewById(R.id.clear_cache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling the dialog must leave the file in place. The cancel and sure buttons come
        // from the common module's R, not this module's.
        confirm.findViewById(com.renmelio.common.fastread.doudou.R.id.cancel).performClick();
        assertTrue(chapter.exists());
        settings.findViewById(R.id.clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.renmelio.common.fastread.doudou.R.id.sure).performClick();
        assertFalse(chapter.exists());
        // After the confirmed clear the same label reads "0.00B", which shows the size is computed
        // again and not kept from before.
        assertEquals("0.00B", size.getText().toString());
    }

    @Test
    public void feedbackRefusesEmptyTextCountsCharactersAndReachesMyFeedback() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.submit).performClick();
        // With the text box empty, submitting only shows the empty-content toast.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.edit_info)).setText("想看三体第四部");
        // The seven characters of the text give a count of "7/500".
        assertEquals("7/500", ((TextView) feedback.findViewById(R.id.word_count)).getText().toString());
        // Ticking the find-book option makes the stored feedback carry apply_book "1".
        feedback.findViewById(R.id.find_book).performClick();
        feedback.findViewById(R.id.submit).performClick();
        // The screen finishes once the backend has accepted the feedback, so the stored table can
        // be read after this point.
        waitFor(feedback::isFinishing);
        String stored = backend.table("feedback");
        // Whitespace is removed first because the backend writes its tables pretty-printed.
        assertTrue(stored.replaceAll("\\s", "").contains("\"content\":\"想看三体第四部\""));
        assertTrue(stored.replaceAll("\\s", "").contains("\"apply_book\":\"1\""));

        // The unread flag for user 1001 is set to true first, so the false read below can only
        // come from opening the list.
        StorageUtils.setPreference(RuntimeEnvironment.getApplication(), "config", "is_read_feedback_1001", true);
        MyFeedbackActivity mine = Robolectric.buildActivity(MyFeedbackActivity.class).setup().get();
        waitFor(() -> mine.findViewById(R.id.feedback_content) != null);
        assertEquals("想看三体第四部", ((TextView) mine.findViewById(R.id.feedback_content)).getText().toString());
        // Reading it back with a default of true means a missing key would also fail the check;
        // the list screen must store false itself.
        assertFalse(StorageUtils.getPreference(RuntimeEnvironment.getApplication(), "config", "is_read_feedback_1001", true));
    }

    @Test
    public void onlineServiceShowsTheQqOfTheStartConfiguration() throws Exception {
        OnlineServiceActivity service = Robolectric.buildActivity(OnlineServiceActivity.class).setup().get();
        TextView qq = service.findViewById(R.id.custome_service);
        // The QQ number comes from the start configuration served by the backend, so the label is
        // polled until that answer arrives.
        waitFor(() -> "客服QQ：100200300".contentEquals(qq.getText()));
        assertEquals("ID:1001", ((TextView) service.findViewById(R.id.user_id)).getText().toString());
    }

    @Test
    public void aSlideUpScreensFirstRowStartsBelowItsTitleBar() {
        // About-us serves as the sample screen with a title bar above its content.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View title = about.findViewById(com.renmelio.common.fastread.doudou.R.id.constraint_title);
        int[] row = new int[2];
        int[] bar = new int[2];
        about.findViewById(R.id.version).getLocationInWindow(row);
        title.getLocationInWindow(bar);
        // The message carries both coordinates, for example "80 < 96", so a failure shows by how
        // much the row overlaps the bar.
        assertTrue(row[1] + " < " + (bar[1] + title.getHeight()), row[1] >= bar[1] + title.getHeight());
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensTheAgreement() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().startsWith("当前版本V"));
        Application app = RuntimeEnvironment.getApplication();
        // Drains earlier launches, as in the me-tab test, so the next started activity is the
        // agreement page.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        about.findViewById(R.id.user_agreement).performClick();
        Intent h5 = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals("用户协议", h5.getStringExtra("title"));
    }
}
