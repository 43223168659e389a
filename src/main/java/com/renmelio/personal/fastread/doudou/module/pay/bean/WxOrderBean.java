/*
 * Plain holder of payment order fields such as prepay id, nonce, sign and timestamp, with no
 * behaviour of its own.
 */
package com.renmelio.personal.fastread.doudou.module.pay.bean;

public class WxOrderBean {
    public String appId;
    public String nonceStr;
    public String packageValue;
    public String partnerId;
    public String prepayId;
    public String sign;
    public int timeStamp;

}
