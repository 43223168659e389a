package com.renmelio.common.fastread.doudou.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON through Gson (bean2Json, json2Bean) or fastjson (the ...ByFastJson forms); a value must be
 * read back with the library that wrote it.
 */
public class JsonUtils {

    private static final Gson sGson = new Gson();

    public static String bean2Json(Object bean) {
        return sGson.toJson(bean);
    }

    public static <T> T json2Bean(String json, Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }

    public static <T> T json2Bean(String json, Type type) {
        return sGson.fromJson(json, type);
    }

    public static String bean2JsonByFastJson(Object bean) {
        return JSON.toJSONString(bean);
    }

    /** Text that is not JSON gives null. */
    public static <T> T json2BeanByFastJson(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (JSONException e) {
            return null;
        }
    }

    public static <T> List<T> json2ArrayByFastJson(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    /**
     * The top-level fields of a JSON object as strings, in their order: numbers keep their text
     * ("12", not "12.0"), nested objects and arrays become their JSON, null fields are left out.
     * Anything but an object gives an empty map.
     */
    public static Map<String, String> jsonStrToMap(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (json == null) {
            return map;
        }
        JsonElement element = new JsonParser().parse(json);
        if (!element.isJsonObject()) {
            return map;
        }
        JsonObject object = element.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}
