package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * Daily start popup (app/apppopup/popup): the image and where a tap on it goes.
 */
public class EveryDayDialogInfo {
    private String img_url;
    private String jump_url;

    public String getImg_url() {
        return img_url;
    }

    public String getJump_url() {
        return jump_url;
    }
}
