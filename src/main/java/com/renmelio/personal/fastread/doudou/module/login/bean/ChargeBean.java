package com.renmelio.personal.fastread.doudou.module.login.bean;

/**
 * One charge record of yd/pay/applists.
 */
public class ChargeBean {
}
