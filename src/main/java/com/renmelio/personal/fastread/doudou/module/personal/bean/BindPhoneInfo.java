package com.renmelio.personal.fastread.doudou.module.personal.bean;

import java.io.Serializable;

/**
 * A bound phone: the user, the phone and the reward for binding it (fen). Passed to the bind result
 * page as an extra.
 */
public class BindPhoneInfo implements Serializable {
    public String nickname;
    public String phone;
    public int rmb;
    public String user_id;
}
