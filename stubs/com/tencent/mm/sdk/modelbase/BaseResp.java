// Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, with its type, error code
// (0 done, -2 cancelled by the user) and error text. It travels back to the app in an intent, so it
// is serializable.
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public abstract class BaseResp implements Serializable {

    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;

    public abstract int getType();
}
