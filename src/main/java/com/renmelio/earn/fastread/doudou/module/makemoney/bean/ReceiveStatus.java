/*
 * Data holder of integer task fields: beans, status, completed, total, and receive status.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.bean;

//领取状态
public class ReceiveStatus {


    public int task_beans;
    public int task_status;
    public int task_completed;
    public int task_total;
    public int task_recevie_status;
}
