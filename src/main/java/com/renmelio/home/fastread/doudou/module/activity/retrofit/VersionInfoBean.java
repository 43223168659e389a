/*
 * Gson target for the version check reply. VersionChecker reads upgrade_number,
 * upgrade_download_url and upgrade_desc from result.data, and treats a null result, a null data or
 * an empty upgrade_number as no update.
 */
package com.renmelio.home.fastread.doudou.module.activity.retrofit;

public class VersionInfoBean {

    public ResultBean result;

    public static class ResultBean {

        public StatusBean status;
        public DataBean data;

        public static class StatusBean {

            public String msg;
            public int code;
        }

        public static class DataBean {

            public String upgrade_desc;
            public String upgrade_download_url;
            public String upgrade_version;
            public String upgrade_number;
            public String realese_md5;
        }
    }
}
