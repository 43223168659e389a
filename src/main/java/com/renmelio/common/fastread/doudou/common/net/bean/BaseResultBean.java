/*
 * Generic result body holding a status, a typed data payload and paging counters. toString prints
 * only the status, data and paging fields.
 */
package com.renmelio.common.fastread.doudou.common.net.bean;

public class BaseResultBean<T> {
    public StatusBean status;
    public T data;
    public int num;          //    记录数
    public int cur_page;     //    页码
    /**
     * Unlike the other counters, the total record count is held as a string.
     */
    public String total_num;     //    总记录数
    public int total_page;     //    总页数
    public int is_activity;
    public int unlock;
    @Override
    public String toString() {
        return "BaseResultBean{" +
                "status=" + status +
                ", data=" + data +
                ", num=" + num +
                ", cur_page=" + cur_page +
                ", total_num='" + total_num + '\'' +
                ", total_page=" + total_page +
                '}';
    }
}
