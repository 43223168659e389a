/*
 * Holds the fields of one order request for the pay module and turns the whole object into a JSON
 * string through JsonUtils.bean2Json.
 */
package com.renmelio.personal.fastread.doudou.module.pay.bean;

import com.renmelio.common.fastread.doudou.common.util.JsonUtils;

public class OrderRequestParams {
    public String book_id;
    public int pay_type;
    public String user_free_add = "1";
    public int business_type;// 商品类型
    public int coin;// 代币数量
    public int total_fee; // 充值金额
    public int day;
    public String toJsonStr(){
        return JsonUtils.bean2Json(this);
    }
}
