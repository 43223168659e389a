package com.renmelio.personal.fastread.doudou.module.login.bean;

/**
 * One consume record of app/consume/lists.
 */
public class ConsumeBean {
}
