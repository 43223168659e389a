package com.renmelio.ksgb.fastread.doudou.mfxsj;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the backend stand-in, and waiting for the app's replies on the main looper. */
public final class HostTests {
    private HostTests() {
    }

    /** Runs the main looper until the condition holds, for 15 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The backend stand-in on localhost:18088 over a fresh copy of its data, for a test class or each test. */
    public static final class Backend extends ExternalResource {
        private BackendServer server;

        @Override
        protected void before() throws IOException {
            server = BackendServer.start(18088, new File("stubs/backend/data"));
        }

        @Override
        protected void after() {
            server.stop();
        }

        public BackendServer server() {
            return server;
        }

        /** A table of the working copy as the backend last wrote it. */
        public String table(String name) {
            return server.table(name);
        }
    }
}
