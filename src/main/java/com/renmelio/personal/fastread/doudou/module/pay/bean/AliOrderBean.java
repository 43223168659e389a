package com.renmelio.personal.fastread.doudou.module.pay.bean;

/**
 * Alipay order of yd/pay/alipayapp: the signed order string handed to the Alipay SDK.
 */
public class AliOrderBean {
    public String ali_pay;
}
