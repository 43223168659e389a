/*
 * Extends the common request parameters with an error report. The constructor stamps the local
 * time, app name, Android release and device model. The superclass constructor has already filled
 * the shared fields by then. The caller fills the API URL, status, result and parameters before
 * sending.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

import android.os.Build;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorLogRequest extends BaseRequestParams {
    public String api_url;
    public String error_level;
    public String create_time;
    public int api_status;
    public String api_result;
    public String project_name;
    public String operating_system;
    public String phone_type;
    public String parameter;
    public static final int TYPE_GET = 1;
    public static final int TYPE_POST = 2;
    public int receive_way;

    public ErrorLogRequest() {
        // Pattern "yyyy-M-d HH:mm:ss" leaves month and day unpadded but always pads hours, minutes
        // and seconds to two digits.
        create_time = new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(new Date(System.currentTimeMillis()));//手机端日志记录时间
        project_name = MainApplication.getAppContext().getString(R.string.app_name);//项目名称
        operating_system = "Android " + Build.VERSION.RELEASE;//操作系统
        phone_type = Build.MODEL;//手机机型
    }
}
