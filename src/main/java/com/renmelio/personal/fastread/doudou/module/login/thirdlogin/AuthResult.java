/*
 * The Alipay answer is parsed once, in the constructor, into four strings that the getters return
 * unchanged. Any field the answer lacks stays null. A null map, an empty result or a malformed
 * pair ends or skips parsing without throwing.
 */
package com.renmelio.personal.fastread.doudou.module.login.thirdlogin;

import android.text.TextUtils;

import java.util.Map;

/**
 * The answer of Alipay's AuthTask.authV2: its resultStatus, and from its "result" string
 * (key=value pairs joined with "&") the result code, auth code and the user's open id.
 * With removeBrackets, quotes around a value are dropped.
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // Without a result string, only resultStatus is set.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            // The split is at the first '=', so a value may itself contain '='. Pairs with no '='
            // are skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // The length check above 1 keeps a lone quote from being stripped; a value of "abc" in
            // quotes becomes abc.
            if (removeBrackets && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // Unknown keys are ignored, and a key that appears again later overwrites the earlier
            // value.
            switch (pair.substring(0, eq)) {
                case "result_code":
                    resultCode = value;
                    break;
                case "auth_code":
                    authCode = value;
                    break;
                case "alipay_open_id":
                    alipayOpenId = value;
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}
