package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * App config of yd/app/istestappversion.
 */
public class ConfigBean {
}
