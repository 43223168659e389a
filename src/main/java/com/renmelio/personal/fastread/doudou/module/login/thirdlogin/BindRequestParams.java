package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import com.renmelio.common.fastread.doudou.common.util.JsonUtils;

/**
 * Third-party login bind request: the platform's open id and access token, type "QQ", "WEIBO" or "WEIXIN".
 */
public class BindRequestParams {
    public String openid;
    public String access_token;
    public String type;

    public String toJsonStr() {
        return JsonUtils.bean2Json(this);
    }
}
