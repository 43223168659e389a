package com.renmelio.common.fastread.doudou.common.net.bean

import com.google.gson.annotations.SerializedName

/**
 * 用户信息(app/mfxsjuser/baseinfo)的请求参数; 各项为 NEED_DATA 时返回对应部分, 为空时不传
 * requestType: 基本资料, type: 账户余额(account_info), adType: 免广告状态(ad), masterType: 师傅信息(master_info)
 */
class UserRequestParams(
        @SerializedName("request_type") var requestType: String? = null,
        @SerializedName("type") var type: String? = null,
        @SerializedName("ad_type") var adType: String? = null,
        @SerializedName("master_type") var masterType: String? = null
) {
    companion object {
        const val NEED_DATA = "1"
    }
}
