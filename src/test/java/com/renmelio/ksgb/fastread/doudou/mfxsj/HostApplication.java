package com.renmelio.ksgb.fastread.doudou.mfxsj;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.personal.fastread.doudou.module.login.utils.SSOManager;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app's MainApplication as the host starts it for every test. On a device each process starts ARouter once;
 * Robolectric creates a new application per test in the same class loader, so ARouter's once-only state (the
 * old application's context, cached router services) is cleared first and MainApplication starts it again.
 * The app's click throttles keep the last click time in statics, and tests tap far faster than a person, so
 * they start at zero for each test as in a new process. The test's timers and requests on the Rx schedulers, and
 * the login check's timer (SSOManager), end with its application, as they would with the process.
 */
public class HostApplication extends MainApplication {
    private static final String[][] THROTTLES = {
            {"com.renmelio.common.fastread.doudou.common.util.Utils", "sLastClickTime"},
            {"com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig", "sClickTime"},
            {"com.renmelio.ksgb.fastread.doudou.module.book.activity.AdBookReaderActivity", "sClickTime"},
            {"com.renmelio.books.fastread.doudou.module.book.service.BookBussinessServiceImpl", "sClickTime"},
            {"com.renmelio.personal.fastread.doudou.module.login.thirdlogin.QQLogin", "sClickTime"},
            {"com.renmelio.personal.fastread.doudou.module.login.thirdlogin.WxLogin", "sClickTime"},
            {"com.renmelio.personal.fastread.doudou.module.login.thirdlogin.SinaLogin", "sClickTime"}};

    @Override
    public void onCreate() {
        try {
            set(ARouter.class, "hasInit", false);
            Class<?> inner = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
            set(inner, "hasInit", false);
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
            for (String[] throttle : THROTTLES) set(Class.forName(throttle[0]), throttle[1], 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Schedulers.start();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        Schedulers.shutdown();
        try {
            Field sso = SSOManager.class.getDeclaredField("sManager");
            sso.setAccessible(true);
            if (sso.get(null) != null) ((SSOManager) sso.get(null)).cancel();
            sso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
