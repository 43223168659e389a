/*
 * The two static methods are used in sequence and keep no state. buildAuthInfoMap fills a HashMap
 * with fixed fields and the caller's ids. buildOrderParam turns that map into one key=value
 * string.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the parameter string of an Alipay account authorisation (AuthTask.authV2): the fields of
 * Alipay's auth-info request, sorted by key, each value URL-encoded. The server's sign is appended
 * by the caller.
 */
public class OrderInfoUtil2_0 {

    /**
     * pid, app_id and target_id are stored as given, even when null; buildOrderParam later writes
     * a null as an empty value.
     */
    public static Map<String, String> buildAuthInfoMap(String pid, String app_id, String target_id, boolean rsa2) {
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("app_id", app_id);
        keyValues.put("pid", pid);
        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("methodname", "alipay.open.auth.sdk.code.get");
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", target_id);
        keyValues.put("auth_type", "AUTHACCOUNT");
        // rsa2 only chooses the sign_type label; no signing happens here.
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return keyValues;
    }

    public static String buildOrderParam(Map<String, String> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        // Sorting makes the output independent of HashMap order, so one map always gives one
        // string; keys b and a come out as a=…&b=….
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = map.get(key);
            try {
                // Only values are encoded, and keys are appended raw. URLEncoder uses form
                // encoding, so a space becomes "+". Every JVM supports UTF-8, so the catch is not
                // reached in practice.
                value = URLEncoder.encode(value == null ? "" : value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            sb.append(key).append('=').append(value);
        }
        return sb.toString();
    }
}
