package com.renmelio.common.fastread.doudou.common.net.bean;

/**
 * 分页请求参数, page 从 1 开始
 */
public class PageRequestParams {
    public int page = 1;
    public int num = 20;
}
