package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * New-user gift (app/mfxsjuser/giftbag): seconds until it can be claimed (-1 claimed), the amount
 * in fen, the claims left and the seconds to the next one.
 */
public class RookieGift {
    public Long receive_time;
    public String rmb;
    public Integer times;
    public Long next_time;
}
