// Stand-in for the WeChat SDK's IWXAPI: the app's line to WeChat (register the app, send a request,
// read WeChat's answer from the intent that started the app's wxapi activity).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
