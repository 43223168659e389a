package com.renmelio.personal.fastread.doudou.module.login;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static com.renmelio.ksgb.fastread.doudou.mfxsj.HostTests.waitFor;

/**
 * Shared by the login and account tests: the backend stand-in and a recorder of the EventBus events
 * the app posts.
 */
final class AccountTests {
    static BackendServer backend;

    static void startBackend() throws Exception {
        backend = BackendServer.start(18088, new File("stubs/backend/data"));
    }

    static void stopBackend() {
        if (backend != null) backend.stop();
    }


    /** Starts as a guest: no user id, so the device registration runs. */
    static void clearUser() {
        UserUtils.saveUserId("");
    }

    /** The SMS code the backend issued to the phone (it keeps them in sms.json of its data). */
    static String smsCode(String phone) throws Exception {
        String json = backend.table("sms");
        JsonObject sent = new JsonParser().parse(json).getAsJsonObject().getAsJsonObject(phone);
        return sent == null ? null : sent.get("code").getAsString();
    }

    /** Records every event of the given type posted while registered. */
    public static class Recorder<T> {
        final Class<T> type;
        final List<T> events = new ArrayList<>();

        Recorder(Class<T> type) {
            this.type = type;
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(Object event) {
            if (type.isInstance(event)) events.add(type.cast(event));
        }

        void unregister() {
            EventBus.getDefault().unregister(this);
        }
    }
}
