package com.renmelio.personal.fastread.doudou.module.login.bean;

/**
 * Single sign-on status from app/usersso/login: the token the server holds for the user now.
 */
public class SSOLoginStatusBean {
    public String token;
}
