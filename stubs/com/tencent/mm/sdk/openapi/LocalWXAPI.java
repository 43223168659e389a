// Part of the WeChat SDK stand-in: the IWXAPI that WXAPIFactory makes. It plays an installed WeChat
// app. As WeChat does, it answers a request by starting the app's <package>.wxapi.WXEntryActivity
// (sign-in) or <package>.wxapi.WXPayEntryActivity (pay) with the answer in the intent, which
// handleIntent then hands to the app's handler.
// - Sign-in (SendAuth.Req) is authorised for the one local account: the answer carries a new
//   one-time code.
// - Share (SendMessageToWX.Req of a titled web page) is answered sent.
// - Pay (PayReq) is answered cancelled by the user (unpaid). Only test code may make it answer paid,
//   through the package-private answerPayAsPaid switch.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

final class LocalWXAPI implements IWXAPI {

    static final String EXTRA_RESP = "_wxapi_stand_in_resp";

    /** Set by tests only (same package); app code cannot reach it. */
    static boolean answerPayAsPaid = false;

    private final Context mContext;
    private String mAppId;

    LocalWXAPI(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        mAppId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (mAppId == null || req == null) {
            return false;
        }
        BaseResp resp;
        String entryActivity;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.errCode = BaseResp.ERR_OK;
            authResp.code = UUID.randomUUID().toString().replace("-", "");
            resp = authResp;
            entryActivity = "WXEntryActivity";
        } else if (req instanceof PayReq) {
            PayResp payResp = new PayResp();
            if (answerPayAsPaid) {
                payResp.errCode = BaseResp.ERR_OK;
            } else {
                payResp.errCode = BaseResp.ERR_USER_CANCEL;
                payResp.errStr = "用户取消";
            }
            resp = payResp;
            entryActivity = "WXPayEntryActivity";
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            if (share.message == null || share.message.title == null || share.message.title.isEmpty()
                    || !(share.message.mediaObject instanceof WXWebpageObject)
                    || ((WXWebpageObject) share.message.mediaObject).webpageUrl == null) {
                return false;
            }
            SendMessageToWX.Resp shareResp = new SendMessageToWX.Resp();
            shareResp.errCode = BaseResp.ERR_OK;
            resp = shareResp;
            entryActivity = "WXEntryActivity";
        } else {
            return false;
        }
        String packageName = mContext.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".wxapi." + entryActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_RESP, resp);
        mContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        Object resp = intent.getSerializableExtra(EXTRA_RESP);
        if (!(resp instanceof BaseResp)) {
            return false;
        }
        handler.onResp((BaseResp) resp);
        return true;
    }
}
