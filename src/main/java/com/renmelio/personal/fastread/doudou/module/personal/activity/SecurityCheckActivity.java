/*
 * Confirms that the user controls the currently bound phone before letting them replace it. The
 * screen receives the phone in the "phone" intent extra and shows it masked. The send button asks
 * PersonCenterService for an SMS code to that number and, on success, runs a countdown that keeps
 * the button disabled. The next button sends the four-character code through the presenter's
 * checkPhone and, on success, opens "/personal/update_bind_phone" with request code 200. When that
 * screen returns RESULT_OK with data, this screen passes the same intent back to its own caller
 * and closes.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity;
import com.renmelio.common.fastread.doudou.common.bean.UserInfo;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.common.fastread.doudou.common.util.Utils;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterPresenter;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressLint("SetTextI18n")
@Route(path = "/personal/security_check")
public class SecurityCheckActivity extends SlideUpFragmentContainerActivity implements View.OnClickListener {
    /**
     * The send button's enabled state is shared by the request callbacks and the countdown, which
     * together decide when another request may be sent.
     */
    TextView mBindPhone, mSendCheckcode;
    EditText mCode;
    /**
     * Built while the fields are initialised from the inherited lifeCyclerSubject, so it exists
     * before onCreate runs.
     */
    PersonCenterPresenter mPresenter = new PersonCenterPresenter(lifeCyclerSubject);

    /**
     * Used for the masked label, the SMS request and the check request; it stays null when the
     * intent has no "phone" extra.
     */
    String mPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_check);
        ImmersionBar.with(this).keyboardEnable(false);

        mBindPhone = findViewById(R.id.bind_phone);
        mSendCheckcode = findViewById(R.id.send_checkcode);
        mCode = findViewById(R.id.invited_code);

        // Routes clicks on both the send button and the next button to onClick below, which tells
        // them apart by view id.
        DisplayUtils.setOnClickListener(this, this, R.id.send_checkcode, R.id.next);
        Intent intent = getIntent();
        if (intent != null) {
            mPhone = intent.getStringExtra("phone");
            mBindPhone.setText("发送短信验证码至" + Utils.securityShowPhone(mPhone));
        }
        setTitle("安全验证");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_checkcode) {
            // Disabled before the request so repeated taps cannot send several codes; it is
            // enabled again on a failed response, on error, or when the countdown reaches zero.
            mSendCheckcode.setEnabled(false);
            PersonCenterService personCenterService = RetrofitHelper.getInstance().createService(PersonCenterService.class);
            Map<String, String> params = new HashMap<>();
            params.put("phone", mPhone);
            // The loading dialog is shown in onSubscribe and hidden in onError or onComplete, so
            // onNext leaves it alone.
            personCenterService.getValidateCode(params).compose(asyncRequest()).subscribe(new Observer<BaseResult<String>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    showLoading("");
                }

                @Override
                public void onNext(BaseResult<String> stringBaseResp) {
                    // Status code 0 means the code was sent; any other code shows the server
                    // message and allows a retry at once.
                    if (stringBaseResp.result.status.code == 0) {
                        ToastUtil.showMessage("获取验证码成功");
                        startCountDown();
                    } else {
                        ToastUtil.showMessage("获取验证码失败,请稍后再试:" + stringBaseResp.result.status.msg);
                        mSendCheckcode.setEnabled(true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // For an exception whose message is "timeout", the toast is the base text
                    // followed by ":timeout"; a null exception or an empty message adds nothing.
                    ToastUtil.showMessage("获取验证码失败,请稍后再试" + (e != null && !TextUtils.isEmpty(e.getMessage()) ? (":" + e.getMessage()) : ""));
                    mSendCheckcode.setEnabled(true);
                    dismissLoading();
                }

                @Override
                public void onComplete() {
                    dismissLoading();
                }
            });
            // Runs as soon as the request is issued, before any response arrives, turning the
            // "send to" wording into "sent to".
            mBindPhone.setText(mBindPhone.getText().toString().replace("发送短信验证码至", "短信验证码已发送至"));
        } else if (id == R.id.next) {
            // Any input of exactly four characters passes, and the length check alone already
            // rejects empty input.
            if (TextUtils.isEmpty(mCode.getText().toString()) || mCode.getText().toString().length() != 4) {
                ToastUtil.showMessage("输入的验证码格式不正确");
                return;
            }
            showLoading("");
            mPresenter.checkPhone(mPhone, mCode.getText().toString(), new INetCommCallback<BaseResult<List<UserInfo>>>() {

                @Override
                public void onResponse(BaseResult<List<UserInfo>> result) {
                    dismissLoading();
                    // A null result or a null inner result only hides the loading dialog, with no
                    // message.
                    if (result != null && result.result != null) {
                        if (result.result.status.code == 0) {
                            // Request code 200 is not checked in onActivityResult, which reacts to
                            // any RESULT_OK with data.
                            ARouterUtils.toActivityForResult(SecurityCheckActivity.this, "/personal/update_bind_phone", 200);
                        } else {
                            ToastUtil.showMessage(result.result.status.msg);
                        }
                    }
                }

                @Override
                public void onError(int errCode, String errTip) {
                    dismissLoading();
                    ToastUtil.showMessage(errTip);
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    private void startCountDown() {
        // Emits 1 through 61 once per second starting immediately, so 60 - count runs 59, 58 … 1
        // (shown as "59s" … "1s"), then 0 at 59 s and -1 at 60 s, and both of those reset the
        // button. takeUntil ends the timer when lifeCyclerSubject emits.
        Observable.intervalRange(1, 61, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject)
                .subscribe(count -> updateContDownView(60 - count));
    }

    /**
     * Any value of zero or below restores the button; the later -1 emission repeats that reset
     * harmlessly.
     */
    private void updateContDownView(Long count) {
        if (count <= 0) {
            mSendCheckcode.setEnabled(true);
            mSendCheckcode.setText("获取验证码");
            return;
        }
        mSendCheckcode.setText(count + "s");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned intent carries the new number under "phone", set by the update screen, and
        // is forwarded unchanged to whoever started this screen.
        if (resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
