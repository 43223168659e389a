/*
 * Shared constants held as interface fields: storage key names, error codes, login states, sex
 * values, third-party login names, payment types, a push action and jump types. Callers compare
 * stored or received values against these, so changing a value changes what it matches.
 */
package com.renmelio.common.fastread.doudou.app.constants;

public interface Constants {

    String IS_FIRST_ENTRY_READER = "is_first_entry_reader";

    String SP_NAME = "config";

    String SP_READ_NAME = "config_read_progress";

    public static final int CENTER = Integer.MAX_VALUE;

    /**
     * SUCCESS is 0 and every code in this class is distinct, so a switch over them has no
     * duplicate labels.
     */
    final class ErrCode {
        public static final int NoLogin = -2;
        public static final int NetErr = -1;
        public static final int UnknowErr = -100;
        public static final int InsufficientBalance = 70100;
        public static final int FailToWriteOrder = 70101;
        public static final int FailToConsume = 70103;
        public static final int FailToConsumeByBalance = 70102;
        public static final int SUCCESS = 0;
        public static final int Offline = 21021;
        public static final int BuyToRead = 91000;
        public static final int NoData = -11282;
        /*
         * 初始化
         * */
        public static final int INIT = 70104;
    }

    String NICK_NAME = "nick_name";

    String IS_READ = "is_read";

    String USER_ID = "user_id";

    String JPUSH_REG_ID = "jpush_reg_id";

    String PAY_INFO = "pay_info";

    String IS_AUTO_BUY = "is_auto_buy";

    String LOGIN_TYPE = "third_login_type";

    String WX_LOGIN = "wx_login";

    String QQ_LOGIN = "qq_login";

    String SINA_LOGIN = "sina_login";

    /**
     * 用户绑定手机号
     */
    String USER_BIND_PHONE = "user_bind_phone";


    final class LoginState {
        public static final int TYPE_NO_LOGIN = 0;
        public static final int TYPE_HAS_LOGIN = 200;
    }

    String USER_SEX = "user_sex";

    /*
     * 性别
     * */
    String TYPE_MALE = "1";
    /**
     * Sex values are strings. Xutils.initAd maps only "1" (TYPE_MALE) to InMobi's MALE, so this
     * "2" and TYPE_SECRET "0" both end up as FEMALE there.
     */
    String TYPE_FEMALE = "2";
    String TYPE_SECRET = "0";

    String HEADER_IMG = "header_img";

    /**
     * 第三方登陆
     */
    String TYPE_LOGIN_BY_WX = "WEIXIN";
    String TYPE_LOGIN_BY_QQ = "QQ";
    String TYPE_LOGIN_BY_SINA = "WEIBO";

    String REGISTER_DEVICE_ID = "register_device_id";

    final class PayType {
        public static final int TYPE_ALI = 6;
        public static final int TYPE_WX = 5;
    }

    /**
     * The action string is spelled "push_receviver_action", so senders and receivers must both use
     * this constant for the action to match.
     */
    String PUSH_RECEIVER_ACTION = "push_receviver_action";

    /*
     * 跳转类型--阅读
     * */
    int JUMP_TYPE_READER = 1;

    /*
     * H5
     * */
    int JUMP_TYPE_H5 = 2;

    /*
     * 无
     * */
    int JUMP_TYPE_NONE = 3;

    /*
     * 书籍详情
     * */
    int JUMP_TYPE_BOOK_DETAIL = 4;
    /*
     * 签到页面
     * */
    int JUMP_TYPE_SIGN = 5;

    //自定义下载失败的错误信息的默认长度
    int DOWNLOAD_FAILINFO_DEFAULT_LENGTH = 4;

    String AD_CONFIG = "adConfig";
}
