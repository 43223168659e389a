/*
 * Checks that bean2Json followed by jsonStrToMap flattens a bean into a string map. Numbers and
 * booleans become their text, an int array becomes its compact JSON text, and a null field
 * produces no key at all.
 */
package com.renmelio.common.fastread.doudou.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Map;

/**
 * The flat string map that request parameters (and their signature) are built from.
 */
public class JsonUtilsTest {

    static class Params {
        String device_id = "d1";
        int version = 12;
        /**
         * Left null, so the resulting map must lack this key.
         */
        String user_id;
        boolean is_cache = true;
        int[] ids = {1, 2};
    }

    @Test
    public void beanFieldsBecomeStringsAndNullsAreLeftOut() {
        Map<String, String> map = JsonUtils.jsonStrToMap(JsonUtils.bean2Json(new Params()));
        assertEquals("d1", map.get("device_id"));
        assertEquals("12", map.get("version"));
        assertEquals("true", map.get("is_cache"));
        assertEquals("[1,2]", map.get("ids"));
        assertFalse(map.containsKey("user_id"));
    }
}
