/*
 * Checks UrlRouter's mapping from links to route paths and extras, and that jump starts an
 * activity. routePath gives the route for a link, or null when none applies. extras gives the
 * values handed to that route: the query parameters for client links, and only the whole URL for
 * web links. The Robolectric application records the activities that are started, which the splash
 * test inspects.
 */
package com.renmelio.common.fastread.doudou.common.urlrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * How in-app links map to screens: each client://renmelio page, http(s) to the H5 page. A plain
 * Application hosts it, so the app's start-up does not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlRouterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so each test gets its own router built from
     * the plain Application.
     */
    private final UrlRouter router = UrlRouter.from(app);

    @Test
    public void clientPagesMapToRoutesWithTheirQuery() {
        Uri main = Uri.parse("client://renmelio/main?tab_index=0");
        assertEquals("/home/page", router.routePath(main));
        assertEquals(Collections.singletonMap("tab_index", "0"), router.extras(main));

        Uri detail = Uri.parse("client://renmelio/book_detail?book_id=12");
        assertEquals("/book/detail", router.routePath(detail));
        assertEquals("12", router.extras(detail).get("book_id"));

        // The inner URL is encoded so that its own ? and = stay inside the url parameter. The
        // assertions expect extras to hand it back decoded.
        Uri h5 = Uri.parse("client://renmelio/comm_url?url=" + Uri.encode("https://h5.example/a?b=1") + "&title=T");
        assertEquals("/common/h5", router.routePath(h5));
        assertEquals("https://h5.example/a?b=1", router.extras(h5).get("url"));
        assertEquals("T", router.extras(h5).get("title"));

        // the reader goes through the book business service, not a route; other links go nowhere
        assertNull(router.routePath(Uri.parse("client://renmelio/reader?book_id=12")));
        assertNull(router.routePath(Uri.parse("client://other/main")));
        assertNull(router.routePath(Uri.parse("mqqwpa://im/chat")));
    }

    @Test
    public void webLinksOpenTheH5PageWithTheWholeUrl() {
        Uri web = Uri.parse("https://h5.example/app/message/?app_id=1");
        assertEquals("/common/h5", router.routePath(web));
        assertEquals(Collections.singletonMap("url", "https://h5.example/app/message/?app_id=1"), router.extras(web));
        // A plain http link with only a path maps to the same H5 route as an https link.
        assertEquals("/common/h5", router.routePath(Uri.parse("http://h5.example/")));
    }

    @Test
    public void splashOpensTheLauncher() {
        router.jump("client://renmelio/splash");
        // getNextStartedActivity returns the earliest recorded start. If jump started nothing, it
        // returns null and the next line fails with a NullPointerException.
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertTrue(started.getComponent().getClassName().endsWith(".AdSplashActivity"));
    }
}
