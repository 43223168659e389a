package com.renmelio.common.fastread.doudou.common.business.errorlog.bean;

/**
 * 错误日志上报的返回
 */
public class ErrorLogBean {
}
