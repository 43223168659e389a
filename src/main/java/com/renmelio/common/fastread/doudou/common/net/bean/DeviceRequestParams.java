/*
 * Builds the smaller set of parameters for device-level requests. app_token is computed once in
 * the constructor from the device ID, the request time and the secret resource. toJsonStr
 * serializes the fields unchanged.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;
import com.renmelio.common.fastread.doudou.common.util.MD5Util;
import com.renmelio.common.fastread.doudou.common.util.Utils;

import java.util.Random;

public class DeviceRequestParams {
    public String device_id;
    public String req_time;
    public String app_key;
    public String app_token;
    public String version;
    public String app_id;
    public String channel_id;
    public String version_name;

    public String user_id;

    public DeviceRequestParams() {
        device_id = UserUtils.getDeviceId();
        // This uses the same millisecond-plus-4-digit-random format as BaseRequestParams.
        req_time = System.currentTimeMillis() + "" + (new Random().nextInt(8999) + 1000);
        app_key = MainApplication.getAppContext().getResources().getString(R.string.app_key);
        // The token is MD5 of "deviceId#reqTime#secret". The secret is read only here and never
        // stored in a field, so it is absent from the JSON.
        app_token = MD5Util.md5(device_id + "#" + req_time + "#" + MainApplication.getAppContext().getResources().getString(R.string.app_secret));
        app_id = MainApplication.getAppContext().getString(R.string.app_id);
        version = MainApplication.getAppContext().getString(R.string.version);
        channel_id = UserUtils.getChannelId();
        version_name = Utils.getVersionName(MainApplication.getAppContext());
    }

    /**
     * No re-signing happens here. The token is fixed from construction.
     */
    public String toJsonStr() {
        return JsonUtils.bean2Json(this);
    }
}
