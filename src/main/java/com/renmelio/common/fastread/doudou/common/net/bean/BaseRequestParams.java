/*
 * Builds the common fields sent with each request from app resources, user utilities and MMKV
 * settings, all read once when the object is constructed. toJsonStr then signs those fields into
 * app_token. It serializes the object to a string map, drops the excluded keys and sorts the rest
 * by key. It joins them as key=value pairs and hashes the result with MD5. It clears app_secret
 * before serializing the final JSON.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.MD5Util;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 网络请求中通用的参数
 */
public class BaseRequestParams {
    public static final String APP_KEY = "app_key";
    public static final String APP_TOKEN = "app_token";
    public static final String APP_SECRET = "app_secret";
    public static final String FLUSH_CACHE = "__flush_cache";
    public static final String POST_CHANGE_GET = "post_change_get";
    public int api_version = 3;                         //api版本
    public String app_id;                      //平台ID
    public String app_key;                      //app_key
    public String app_secret;                      //app_secret
    public String app_token;                    //app_token
    public String version;
    public String channel_id;                   //渠道ID
    public String req_time;                     //时间戳+随机数
    public String device_id;                    //设备ID
    public String site;                         //性别
    public String __flush_cache = "0";        //是否清除缓存
    public String version_name;                   //客户端版本号
    public String user_id;
    public String islogin = "0";                     //是否登录
    public String getui_giuid;
    public String push_giuid;
    public String registration_id;
    public int is_free_version;

    public BaseRequestParams() {
        device_id = UserUtils.getDeviceId();
        // This is the millisecond clock followed by a 4-digit random suffix, because nextInt(8999)
        // + 1000 gives 1000 to 9998. For example, millis 1500000000000 with draw 3321 gives
        // "15000000000004321".
        req_time = System.currentTimeMillis() + "" + (new Random().nextInt(8999) + 1000);
        app_key = MainApplication.getAppContext().getResources().getString(R.string.app_key);
        app_secret = MainApplication.getAppContext().getResources().getString(R.string.app_secret);
        user_id = UserUtils.getUserId();
        app_id = MainApplication.getAppContext().getString(R.string.app_id);
        version = MainApplication.getAppContext().getString(R.string.version);
        site = MMKVUserManager.getInstance().getLoginSex();
        channel_id = UserUtils.getChannelId();
        is_free_version = MMKVDefaultManager.getInstance().isFreeVersion();
        // MMKV booleans become the strings "1" or "0" so they enter the signature as text.
        __flush_cache = MMKVDefaultManager.getInstance().isClearCache() ? "1" : "0";
        version_name = Utils.getVersionName(MainApplication.getAppContext());
        islogin = MMKVUserManager.getInstance().isUserLogin() ? "1" : "0";
        getui_giuid = UserUtils.getGiuid();
        push_giuid = UserUtils.getPushGuid();
    }

    public String toJsonStr() {
        // 计算 app_token
        Map<String, String> map = JsonUtils.jsonStrToMap(JsonUtils.bean2Json(this));
        List<Map.Entry<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // These keys are left out of the signed string. app_secret is not among them, so the
            // secret is hashed in.
            if (TextUtils.equals(entry.getKey(), APP_KEY) || TextUtils.equals(entry.getKey(), APP_TOKEN) || TextUtils.equals(entry.getKey(), FLUSH_CACHE) || TextUtils.equals(entry.getKey(), POST_CHANGE_GET)) {
                continue;
            }
            list.add(entry);
        }
        // String.compareTo orders keys by character code, so "api_version" sorts before "app_id".
        Collections.sort(list,new ParamsComparator());
        StringBuilder sign = new StringBuilder();
        // This gives a string like "api_version=3&app_id=X&app_secret=Y…" with no leading "&".
        for (Map.Entry<String, String> entry : list) {
            if (sign.length() > 0) {
                sign.append("&");
            }
            sign.append(entry.getKey());
            sign.append("=");
            sign.append(entry.getValue());
        }
        app_token = MD5Util.md5(sign.toString());
        // The secret is blanked after hashing, so the returned JSON omits its value. A second
        // toJsonStr call on the same object would sign an empty secret.
        app_secret = "";
        return JsonUtils.bean2Json(this);
    }

    public static class ParamsComparator implements Comparator<Map.Entry<String, String>> {
        @Override
        public int compare(Map.Entry<String, String> first, Map.Entry<String, String> second) {
            // This compares keys only. Entries come from a map, so two entries never tie.
            return first.getKey().compareTo(second.getKey());
        }
    }

}
