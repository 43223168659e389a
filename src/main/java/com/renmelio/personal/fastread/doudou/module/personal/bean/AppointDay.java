package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * Package days of a user (UserBean.packageday).
 */
public class AppointDay {
}
