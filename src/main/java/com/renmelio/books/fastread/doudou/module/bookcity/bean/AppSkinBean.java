/*
 * Holds one skin record as plain strings: an id, two background images, three images for the
 * logged-in state and four for the not-logged-in state.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.bean;

public class AppSkinBean {
    public String id;

    public String bg_img;
    public String small_bg_img;

    public String login_img1;
    public String login_img2;
    public String login_img3;


    public String not_login_img1;
    public String not_login_img2;
    public String not_login_img3;
    public String not_login_img4;
}
