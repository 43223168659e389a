/*
 * Exercises the main shell against a local backend on port 18088 that serves the JSON tables in
 * stubs/backend/data. The tests cover the guide pager, tab switching and restore, tab-bar hiding,
 * the continue-reading bubble, back-key handling, the version check, the hot-splash ad after time
 * in the background, the day-night switch, the domain broadcast and patch loading. The server
 * starts once for the class. serve restarts it over a temporary copy with one text edited in one
 * table and sets changed, and restoreBackend then restarts it over the original data after that
 * test. Several tests set login state, user id or stored versions on the app's singletons first,
 * because the screens read them there.
 */
package com.renmelio.home.fastread.doudou.module.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.base.baseui.CommonH5Activity;
import com.renmelio.common.fastread.doudou.common.business.ad.LifecycleHelper;
import com.renmelio.common.fastread.doudou.common.business.ad.dialog.AdHotSplashDialog;
import com.renmelio.common.fastread.doudou.common.business.ad.retrofit.ADConfigs;
import com.renmelio.common.fastread.doudou.common.business.dialog.CommonDialog;
import com.renmelio.common.fastread.doudou.common.business.event.ShowHideMainTabEvent;
import com.renmelio.books.fastread.doudou.module.reader.utils.SettingManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IHomeService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.hotfix.PatchUtils;
import com.renmelio.common.fastread.doudou.common.util.FileUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.home.fastread.doudou.R;
import com.renmelio.home.fastread.doudou.module.activity.update.VersionChecker;
import com.renmelio.ksgb.fastread.doudou.module.book.activity.AdBookReaderActivity;
import com.renmelio.personal.fastread.doudou.module.login.activity.FlashLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/** The home shell's jobs once the start reaches the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {
    /**
     * Resolved against the working directory, so the tests must run from the module root.
     */
    private static final File DATA = new File("stubs/backend/data");
    private static BackendServer backend;
    /**
     * Set only by serve and cleared by restoreBackend, so tests that edit nothing skip the
     * restart.
     */
    private static boolean changed;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Every restart reuses port 18088, so the app's requests keep reaching whichever copy is
        // served.
        backend = BackendServer.start(18088, DATA);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Serves the data with one text replaced in one table (what a test adds), until the test ends. */
    private static void serve(String table, String from, String to) throws IOException {
        // Stopped before restarting because the new server binds the same port.
        backend.stop();
        File dir = Files.createTempDirectory("home-data").toFile();
        // Copies each file of the data directory; a missing directory makes listFiles return null
        // and the loop throw.
        for (File f : DATA.listFiles()) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            // Only the file named table + ".json" is edited, and every occurrence of from is
            // replaced; e.g. serve("version", ...) rewrites upgrade_number 5 to 6 in version.json
            // alone. If from is absent, the data is served unchanged and the test's later wait
            // times out.
            Files.write(new File(dir, f.getName()).toPath(), (f.getName().equals(table + ".json") ? text.replace(from, to) : text)
                    .getBytes(StandardCharsets.UTF_8));
        }
        backend = BackendServer.start(18088, dir);
        changed = true;
    }

    @After
    public void restoreBackend() throws IOException {
        // Runs after every test but restarts only when serve edited the data, returning the next
        // test to the original tables.
        if (changed) {
            backend.stop();
            backend = BackendServer.start(18088, DATA);
            changed = false;
        }
    }


    private static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs the tasks due by then; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void pressBack(AppMainActivity main) {
        // Sends both halves of a key press, so handling tied to either the down or the up event
        // runs.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void guideShowsThreePagesThenTheEnterButtonAndTheAgreementLinks() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_vp);
        // The enter button stays GONE on the first pages and becomes VISIBLE only when the pager
        // shows index 2, the third and last page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.jump_home).getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.jump_home).getVisibility());
        guide.findViewById(R.id.privacy_policy).performClick();
        // The H5 page is started through the application, so its intent is read from the
        // application's shadow, with the title and url extras checked next.
        Intent h5 = shadowOf(app()).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals("隐私政策", h5.getStringExtra("title"));
        assertTrue(h5.getStringExtra("url").contains("yinsiquanzhengce"));
        guide.findViewById(R.id.jump_home).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void tabsSwitchByTapByTabIndexAndKeepTheSavedTab() {
        // TAB_INDEX is passed as the string "2", which must select the tab with id shujia and show
        // the fragment tagged for it.
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class,
                new Intent(app(), AppMainActivity.class).putExtra(AppMainActivity.TAB_INDEX, "2")).setup();
        AppMainActivity main = controller.get();
        assertTrue(main.findViewById(R.id.shujia).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("书架").isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.guide_img).getVisibility());
        main.findViewById(R.id.wode).performClick();
        assertTrue(main.findViewById(R.id.wode).isSelected());
        assertFalse(main.findViewById(R.id.shujia).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("书架").isHidden());
        // newIntent reaches the same instance, so main itself must now show the zhuanqian tab for
        // index "1".
        controller.newIntent(new Intent(app(), AppMainActivity.class).putExtra(AppMainActivity.TAB_INDEX, "1"));
        assertTrue(main.findViewById(R.id.zhuanqian).isSelected());
        main.findViewById(R.id.wode).performClick();
        // recreate builds a new instance; the wode tab tapped just before must be restored in it,
        // so the check reads controller.get() and not main.
        controller.recreate();
        assertTrue(controller.get().findViewById(R.id.wode).isSelected());
    }

    @Test
    public void tabBarHidesOnTheEventAndInShelfEditMode() {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        View bar = main.findViewById(R.id.tab_container);
        EventBus.getDefault().post(new ShowHideMainTabEvent(ShowHideMainTabEvent.HIDE));
        idleFor(600);
        // Checked first so the next assertion cannot pass as 0 against 0: the bar, once hidden, is
        // moved down by exactly its own height.
        assertTrue(bar.getHeight() > 0);
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.5f);
        EventBus.getDefault().post(new ShowHideMainTabEvent(ShowHideMainTabEvent.SHOW));
        idleFor(600);
        assertEquals(0f, bar.getTranslationY(), 0.5f);
        // The bar must slide out by its full height on this call, as on the HIDE event.
        main.setEditable(false, true);
        idleFor(600);
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.5f);
    }

    @Test
    public void continueReadingBubbleOpensTheReaderAtTheChapter() throws Exception {
        UserUtils.saveUserId("1001");
        MMKVUserManager.getInstance().setLoginState(200);
        // as in a new process: the screens of earlier tests still observe the manager's old LiveData
        MMKVDefaultManager.getInstance().shouldShowRecentlyRead = new MutableLiveData<>();
        MMKVDefaultManager.getInstance().shouldShowRecentlyRead.setValue(true);
        // the book was not opened on this device before (reader tests of the process save their own progress)
        SettingManager.getInstance().saveReadBook("102", false);
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        TextView bubble = main.findViewById(R.id.recently_read);
        // The bubble text comes from the backend's reading record, so the looper runs up to 15 s
        // until it reads the title and chapter 2 exactly.
        waitFor(() -> "继续看:《The Quiet Garden》第2章".contentEquals(bubble.getText()));
        idleFor(600);
        bubble.performClick();
        // The reader intent is read from the activity's shadow; its three extras must match the
        // bubble: book 102, order 2 and content id 102002.
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(AdBookReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("102", reader.getStringExtra("book_id"));
        assertEquals("2", reader.getStringExtra("order"));
        assertEquals("102002", reader.getStringExtra("content_id"));
    }

    @Test
    public void backAsGuestRemindsToLogInThenTwoBacksExit() {
        // Login state 0 makes the user a guest, which the first back press turns into a login
        // prompt.
        MMKVUserManager.getInstance().setLoginState(0);
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        // First back: a CommonDialog shows, and its confirm button starts FlashLoginActivity.
        pressBack(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
        assertEquals("马上登录", ((TextView) dialog.findViewById(R.id.dialog_sure)).getText().toString());
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals(FlashLoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Second back only shows the toast and leaves the activity open; the third, coming after
        // it, finishes it.
        pressBack(main);
        assertFalse(main.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionCheckSaysLatestOnTheSameVersionAndOffersANewerOne() throws Exception {
        // Clears the singleton's upgrading flag so a value left by an earlier test in this process
        // does not change this check.
        VersionChecker.getInstance().upgrading = false;
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        ARouter.getInstance().navigation(IHomeService.class).checkVersionManual(main);
        // With the unedited version table, the manual check ends with the latest-version toast,
        // and hasNewApp stays false.
        waitFor(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(2400);
        assertFalse(MMKVDefaultManager.getInstance().hasNewApp());

        // Raises upgrade_number from 5 to 6, so the check the new main activity runs on its own
        // start finds a newer version and shows its dialog with the table's description.
        serve("version", "\"upgrade_number\": \"5\"", "\"upgrade_number\": \"6\"");
        AppMainActivity again = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idleFor(2400);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.desc) != null);
        assertEquals("First release.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.desc)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.version_update_read_point).getVisibility());
        assertTrue(MMKVDefaultManager.getInstance().hasNewApp());
        // Cancels the dialog and sets the stored newest version back to 5, so hasNewApp is not
        // left true for later tests.
        ShadowDialog.getLatestDialog().cancel();
        MMKVDefaultManager.getInstance().setNewestAppVersion(5);
    }

    @Test
    public void hotSplashAdShowsAfterMoreThan90SecondsInTheBackground() throws Exception {
        ActivityController<AppMainActivity> controller = mainWithTheHotSplashAdOn();
        // The close-system-dialogs broadcast with reason homekey is the signal a Home press sends;
        // idleFor(10) delivers it before the pause.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idleFor(10);
        // pause and stop put the activity in the background; the recorded leave time is then
        // shifted, and restart and resume bring it back, where the ad dialog must show.
        controller.pause().stop();
        moveTheRecordedLeave91SecondsBack();
        controller.restart().resume();
        idleFor(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdHotSplashDialog);
    }

    @Test
    public void hotSplashAdShowsWhenThePauseComesBeforeTheHomeKeyBroadcast() throws Exception {
        ActivityController<AppMainActivity> controller = mainWithTheHotSplashAdOn();
        // Same path as the previous test with the order swapped: the pause comes before the Home
        // broadcast.
        controller.pause();
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idleFor(10);
        controller.stop();
        moveTheRecordedLeave91SecondsBack();
        controller.restart().resume();
        idleFor(300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdHotSplashDialog);
    }

    private static ActivityController<AppMainActivity> mainWithTheHotSplashAdOn() throws Exception {
        // Flips ad position 36's is_close from "1" to "0"; the pattern includes the newline and
        // two-space indent, so it depends on that exact layout of ads.json.
        serve("ads", "\"ad_position\": \"36\",\n  \"is_close\": \"1\"", "\"ad_position\": \"36\",\n  \"is_close\": \"0\"");
        // Reloads the ad configuration from the edited table and waits until position 36 returns
        // an ad before the activity is built.
        ADConfigs.updateAdConfig();
        waitFor(() -> ADConfigs.showAD("36") != null);
        return Robolectric.buildActivity(AppMainActivity.class).setup();
    }

    /** LifecycleHelper times the absence with the host's real clock: the recorded leave moves 91 s back. */
    private static void moveTheRecordedLeave91SecondsBack() throws Exception {
        Field left = LifecycleHelper.class.getDeclaredField("mLastADTime");
        left.setAccessible(true);
        // The static is read, reduced by 91000 ms and written back; a leave recorded at time t
        // becomes t - 91000, so the absence measured on resume exceeds 90 s.
        left.set(null, (long) left.get(null) - 91000);
    }

    @Test
    public void continueReadingBubbleBringsBackAHiddenTabBar() throws Exception {
        UserUtils.saveUserId("1001");
        MMKVUserManager.getInstance().setLoginState(200);
        // A fresh LiveData with no value keeps the bubble hidden until the bar is hidden; setting
        // true afterwards must show the bubble and return the bar to translation 0.
        MMKVDefaultManager.getInstance().shouldShowRecentlyRead = new MutableLiveData<>();
        SettingManager.getInstance().saveReadBook("102", false);
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        View bar = main.findViewById(R.id.tab_container);
        EventBus.getDefault().post(new ShowHideMainTabEvent(ShowHideMainTabEvent.HIDE));
        idleFor(600);
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.5f);
        MMKVDefaultManager.getInstance().shouldShowRecentlyRead.setValue(true);
        TextView bubble = main.findViewById(R.id.recently_read);
        waitFor(() -> bubble.getText().toString().startsWith("继续看"));
        idleFor(600);
        assertEquals(0f, bar.getTranslationY(), 0.5f);
    }

    @Test
    public void readFeedbackDotDayNightSwitchAndHostReceiver() throws Exception {
        UserUtils.saveUserId("1001");
        MMKVUserManager.getInstance().setLoginState(200);
        ActivityController<AppMainActivity> controller = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity main = controller.get();
        // The feedback point turns VISIBLE only after the backend reply for the logged-in user,
        // hence the wait.
        waitFor(() -> main.findViewById(R.id.feed_back_read_point).getVisibility() == View.VISIBLE);

        // Switching stores mode 2 and recreates the activity, so controller.get() no longer
        // returns main; the second switch restores the earlier mode for later tests.
        MMKVDefaultManager.getInstance().switchDayNightMode();
        idleFor(100);
        assertEquals(2, (int) MMKVDefaultManager.getInstance().getDayNightMode().getValue());
        assertNotSame(main, controller.get());
        MMKVDefaultManager.getInstance().switchDayNightMode();
        idleFor(100);

        // The action string is used as it stands, and the intent is limited to the app's package;
        // the receiver must store the domain in the domain_config preference and toast it.
        app().sendBroadcast(new Intent("domain_receviver_action").setPackage(app().getPackageName())
                .putExtra("domain", app().getString(R.string.host)));
        idleFor(100);
        assertEquals(app().getString(R.string.host), StorageUtils.getPreference(app(), "domain_config", "domain", ""));
        assertEquals(app().getString(R.string.host), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patchCheckLoadsOnlyAPatchTheBackendOffers() throws Exception {
        // Patch version 0 with the unedited config, whose patches list is empty.
        MMKVDefaultManager.getInstance().setPatchVersion(0);
        PatchUtils.checkPatch();
        // About 0.5 s of real time (25 rounds of 20 ms looper time plus a 20 ms sleep) for the
        // background check; afterwards nothing may be recorded and no patch file written.
        for (int i = 0; i < 25; i++) {
            idleFor(20);
            Thread.sleep(20);
        }
        assertEquals(0, MMKVDefaultManager.getInstance().getPatchVersion());
        assertFalse(FileUtils.getPatchFile().exists());

        // Offers one patch, version 3 for version code 5 with using_state 1, at a relative path
        // the local server serves; the stored version must reach 3 with a non-empty file, and is
        // reset to 0 afterwards.
        serve("config", "\"patches\": []", "\"patches\": [{\"version_code\": \"5\", \"patch_version\": \"3\", "
                + "\"using_state\": \"1\", \"upgrade_download_url\": \"cover/patch-3\"}]");
        PatchUtils.checkPatch();
        waitFor(() -> MMKVDefaultManager.getInstance().getPatchVersion() == 3);
        assertTrue(FileUtils.getPatchFile().length() > 0);
        MMKVDefaultManager.getInstance().setPatchVersion(0);
    }

    @Test
    public void aPatchTheServerDoesNotDeliverIsNotRecorded() throws Exception {
        MMKVDefaultManager.getInstance().setPatchVersion(0);
        // The download URL names a path the local server lacks, so after the same wait the stored
        // patch version must stay 0.
        serve("config", "\"patches\": []", "\"patches\": [{\"version_code\": \"5\", \"patch_version\": \"4\", "
                + "\"using_state\": \"1\", \"upgrade_download_url\": \"http://localhost:18088/no-such-patch\"}]");
        PatchUtils.checkPatch();
        for (int i = 0; i < 25; i++) {
            idleFor(20);
            Thread.sleep(20);
        }
        assertEquals(0, MMKVDefaultManager.getInstance().getPatchVersion());
    }
}
