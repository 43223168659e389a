/*
 * Holds one ad slot configuration parsed from the ad list response, with every field kept as a
 * String, plus int codes for ad networks and page positions. ADConfigs.showAD matches ad_position
 * against a caller-given string and skips ad_type values "1" and "2", while the splash dialog
 * passes POSITION_SPACE_TIME_SPLASH to AdUtils. getAdName maps an ad_type value to a display name
 * from a string array resource, building the lookup once and keeping it in a static map.
 */
package com.renmelio.common.fastread.doudou.common.business.ad.retrofit;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADConfigBean implements Cloneable {
    /**
     * Ad network codes; ADConfigs.showAD skips configs whose ad_type is "1" or "2", the values of
     * TYPE_MSY and TYPE_API.
     */
    public static final int TYPE_MSY = 1;
    public static final int TYPE_API = 2;
    public static final int TYPE_OWN = 3;
    public static final int TYPE_GDT = 4;
    public static final int TYPE_360 = 5;
    public static final int TYPE_INMOBI = 6;
    public static final int TYPE_ADHUB = 7;
    public static final int TYPE_DAOYOUDAO = 8;
    public static final int TYPE_TODAYNEWS = 9;
    public static final int TYPE_LUOMI = 10;
    public static final int TYPE_BXM = 11;
    /**
     * Page slot codes compared with ad_position; the numbering has gaps, such as 34, 36 and 38
     * coming after 12.
     */
    public static final int POSITION_SPLASH = 1;
    public static final int POSITION_HOME_JX_1 = 2;
    public static final int POSITION_HOME_MALE_1 = 3;
    public static final int POSITION_HOME_FEMALE_1 = 4;
    public static final int POSITION_HOME_PUBLISH_1 = 5;
    public static final int POSITION_HOME_RANKING_1 = 6;
    public static final int POSITION_READER_DIALOG_VIDEO = 7;
    public static final int POSITION_SIGN_IN_REWARDED_VIDEO = 8;
    public static final int POSITION_TASK_REWARDED_VIDEO = 9;
    public static final int DOWNLOAD_LOCK_REWARDED_VIDEO = 10;
    public static final int POSITION_READER_CHAPTER_1 = 11;
    public static final int POSITION_HOME_JP_1 = 12;
    public static final int POSITION_CHARGE_LOCK_SCREEN = 34;
    public static final int POSITION_SPACE_TIME_SPLASH = 36;
    public static final int POSITION_SHAKE_FEED = 38;
    public String id;
    public String ad_type;
    public String ad_position;
    /**
     * "1" makes ADConfigs.showAD return null for this slot; any other value, including null,
     * leaves it enabled.
     */
    public String is_close;
    public String app_id;
    public String title;
    public String creator;
    public String editor;
    public String createtime;
    public String edittime;
    public String channel_id;
    public String app_name;
    public String app_type;
    public String ad_image_url;
    public String ad_image_jump;
    public String ad_position_id;
    public String second_ad_type;
    public String second_ad_position_id;
    public String third_ad_type;
    public String third_ad_position_id;
    public String description;
    public String is_jump_wx_client;
    public List<AdType> ad_type_lists;
    /**
     * Filled lazily by getAdName and then reused for as long as the class stays loaded.
     */
    private static Map<String,String> sMap;


    public static String getAdName(String adType){
        if (sMap == null){
            sMap = new HashMap<>();
            String[] arr = MainApplication.getAppContext().getResources().getStringArray(R.array.ad_name);
            // Each entry is split on commas: "a,b" maps a to b, "a,b,c" maps a to b and drops c,
            // and an entry with no comma is skipped; a repeated key keeps its last value.
            for (String s : arr){
                String[] split = s.split(",");
                if (split.length >= 2){
                    sMap.put(split[0],split[1]);
                }
            }
        }
        // Returns null for an ad_type with no entry, including null input.
        return sMap.get(adType);
    }

    @Override
    public String toString() {
        return "ADConfigBean{" +
                "id='" + id + '\'' +
                ", ad_type='" + ad_type + '\'' +
                ", ad_position='" + ad_position + '\'' +
                ", is_close='" + is_close + '\'' +
                ", app_id='" + app_id + '\'' +
                ", title='" + title + '\'' +
                ", creator='" + creator + '\'' +
                ", editor='" + editor + '\'' +
                ", createtime='" + createtime + '\'' +
                ", edittime='" + edittime + '\'' +
                ", channel_id='" + channel_id + '\'' +
                ", app_name='" + app_name + '\'' +
                ", app_type='" + app_type + '\'' +
                ", ad_image_url='" + ad_image_url + '\'' +
                ", ad_image_jump='" + ad_image_jump + '\'' +
                ", ad_position_id='" + ad_position_id + '\'' +
                ", second_ad_type='" + second_ad_type + '\'' +
                ", second_ad_position_id='" + second_ad_position_id + '\'' +
                ", description='" + description + '\'' +
                ", is_jump_wx_client='" + is_jump_wx_client + '\'' +
                ", ad_type_lists=" + ad_type_lists +
                '}';
    }

    @Override
    public ADConfigBean clone() {
        ADConfigBean cloneBean;
        try {
            // Object.clone copies field references, so ad_type_lists stays shared with the copy;
            // the catch falls back to returning this same instance.
            cloneBean = (ADConfigBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            cloneBean = this;
        }
        return cloneBean;
    }

    /**
     * One entry of ad_type_lists; the first one replaces ad_type and ad_position_id.
     */
    public static class AdType {
        public String ad_type;
        public String ad_position_id;
    }
}
