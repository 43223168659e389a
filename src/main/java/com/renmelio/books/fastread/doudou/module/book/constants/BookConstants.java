/*
 * Shared constants for the book module: gender codes, book-city tab indices, string keys naming
 * feed modules and banners, parameters for the free and hot listings, and screen-on durations.
 * Module and banner keys carry a channel prefix such as jingxuan, nanpin, nvpin or faxianye, and
 * callers match on these exact string values.
 */
package com.renmelio.books.fastread.doudou.module.book.constants;

public interface BookConstants {
    //用户性别
    int UNKNOWN = 0;
    /**
     * Gender codes share numbers with the BookCityTabType indices: MALE and TYPE_MALE are both 1
     * and FEMALE and TYPE_FEMALE are both 2, but 0 means unknown gender here and the selected tab
     * there.
     */
    int MALE = 1;
    int FEMALE = 2;

    /**
     * 顶部栏分类
     */
    final class BookCityTabType{
        /**
         * Tab indices run 0 to 2 in display order of the named tabs.
         */
        public static final int TYPE_SELECTED = 0;

        public static final int TYPE_MALE = 1;

        public static final int TYPE_FEMALE = 2;
    }

    /**
     * 精选模块分类
     */
    final class BookCityModuleType{
        /**
         * 精选模块
         */
        public static final String TYPE_SELECTED_BENZHOUQIANGTUI = "jingxuan_benzhouqiangtui";

        /**
         * This topic banner is a module key, separate from the BookCityBannerType keys below.
         */
        public static final String TYPE_TOPIC_BANNER = "jingxuan_zhuantihuodong";

        public static final String TYPE_SELECTED_JINGXUANHAOSHU = "jingxuan_jingxuanhaoshu";

        public static final String TYPE_SELECTED_WANJIEJINGDIAN = "jingxuan_wanjiejingdian";

        public static final String TYPE_SELECTED_QUANZHANCHANGDU = "jingxuan_quanzhanchangdu";

        public static final String TYPE_SELECTED_ZHONGBANGTUIJIAN = "jingxuan_zhongbangtuijan";

        public static final String TYPE_SELECTED_ZHUANTI = "jingxuan_zhuanti_large";

        /**
         * Its key is the small topic layout, the counterpart of the large key just above.
         */
        public static final String TYPE_SElECTED_SIREMDINGZHI = "jingxuan_zhuanti_small";

        public static final String TYPE_SElECTED_REMENBIAOQIAN = "jingxuan_remenbiaoqian";

        public static final String TYPE_SELECTED_RENQIZHUANQU = "jingxuan_renqizhuanqu";

        public static final String TYPE_SELECTED_XINSHUQIANGXIAN = "jingxuan_xinshuqiangxian";

        public static final String TYPE_SELECTED_ZHONGJIYOUHUO = "jingxuan_zhongjiyouhuo";

        /**
         * 男频模块
         */
        public static final String TYPE_MALE_WANJIEJINGDIAN = "nanpin_wanjiejingdian";

        public static final String TYPE_MALE_NANPINJINGDIAN = "nanpin_nanpinjingdian";

        public static final String TYPE_MALE_REMENFENLEI = "nanpin_remenfenlei";

        /**
         * The constant named 1 holds the key ending in _2 and the one named 2 holds _1, so pick by
         * the string value, not by the numeral in the name; the female counterparts match their
         * numerals.
         */
        public static final String TYPE_MALE_HUANFENLEI1 = "nanpin_huanfenlei_2";

        public static final String TYPE_MALE_HUANFENLEI2 = "nanpin_huanfenlei_1";

        public static final String TYPE_MALE_REMENBIAOQIAN = "nanpin_remenbiaoqian";

        public static final String TYPE_MALE_DUSHISHENGHUO = "nanpin_dushishenghuo";

        public static final String TYPE_MALE_BENZHOURESOU = "nanpin_benzhouresou";

        public static final String TYPE_MALE_SIRENDINGZHI = "nanpin_sirendingzhi";

        public static final String TYPE_MALE_HUANFENLEI3 = "nanpin_huanfenlei_3";

        public static final String TYPE_MALE_RENQIZHUANQU = "nanpin_renqizhuanqu";

        public static final String TYPE_MALE_XUANHUANKEHUAN = "nanpin_xuanhuankehuan";

        /**
         * 女频模块
         */
        public static final String TYPE_FEMALE_GONGWEIQINGCHOU = "nvpin_gongweiqingchou";

        public static final String TYPE_FEMALE_JINGDIAN = "nvpin_jingdian";

        public static final String TYPE_FEMALE_REMENFENLEI = "nvpin_remenfenlei";

        public static final String TYPE_FEMALE_HUANFENLEI1 = "nvpin_huanfenlei_1";

        public static final String TYPE_FEMALE_REMENBIAOQIAN = "nvpin_remenbiaoqian";

        public static final String TYPE_FEMALE_HUANFENLEI2 = "nvpin_huanfenlei_2";

        public static final String TYPE_FEMALE_JIAKONGLISHI = "nvpin_jiakonglishi";

        public static final String TYPE_FEMALE_BENZHOURESOU = "nvpin_benzhouresou";

        public static final String TYPE_FEMALE_HUANFENLEI3 = "nvpin_huanfenlei_3";

        public static final String TYPE_FEMALE_RENQI = "nvpin_renqizhuanqu";

        public static final String TYPE_FEMALE_QUANBEN = "nvpin_quanben";

        /**
         * 发现模块
         */
        public static final String TYPE_FIND_BANNER = "faxianye_huodongzhuanqu";

        public static final String TYPE_FIND_LIST = "faxianye_shudanliebiao";

        /**
         * 完本模块
         */
        public static final String TYPE_MALE_FINISHED = "jingxuan_nanpinrenqiwanben";

        public static final String TYPE_FEMALE_FINISHED = "jingxuan_nvpinrenqiwanben";

        /**
         * 全本模块
         */
        public static final String TYPE_FEMALE_LIJIAN = "nvpin_lijian";

        public static final String TYPE_FEMALE_ZONGCAIHAOMEN = "nvpin_zongcaihaomen";

    }

    /**
     * 精选banner类型
     */
    final class BookCityBannerType {
        /**
         * TYPE_SELECTED uses the jingpin prefix while TYPE_RECOMMEND uses jingxuan, so the two
         * select different carousels.
         */
        public static final String TYPE_SELECTED = "jingpin_lunbotu";
        public static final String TYPE_RECOMMEND = "jingxuan_lunbotu";
        public static final String TYPE_FEMALE = "nvpin_lunbotu";
        public static final String TYPE_MALE = "nanpin_lunbotu";
    }

    final class selectedFreeOnParams{
        public static final String SELECTED_TYPE_NAME = "jingpin_xianshimianfei";
        /**
         * Sorts the limited-free listing by start time, ascending.
         */
        public static final String SELECTED_ORDER_BY = "start_time_asc";
    }


    final class recommendOnParams{
        /**
         * 推荐页热门模块key
         * */
        public static final String RECOMMEND_HOT_TYPE = "tuijian_zuiremen";
    }

    final class ScreenOnParams {
        /**
         * The three timed values equal the numbers in their names.
         */
        public static final int SCREEN_ON_3_MIN = 3;
        public static final int SCREEN_ON_5_MIN = 5;
        public static final int SCREEN_ON_10_MIN = 10;
        /**
         * At 10000 this value is far above the others, so it sorts after them in any numeric
         * ordering.
         */
        public static final int SCREEN_ON_OFTEN = 10000;

    }
}
