/*
 * Receives WeChat payment results and rebroadcasts them as a PayActionEvent on EventBus. The
 * WeChat API object is created in onCreate and handles both the launch intent and later intents
 * from onNewIntent. onResp fills the event and finishes the activity.
 */
package com.renmelio.ksgb.fastread.doudou.mfxsj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renmelio.common.fastread.doudou.common.business.event.PayActionEvent;
import com.renmelio.personal.fastread.doudou.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, getResources().getString(R.string.wx_app_id));
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current before the new result is dispatched.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // The event is built for every response but posted only for the pay type. Other or null
        // responses leave the activity open.
        PayActionEvent event = new PayActionEvent();
        event.payment = 1;
        // 5: pay response type
        if( resp != null && resp.getType() == 5 ){
            // isSuccess is true only for errCode 0. The raw code and error string are copied as
            // well.
            if (resp.errCode == 0) {
                event.isSuccess = true;
            } else {
                event.isSuccess = false;
            }
            event.errCode = resp.errCode;
            event.errDesc = resp.errStr;
            EventBus.getDefault().post(event);
            finish();
        }
    }
}
