/*
 * Holds ARouter route paths as interface constants, which are implicitly public, static and final.
 * Nested holders add page tags, a route extra, an argument key and tab indices. ARouter takes the
 * first path segment as the route group, so /personal, /book, /download, /make_money and the other
 * prefixes form separate groups. Any change to a path here must match the path declared on the
 * target's @Route, or navigation to it finds nothing.
 */
package com.renmelio.common.fastread.doudou.app.constants;

public interface ARouterConfig {

    /**
     * The trailing underscore is part of the stored value, here and in REGISTER_SERVICE, so these
     * strings only match a route declared with exactly the same text.
     */
    String SSO_LOGIN = "/login/sso_";

    String REGISTER_SERVICE = "/personal/register_service_";

    String INIT_SERVICE = "/personal/init_config";

    String MESSAGE_CENTER_SERVICE = "/message/center_service";

    String MESSAGE_CENTER = "/message/center";

    String DOWNLOAD_BOOK_SERVICE = "/download/service";

    String BOOK_BUSSINESS_SERVICE = "/book/bussiness_service";

    /**
     * 常用h5页面
     */
    String COMMON_H5 = "/common/h5";

    //新用户登陆页面
    String PERSONAL_LOGIN_IN_NEW_USER = "/personal/login_in_new_user";

    //密保登陆，以及修改手机
    String PERSONAL_SECURITY_CHECK = "/personal/security_check";

    String PERSONAL_LOGIN_IN = "/personal/login_in";

    String PERSONAL_UPDATE_BIND_PHONE = "/personal/update_bind_phone";

    String PERSONAL_SERVICE = "/personal/service";

    String PERSONAL_FEED_BACK = "/personal/feed_back";

    String PERSONAL_MY_FEED_BACK = "/personal/my_feed_back";

    //用户信息
    String PERSONAL_USER_INFO = "/personal/user_info";

    String SHELF_RECENT_READ = "/book/shelf_recent_read_fragment";

    String SHELF_BOOK_SHELF = "/book/shelf_book_shelf_fragment";

    /**
     * This shelf path is in the /download group, whereas SHELF_RECENT_READ and SHELF_BOOK_SHELF
     * are in /book, so ARouter loads it with a different group.
     */
    String SHELF_DOWNLOAD = "/download/shelf_download_fragment";

    String BOOK_CHAPTER_LIST = "/book/chapter_list";

    //常见问题
    String PERSONAL_FAQ = "/personal/faq";

    //设置
    String PERSONAL_SETTINGS = "/personal/settings";

    String BOOK_MENU_DETAIL = "/book/book_menu_detail";

    //阅读偏好
    String PERSONAL_READ_PREFERENCES = "/personal/preferences";

    //我的收益
    String PERSONAL_PROFIT = "/personal/profit";

    //我的奖励
    String PERSONAL_BONUS_OPEN = "/personal/bonus_open";

    //新手礼包
    String NEW_GIFTS = "/personal/new_gifts";

    //账号管理
    String PERSONAL_ACCOUNT_MANAGE = "/personal/account_manage";

    //绑定手机
    String PERSONAL_BIND_PHONE = "/personal/bind_phone";

    //账号绑定结果页
    String PERSONAL_BIND_RESULT = "/personal/bind_result";

    //绑定账号
    String PERSONAL_BIND_ACCOUNT = "/personal/bind_account";

    //兑现
    String PERSONAL_ENCASHMENT = "/personal/enchashment";
    //我的零钱
    String PERSONAL_FRAGMENT_MY_CHANGE = "/personal/fragment_my_change";

    //包月会员
    String PERSONAL_FRAGMENT_MONTHLY_MEMBERSHIP = "/personal/fragment_monthly_membership";

    //我的徒弟
    String PERSONAL_PRENTICE = "/personal/prentice";

    //兑现结果
    String PERSONAL_ENCASHMENT_RESULT = "/personal/enchashment_result";

    //提现记录  ---兑现记录
    String PERSONAL_FRAGMENT_PERSON_WITHDRAWALS_RECORD = "/personal/fragment_person_withdrawals_record";

    //绑定零钱账号
    String PERSONAL_FRAGMENT_PERSON_BIND_CASH_ACCOUNT = "/personal/fragment_person_bind_cash_account";

    //包月会员记录
    String PERSONAL_FRAGMENT_PERSON_MONTHLY_MEMBERSHIP_RECORD = "/personal/fragment_person_monthly_membership_record";
    //赚钱攻略
    String MAKE_MONEY_STRATEGY = "/make_money/strategy_activity";

    //关于我们
    String PERSONAL_ABOUT_US = "/personal/about_us";

    //在线客服
    String PERSONAL_ONLINE_SERVICE = "/personal/online_service";


    //购买无广告包月会员页面
    String PERSONAL_CHARGE_NO_AD = "/personal/charge_no_ad";


    String LOGIN_MY_ACCOUNT = "/login/my_account";

    String SHELF = "/book/shelf";

    String BASE_SLIDE_UP_FRAGMENT_CONTAINER = "/base/slide_up_fragment_container";


    /**
     * 激励任务
     */
    String MAKE_MONEY_SERVICE = "/make_money/service";


    /**
     * 激励任务
     */
    String MAKE_MONEY_ACTIVITY = "/make_money/activity";

    /**
     * 完结详情页
     */
    String FINISHED_PAGE = "/book/finished";

    /*
     * 下载章节列表
     * */
    String DOWNLOAD_DOWNLOAD_CHAPTER = "/download/download_chapter";
    /*
     * 首页入口
     * */
    String HOME_PAGE = "/home/page";
    /*
     * 书城
     * */
    String HOME_PAGE_BOOK_CITY = "/book/home_book_city_fragment";
    /*
     * 发现
     * */
    String HOME_PAGE_FIND = "/book/home_find_fragment";
    /*
     * 书架2.0
     * */
    String HOME_PAGE_NEW_SHELF = "/book/home_new_shelf_fragment";
    /*
     * 书架
     * */
    String HOME_PAGE_SHELF = "/book/home_shelf_fragment";
    /*
     * 赚钱
     * */
    String HOME_PAGE_MAKE_MONEY = "/make_money/home_make_money_fragment";
    /*
     * 个人中心
     * */
    String HOME_PAGE_PERSONCENTER = "/personal/home_personal_center_fragment";

    /*
     * 搜索
     * */
    String SEARCH = "/book/search";
    /*
     * 分类
     * */
    String CATEGORY_LIST = "/book/category";
    /*
     * 排行榜
     * */
    String RANKING_LIST = "/book/ranking_list";
    /*
     * 个人中心
     * */
    String PERSONAL_CENTER = "/personal/center";
    /*
     * 签到页面
     * */
    String SIGN_IN_PAGE = "/sign_in/page";
    /*
     * 主题页面
     * */
    String TOPIC_PAGE = "/book/topic_list";

    /*
     * 主题全部页面
     * */
    String TOPIC_LIST_ALL = "/book/topic_list_all";
    /*
     * 子分类列表
     * */
    String SUB_CATEGORY_LIST = "/book/sub_category_list";
    /*
     * 摇一摇
     * */
    String BOOK_SHAKE = "/book/shake";

    String NEW_BOOK_OR_ATTRACT = "/book/new_book_or_attract";

    /*
     * 书籍详情
     * */
    String BOOK_DETAIL = "/book/detail";

    String READER = "/book/reader";

    /**
     * Page tags are plain names, not route paths. LifecycleHandler compares ActivityMgr's tag for
     * the resumed activity with SPLASH_PAGE to skip device registration on that page.
     */
    class PageTagParams {
        public static final String SPLASH_PAGE = "splash_page";
        /**
         * Shares its name with the route constant HOME_PAGE ("/home/page"). Inside this class the
         * simple name means this tag, so qualify the name wherever both could be meant.
         */
        public static final String HOME_PAGE = "home_page";
        public static final String SSO_LOGIN_PAGE = "sso_login_page";
    }

    interface RouteExtras {
        int LOGIN_REQUIRED = 1;
    }

    interface SlideUpFragmentContainerParams {
        String ARG_PARAM_FRAGMENT_PATH = "ARG_PARAM_FRAGMENT_PATH";
    }


    /**
     * Shelf tab positions run from 0 to 2 with no gaps: read, shelf, download, the same order as
     * the three shelf paths declared above.
     */
    class ShelfParams {
        public static final int TAB_READ = 0;
        public static final int TAB_SHELF = 1;
        public static final int TAB_DOWNLOAD = 2;
    }

    /**
     * Home tab indices run from 0 to 4 with no gaps. TAB_FIND (3) comes after TAB_MAKE_MONEY (2),
     * which is not the declaration order of the HOME_PAGE_* paths. TAB_SHELF has the value 1 both
     * here and in ShelfParams, but the two belong to different holders.
     */
    class HomePageParams {
        public static final int TAB_BOOK_CITY = 0;
        public static final int TAB_SHELF = 1;
        public static final int TAB_MAKE_MONEY = 2;
        public static final int TAB_FIND = 3;
        public static final int TAB_PERSON = 4;
    }
}
