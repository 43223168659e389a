/*
 * Checks the request interceptor end to end through a real OkHttp client. send places
 * CommonRequestParamsInterceptor before a capturing interceptor, so sent holds the request exactly
 * as it was rewritten. The GET test reads the common parameters and the signature from the query
 * string, and the POST test reads them from the form body. Both tests recompute app_token
 * independently with expectedToken. Robolectric is needed because the key and the secret are read
 * from string resources through MainApplication.getAppContext().
 */
package com.renmelio.common.fastread.doudou.common.net.retrofit;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonRequestParamsInterceptorTest {

    /**
     * Written by the last interceptor in send; each test reads it after its call, and it is null
     * before any request has gone through.
     */
    private Request sent;

    /** Runs the request through the interceptor; the next interceptor keeps what it would send. */
    private void send(Request request) throws Exception {
        new OkHttpClient.Builder()
                .addInterceptor(new CommonRequestParamsInterceptor())
                .addInterceptor(chain -> {
                    // Capturing chain.request() records what the interceptor produced. The canned
                    // empty 200 response means no connection to localhost is ever made.
                    sent = chain.request();
                    return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(null, "")).build();
                })
                .build().newCall(request).execute();
    }

    /** md5 of the key-sorted k=v pairs with app_secret, without app_key, app_token, __flush_cache, post_change_get */
    private static String expectedToken(Map<String, String> params) throws Exception {
        // TreeMap orders keys by natural String order, so the pairs below are joined in ascending
        // key order.
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.keySet().removeAll(java.util.Arrays.asList("app_key", "app_token", "__flush_cache", "post_change_get"));
        sorted.put("app_secret", MainApplication.getAppContext().getString(R.string.app_secret));
        StringBuilder sign = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sign.append(sign.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(sign.toString().getBytes("UTF-8"));
        // BigInteger with signum 1 reads the 16 digest bytes as an unsigned number. %032x pads
        // with leading zeros, so a digest that starts with a zero byte still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void get_addsCommonParamsToQuery_signsThem_andDropsSecret() throws Exception {
        send(new Request.Builder().url("http://localhost/app/book/detail?book_id=7&user_id=42&post_change_get=1").build());

        Map<String, String> query = new TreeMap<>();
        for (String name : sent.url().queryParameterNames()) {
            // If a name appeared twice, queryParameter would return only its first value. This
            // check therefore requires the interceptor to replace a key the caller already sent,
            // such as user_id, rather than add a second copy.
            assertEquals("one value per key: " + name, 1, sent.url().queryParameterValues(name).size());
            query.put(name, sent.url().queryParameter(name));
        }
        assertEquals("7", query.get("book_id"));
        assertEquals("the caller's value wins over the common one", "42", query.get("user_id"));
        assertEquals(MainApplication.getAppContext().getString(R.string.app_key), query.get("app_key"));
        for (String key : new String[]{"device_id", "req_time", "app_id", "version", "channel_id", "__flush_cache", "islogin"}) {
            assertTrue(key, query.containsKey(key));
        }
        assertFalse(query.containsKey("app_secret"));
        assertEquals(expectedToken(query), query.get("app_token"));
    }

    @Test
    public void post_addsCommonParamsToForm_notToQuery() throws Exception {
        FormBody form = new FormBody.Builder().add("content", "hello").build();
        send(new Request.Builder().url("http://localhost/app/feedback/add").post(form).build());

        // A null query shows that for a POST the common parameters go only into the form body.
        assertNull(sent.url().query());
        // The cast expects the interceptor to rebuild the body as a FormBody; any other body type
        // fails here with ClassCastException.
        FormBody body = (FormBody) sent.body();
        Map<String, String> fields = new TreeMap<>();
        for (int i = 0; i < body.size(); i++) {
            fields.put(body.name(i), body.value(i));
        }
        assertEquals("hello", fields.get("content"));
        assertTrue(fields.containsKey("device_id") && fields.containsKey("app_key"));
        assertFalse(fields.containsKey("app_secret"));
        assertEquals(expectedToken(fields), fields.get("app_token"));
    }
}
