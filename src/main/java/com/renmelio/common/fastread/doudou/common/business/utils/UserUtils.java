/*
 * Resolves and caches identities for the app: user id, device id, distribution channel ids and two
 * push client ids. Most getters check a static field first, then persisted storage (the MMKV
 * default store or the private "config" SharedPreferences), and only then fall back to system or
 * APK channel sources, writing results back so later calls skip the lookup. saveUserId keeps MMKV
 * and the static cache in step and resets the per-user MMKV. The preferences field reads
 * MainApplication's context at class load, so that context must exist before the class is first
 * used.
 */
package com.renmelio.common.fastread.doudou.common.business.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.util.MD5Util;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

public class UserUtils {


    /**
     * An empty value counts as not cached, so an empty stored user id is read again from MMKV on
     * every call.
     */
    static String sUserId;

    static String sRegistrationID;

    static SharedPreferences sSharePreferences = MainApplication.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);

    public static String getUserId(Context context) {
        if (!TextUtils.isEmpty(sUserId)) {
            return sUserId;
        }
        String userId = MMKVDefaultManager.getInstance().getDefaultMMKV().getString("user_id", "");
        // Only digit strings are accepted; any other stored value such as "12a" is replaced by ""
        // before caching.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isDigitsOnly(userId)) {
            userId = "";
        }
        sUserId = userId;
        return sUserId;
    }

    public static String getUserId() {
        return getUserId(MainApplication.getAppContext());
    }

    public static void saveUserId(Context context, String userId) {
        String originUserId = MMKVDefaultManager.getInstance().getDefaultMMKV().getString("user_id", "");
        // The recently-read flag is posted only when an earlier non-empty id differs from the new
        // one, i.e. a switch between accounts, not a first save.
        if (!TextUtils.isEmpty(originUserId) && !originUserId.equals(userId)) {
            MMKVDefaultManager.getInstance().shouldShowRecentlyRead.postValue(true);
        }
        MMKVDefaultManager.getInstance().getDefaultMMKV().edit().putString("user_id", userId).apply();
        sUserId = userId;

        // The per-user MMKV reset comes last, after both the stored and the cached ids hold the
        // new value.
        MMKVUserManager.reSetMMKV();
    }

    public static void saveUserId(String userId) {
        saveUserId(MainApplication.getAppContext(), userId);
    }

    static String sDeviceId;

    /**
     * Sources are tried in order: cache, saved "register_device_id", telephony device id, pseudo
     * id, android_id, Wi-Fi MAC; the final value is saved synchronously with commit.
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        String deviceId = sSharePreferences.getString("register_device_id", "");
        if (!TextUtils.isEmpty(deviceId)) {
            sDeviceId = deviceId;
            return deviceId;
        }
        TelephonyManager tm = (TelephonyManager) MainApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the pseudo id is returned right away, neither cached nor
        // stored, so it is rebuilt on every call.
        if (ActivityCompat.checkSelfPermission(MainApplication.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return getPseudo();
        }
        String tmDevice = tm.getDeviceId();
        if (TextUtils.isEmpty(tmDevice)) {
            tmDevice = getPseudo();
        } else {
            // Only a telephony id is cached in memory here; other values reach sDeviceId on a
            // later call through the stored preference.
            sDeviceId = tmDevice;
        }
        // A second pseudo attempt runs inside try and swallows any exception, leaving "" so the
        // android_id and MAC fallbacks still run.
        if (TextUtils.isEmpty(tmDevice)) {
            tmDevice = "";
            try {
                tmDevice = getPseudo();
            } catch (Exception e) {

            }
        }
        if (TextUtils.isEmpty(tmDevice)) {
            tmDevice = Settings.System.getString(MainApplication.getAppContext().getContentResolver(), "android_id");
        }


        if (TextUtils.isEmpty(tmDevice)) {
            WifiManager wifiManager = (WifiManager) MainApplication.getAppContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            tmDevice = wifiInfo.getMacAddress();
        }

        sSharePreferences.edit().putString("register_device_id", tmDevice).commit();
        return tmDevice;
    }

    public static boolean isLogin() {
        return MMKVUserManager.getInstance().isUserLogin();
    }


    static String sChannelId;
    /**
     * The channel id is the text after the last underscore of the Walle channel, e.g. "store_1005"
     * gives "1005"; with no underscore or no channel info the default resource string is cached in
     * memory but never persisted.
     */
    public static String getChannelId() {
        if (!TextUtils.isEmpty(sChannelId)) {
            return sChannelId;
        }
        String channelId = sSharePreferences.getString("channel_id", "");
        if (!TextUtils.isEmpty(channelId)) {
            sChannelId = channelId;
            return channelId;
        } else {
            ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(MainApplication.getAppContext());
            if (channelInfo != null && !TextUtils.isEmpty(channelInfo.getChannel())) {
                int index = channelInfo.getChannel().lastIndexOf("_");
                if (index > -1) {
                    channelId = channelInfo.getChannel().substring(index + 1);
                    sChannelId = channelId;
                    sSharePreferences.edit().putString("channel_id", channelId).commit();
                }
            }
        }

        if (TextUtils.isEmpty(channelId)) {
            channelId = MainApplication.getAppContext().getResources().getString(R.string.default_channel_id);
        }

        sChannelId = channelId;
        return channelId;


    }

    /**
     * Unlike getChannelId this keeps the full Walle channel string and has no memory cache; the
     * default string is not stored, so Walle is read again on the next call.
     */
    public static String getOriginChannelId() {
        String channelId = sSharePreferences.getString("origin_channel_id", "");

        if (!TextUtils.isEmpty(channelId)) {
            return channelId;
        }

        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(MainApplication.getAppContext());
        if (channelInfo != null && !TextUtils.isEmpty(channelInfo.getChannel())) {
            sSharePreferences.edit().putString("origin_channel_id", channelInfo.getChannel()).apply();
            return channelInfo.getChannel();
        }

        return MainApplication.getAppContext().getResources().getString(R.string.default_channel_id);
    }

    /**
     * 得到设备的伪Id
     *
     * @return 设备的唯一标识
     */
    private static String getPseudo() {
        // Builds "35:" followed by each Build field's length mod 10, colon-separated, then appends
        // android_id and Build.SERIAL and returns the MD5, so the result repeats across calls
        // while those inputs stay the same.
        String AndroidId = Settings.System.getString(MainApplication.getAppContext().getContentResolver(), "android_id");
        String m_szDevIDShort = "35:" + (Build.BOARD.length() % 10) + ":" + (Build.BRAND.length() % 10) + ":" + (Build.CPU_ABI
                .length() % 10) + ":" + (Build.DEVICE.length() % 10) + ":" + (Build.DISPLAY.length() % 10) + ":" + (Build.HOST.length()
                % 10) + ":" + (Build.ID.length() % 10) + ":" + (Build.MANUFACTURER.length() % 10) + ":" + (Build.MODEL.length() % 10) + ":" +
                (Build.PRODUCT.length() % 10) + ":" + (Build.TAGS.length() % 10) + ":" + (Build.TYPE.length() % 10) + ":" + (Build
                .USER.length() % 10) + ":";
        String m_szAndroidID = AndroidId;
        String m_szLongID = m_szDevIDShort + m_szAndroidID + Build.SERIAL;
        return MD5Util.md5(m_szLongID);
    }



    /**
     * The two client ids live under separate preference keys, and each getter returns "" until
     * something has been saved.
     */
    public static void saveGiuid(String clientId) {
        sSharePreferences.edit().putString("getui_giuid", clientId).apply();
    }

    public static String getGiuid() {
        return sSharePreferences.getString("getui_giuid", "");
    }

    public static void savePushGuid(String clientId) {
        sSharePreferences.edit().putString("push_giuid", clientId).apply();
    }

    public static String getPushGuid() {
        return sSharePreferences.getString("push_giuid", "");
    }


}
