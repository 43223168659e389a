/*
 * Exercises the start-up calls the personal module offers through the ARouter services
 * ConfigService and IPersonalService, against the local backend. registerGuest is the common first
 * step, also used by LoginTest: it grants READ_PHONE_STATE, clears the stored user, calls
 * registerIdByDevice and waits for a BindDeviceEvent, so later calls run with a device guest id.
 * The other tests empty or reset the value they check, call the service, then poll the MMKV
 * stores, the backend's tables or recorded EventBus events until the expected result shows.
 */
package com.renmelio.personal.fastread.doudou.module.login;

import android.Manifest;
import android.app.Application;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.common.bean.UserData;
import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData;
import com.renmelio.common.fastread.doudou.common.business.errorlog.utils.ErrorLogUtil;
import com.renmelio.common.fastread.doudou.common.business.event.BindDeviceEvent;
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent;
import com.renmelio.common.fastread.doudou.common.business.event.SignInEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ConfigService;
import com.renmelio.common.fastread.doudou.common.business.routerservice.IPersonalService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.bean.ErrorLogRequest;
import com.renmelio.common.fastread.doudou.common.net.bean.UserRequestParams;

import io.reactivex.schedulers.Schedulers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/**
 * What the splash and the main screen ask of the personal module at start: guest registration by
 * device, start configuration, red points and the personal router service.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConfigTest {

    @BeforeClass
    public static void start() throws Exception {
        AccountTests.startBackend();
    }

    @AfterClass
    public static void stop() {
        AccountTests.stopBackend();
    }

    static ConfigService configService() {
        // Looked up through ARouter on each call, so the implementation the module registers is
        // the one tested.
        return ARouter.getInstance().navigation(ConfigService.class);
    }

    /** The splash's registration: a guest account for this device, then BindDeviceEvent. */
    static void registerGuest() throws Exception {
        // The granted permission lets the registration reach the backend; the test below denies it
        // and sees no id stored.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AccountTests.clearUser();
        // Registered before the call so an event posted at once is still caught.
        AccountTests.Recorder<BindDeviceEvent> bound = new AccountTests.Recorder<>(BindDeviceEvent.class);
        configService().registerIdByDevice();
        waitFor(() -> !bound.events.isEmpty());
        bound.unregister();
    }

    @Test
    public void guestRegistrationStoresTheDeviceUserAndPostsBindDeviceEvent() throws Exception {
        registerGuest();
        String userId = UserUtils.getUserId();
        // The id must be non-empty and all digits; the id itself is the failure message.
        assertTrue(userId, !TextUtils.isEmpty(userId) && TextUtils.isDigitsOnly(userId));
        assertEquals(userId, MMKVDefaultManager.getInstance().getDeviceUserId());
        // A device guest is not counted as logged in.
        assertFalse(UserUtils.isLogin());
    }

    @Test
    public void withoutPhoneStatePermissionTheSplashIsStillTold() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        AccountTests.clearUser();
        AccountTests.Recorder<BindDeviceEvent> bound = new AccountTests.Recorder<>(BindDeviceEvent.class);
        configService().registerIdByDevice();
        // No wait here: the event must already have been posted, exactly once, when
        // registerIdByDevice returns, and no user id may be saved.
        bound.unregister();
        assertEquals(1, bound.events.size());
        assertEquals("", UserUtils.getUserId());
    }

    @Test
    public void initConfigStoresTheMakeMoneySwitchAndTheServiceQQ() throws Exception {
        registerGuest();
        // Both values are emptied so the wait below passes only once initConfig stores fresh ones.
        MMKVDefaultManager.getInstance().setCustomerServiceQQ("");
        MMKVDefaultManager.getInstance().saveServerReadTime("");
        configService().initConfig();
        waitFor(() -> !TextUtils.isEmpty(MMKVDefaultManager.getInstance().getCustomerServiceQQ())
                && !TextUtils.isEmpty(MMKVDefaultManager.getInstance().getServerReadTime()));
        // The stored read-time value must contain a # character.
        assertTrue(MMKVDefaultManager.getInstance().getServerReadTime().contains("#"));
    }

    @Test
    public void theErrorLogSwitchFollowsTheBackendAndThenAReportReachesIt() throws Exception {
        // Turned off first, so the wait proves initConfig switched it on from the backend's
        // config.
        MMKVDefaultManager.getInstance().setHttpLogSwitch(false);
        configService().initConfig();
        // the backend's config has error_log_open 1
        waitFor(() -> MMKVDefaultManager.getInstance().isHttpLogSwitch());
        ErrorLogRequest report = new ErrorLogRequest();
        report.api_url = "app/book/failed";
        ErrorLogUtil.httpLogReportByOkHttp(report);
        // Passes once the errorlogs table holds this api_url; the match is on the exact JSON text,
        // space after the colon included.
        waitFor(() -> AccountTests.backend.table("errorlogs").contains("\"api_url\": \"app/book/failed\""));
    }

    @Test
    public void checkRedPointPostsSignStateAndFeedbackState() throws Exception {
        registerGuest();
        AccountTests.Recorder<RedPointEvent> points = new AccountTests.Recorder<>(RedPointEvent.class);
        // Needs two events: one whose obj1 is SignInData with obj2 false, and one whose obj is
        // true; anyMatch lets unrelated events sit among them.
        configService().checkRedPoint();
        // other screens' red-point events may pass on the same bus meanwhile
        waitFor(() -> points.events.stream().anyMatch(e -> e.obj1 instanceof SignInData && Boolean.FALSE.equals(e.obj2))
                && points.events.stream().anyMatch(e -> Boolean.TRUE.equals(e.obj)));
        points.unregister();
    }

    @Test
    public void personalServiceGivesUserDataAndTodaysSignState() throws Exception {
        registerGuest();
        IPersonalService service = ARouter.getInstance().navigation(IPersonalService.class);
        // blockingFirst waits on an io thread for the first UserData emitted, so the answer comes
        // back as a value rather than an event.
        UserData data = service.getUserData(new UserRequestParams(UserRequestParams.NEED_DATA, null, null, null))
                .subscribeOn(Schedulers.io()).blockingFirst();
        // The data must belong to the guest just registered.
        assertEquals(UserUtils.getUserId(), data.user_id);

        AccountTests.Recorder<SignInEvent> signs = new AccountTests.Recorder<>(SignInEvent.class);
        service.checkUserSign();
        waitFor(() -> !signs.events.isEmpty());
        signs.unregister();
        // The first SignInEvent must carry signin 0 for this fresh guest.
        assertEquals(0, signs.events.get(0).signin);
    }
}
