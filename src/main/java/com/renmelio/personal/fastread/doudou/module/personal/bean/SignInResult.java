package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * Result of app/signin/addV1: the day signed, the beans it gave and the new bean balance.
 */
public class SignInResult {
    public int week;
    public int beans;
    public int beans_balance;
}
