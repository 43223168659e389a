package com.renmelio.personal.fastread.doudou.module.login.bean;

/**
 * Server-signed Alipay auth parameters (app/extract/alipayauth).
 */
public class AliAuthParams {
    public String sign;
    public String target_id;
}
