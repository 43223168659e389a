/*
 * Carries a sign-in outcome: a status compared against the STATUS constants, plus coin,
 * continueDay and a signin value starting at -1.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

public class SignInEvent {


    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 0x00000002;
    public static final int STATUS_ALREADY = 21021;

    public int signin = -1;

    public int coin;

    public int status; //状态码

    public int continueDay;

    /**
     * Leaves status at 0, which equals STATUS_SUCCESS.
     */
    public SignInEvent(){
    }

    public SignInEvent(int status){
        this.status = status;
    }
}
