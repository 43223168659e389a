package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * Carries a payment result: the method as a PAYMENT code, success, and an error code with
 * description.
 */
public class PayActionEvent {

    public int payment;//支付方式

    public interface PAYMENT {
        int WEI_XIN = 1;
        int ZHI_FU_BAO = 2;
    }

    public boolean isSuccess; //支付结果

    public int errCode;

    public String errDesc;

    public static final int FINISH_PAGE = 8188889;//关闭支付页面
}
