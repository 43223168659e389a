/*
 * Optional nickname screen opened after a new user's first login. Saving sends the nickname
 * through modifyUserBaseInfo. Once a response with a status arrives, an UpdateInfoEvent is posted
 * and checkUserState closes the screen. Cancel and the back key call checkUserState directly; it
 * clears the stored offline user id and either finishes or routes to the home page.
 */
package com.renmelio.personal.fastread.doudou.module.login.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity;
import com.renmelio.common.fastread.doudou.common.business.event.UpdateInfoEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("SetTextI18n")
@Route(path = "/personal/login_in_new_user")
public class LoginNewUserActivity extends SlideUpFragmentContainerActivity implements View.OnClickListener {
    /**
     * Nickname input; empty text blocks the request, but whitespace-only text does not.
     */
    EditText mInputNikeName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logi_new_user);
        ImmersionBar.with(this).keyboardEnable(false);
        DisplayUtils.setOnClickListener(this, this, R.id.send_validation_code, R.id.user_login);
        setTitle("手机快速登录");
        mInputNikeName = findViewById(R.id.input_nike_name);
        // Save and cancel are the two ids that onClick handles.
        findViewById(R.id.update_nike_name).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update_nike_name) {//修改用户名
            // The text is checked as typed, without trimming.
            if (TextUtils.isEmpty(mInputNikeName.getText().toString())) {
                ToastUtil.showMessage("请输入昵称！");
                return;
            }
            // Loading is dismissed in onNext or onError, not in onComplete.
            showLoading("");
            Map<String, String> params = new HashMap<>();
            params.put("nickname", mInputNikeName.getText().toString());
            RetrofitHelper
                    .getInstance()
                    .createService(PersonCenterService.class)
                    .modifyUserBaseInfo(params)
                    .compose(asyncRequest())
                    .subscribe(new Observer<BaseResult<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResult<String> stringBaseResult) {
                            dismissLoading();
                            // A result without a status leaves the screen open, with loading
                            // dismissed.
                            if (stringBaseResult != null && stringBaseResult.result != null && stringBaseResult.result.status != null) {
                                // Success and failure are only logged; both then post
                                // UpdateInfoEvent and leave through checkUserState.
                                Log.d("LoginNewUserActivity", stringBaseResult.result.status.code == 0 ? "更新成功" : "更新失败: " + stringBaseResult.result.status.msg);
                                EventBus.getDefault().post(new UpdateInfoEvent());
                                checkUserState();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request keeps the user on this screen to retry or cancel.
                            if (e != null) {
                                e.printStackTrace();
                            }
                            dismissLoading();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else if (v.getId() == R.id.cancel) {
            // Cancel skips the request and runs the same exit check as a finished save.
            checkUserState();
        }
    }

    //拦截返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so back never reaches the default handler and does not close
        // the activity by itself; checkUserState decides where to go.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkUserState();
        }
        return true;
    }

    /**
     * Example: no offline id, or one equal to the current user id, just finishes; any other id
     * opens "/home/page" without finishing. The offline id is cleared either way, so a later call
     * finds it empty.
     */
    public void checkUserState() {
        //离线用户为空或与当前用户一致时直接返回，否则跳转到首页
        boolean isJumpToRead = TextUtils.equals(MMKVDefaultManager.getInstance().getOfflineUserId(), "") || TextUtils.equals(MMKVDefaultManager.getInstance().getOfflineUserId(), UserUtils.getUserId());
        //无论成功失败都清空
        MMKVDefaultManager.getInstance().setOfflineUserId("");
        if (isJumpToRead) {
            finish();
        } else {
            ARouterUtils.toActivity("/home/page");
        }
    }
}
