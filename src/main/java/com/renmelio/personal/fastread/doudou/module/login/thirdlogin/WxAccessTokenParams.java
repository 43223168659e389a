/*
 * Four public fields matching WeChat's token-exchange query, with toJsonStr to serialise them.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import com.renmelio.common.fastread.doudou.common.util.JsonUtils;

/**
 * Query of WeChat's sns/oauth2/access_token.
 */
public class WxAccessTokenParams {
    public String appid;
    public String secret;
    public String code;
    public String grant_type;

    /**
     * Produces JSON of the public fields through JsonUtils.bean2Json.
     */
    public String toJsonStr() {
        return JsonUtils.bean2Json(this);
    }
}
