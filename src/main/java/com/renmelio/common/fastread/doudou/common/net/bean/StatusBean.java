/*
 * Plain holder of the status part of a response. BaseResult and BaseObserver read the public
 * fields directly; the getters serve other callers.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

/**
 * 接口返回的状态: code 为 0 表示成功, 其它为错误码, msg 为说明
 */
public class StatusBean {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "StatusBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
