package com.renmelio.ksgb.fastread.doudou.mfxsj;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renmelio.common.fastread.doudou.app.MainApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app's MainApplication as the host starts it for every test. On a device each process starts ARouter once;
 * Robolectric creates a new application per test in the same class loader, so ARouter's once-only state (the
 * old application's context, cached router services) is cleared first and MainApplication starts it again.
 */
public class HostApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            set(ARouter.class, "hasInit", false);
            Class<?> inner = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
            set(inner, "hasInit", false);
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
