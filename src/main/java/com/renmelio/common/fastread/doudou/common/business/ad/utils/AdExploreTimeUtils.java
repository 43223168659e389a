/*
 * Stores and reads a per-ad exposure count in a private SharedPreferences file named
 * ad_explore_config. Both public methods open the file on first use, then work with an int stored
 * under a key built from a fixed prefix, the ad type and the ad id.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmelio.common.fastread.doudou.app.MainApplication;

/**
 * 广告曝光次数工具类
 * */
public class AdExploreTimeUtils {

    private static SharedPreferences sPreferences;

    private static void initIfNeed(){
        if(sPreferences != null) return;
        sPreferences = MainApplication.getAppContext().getSharedPreferences("ad_explore_config",Context.MODE_PRIVATE);
    }

    /**
     * 保存对应广告的曝光次数
     * @param adType 广告类型
     * @param adId  广告标识
     * @param time  曝光次数
     * */
    public static void saveAdExposureTime(String adType,String adId,int time){
        initIfNeed();
        // apply() writes to disk in the background, but the new count is visible to
        // getAdExposureTime straight away.
        sPreferences.edit().putInt(spliceToString(adType,adId),time).apply();
    }

    /**
     * 获取对应广告的曝光次数
     * @param adType 广告类型
     * @param adId  广告标识
     * */
    public static int getAdExposureTime(String adType,String adId){
        initIfNeed();
        // Returns 0 when no count has been saved for this ad.
        return sPreferences.getInt(spliceToString(adType,adId),0);
    }

    /**
     * 拼接字符串
     * */
    private static String spliceToString(String adType,String adId){
        // Example: type "splash" and id "42" give the key "exposuresplash42".
        return "exposure"+adType+adId;
    }

}
