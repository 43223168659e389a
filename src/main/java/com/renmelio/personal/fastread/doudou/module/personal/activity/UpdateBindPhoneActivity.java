/*
 * Replaces the user's bound phone with a new one. The user types an 11-character number and asks
 * PersonCenterService for an SMS code to it, which starts a countdown on the send button.
 * Submitting then sends the number and a four-character code through the presenter's changePhone.
 * On success the number is stored in preferences under a per-user key, a TaskEvent and a BindEvent
 * are posted on EventBus, and the number is returned under "phone" as the activity result before
 * the screen closes. A text watcher and the countdown work together to colour the send button:
 * highlighted when the number is 11 characters long or a countdown is running, dimmed otherwise.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity;
import com.renmelio.common.fastread.doudou.common.bean.UserInfo;
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent;
import com.renmelio.common.fastread.doudou.common.business.event.TaskEvent;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.StorageUtils;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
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

import org.greenrobot.eventbus.EventBus;

@SuppressLint("SetTextI18n")
@Route(path = "/personal/update_bind_phone")
public class UpdateBindPhoneActivity extends SlideUpFragmentContainerActivity implements View.OnClickListener {
    /**
     * Shared by the text watcher, the request callbacks and the countdown; its label ending in "s"
     * marks a running countdown.
     */
    TextView mSendCheckcode;
    EditText mCode;
    EditText mInputPhone;
    /**
     * Created while the fields are initialised from the inherited lifeCyclerSubject, before
     * onCreate.
     */
    PersonCenterPresenter mPresenter = new PersonCenterPresenter(lifeCyclerSubject);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_bindphone);
        ImmersionBar.with(this).keyboardEnable(false);

        mSendCheckcode = findViewById(R.id.send_checkcode);
        mInputPhone = findViewById(R.id.input_phone);
        mCode = findViewById(R.id.invited_code);

        DisplayUtils.setOnClickListener(this, this, R.id.send_checkcode, R.id.sure_update);
        setTitle("更换手机号码");
        // Only afterTextChanged acts; the other two callbacks are required by TextWatcher and do
        // nothing.
        mInputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // At exactly 11 characters the button is highlighted. Otherwise it is dimmed
                // unless the label ends in "s": for example "42s" during a countdown keeps the
                // highlight, while the idle label does not end in "s" and gets dimmed.
                if (s.length()==11) {
                    mSendCheckcode.setTextColor(getResources().getColor(R.color.color_ff6700));
                }else if(!mSendCheckcode.getText().toString().endsWith("s")){
                    mSendCheckcode.setTextColor(getResources().getColor(R.color.color_d7d7d7));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_checkcode) {
            // Checked before the button is disabled, so a wrong length leaves the button usable
            // and sends nothing.
            if (TextUtils.isEmpty(mInputPhone.getText().toString()) || mInputPhone.getText().toString().length() != 11) {
                ToastUtil.showMessage("输入的手机号码格式不正确");
                return;
            }
            // Re-enabled on a failed response, on error, or when the countdown ends, which blocks
            // duplicate code requests in between.
            mSendCheckcode.setEnabled(false);
            PersonCenterService personCenterService = RetrofitHelper.getInstance().createService(PersonCenterService.class);
            Map<String, String> params = new HashMap<>();
            // The code goes to the newly typed number, not to the number confirmed on the previous
            // screen.
            params.put("phone", mInputPhone.getText().toString());
            personCenterService.getValidateCode(params).compose(asyncRequest()).subscribe(new Observer<BaseResult<String>>() {
                // Loading is shown on subscribe and hidden on error or completion, matching the
                // pairing used on the security check screen.
                @Override
                public void onSubscribe(Disposable d) {
                    showLoading("");
                }

                @Override
                public void onNext(BaseResult<String> stringBaseResp) {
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
                    // An exception with an empty or null message yields only the base text, with
                    // no trailing colon.
                    ToastUtil.showMessage("获取验证码失败,请稍后再试" + (e != null && !TextUtils.isEmpty(e.getMessage()) ? (":" + e.getMessage()) : ""));
                    mSendCheckcode.setEnabled(true);
                    dismissLoading();
                }

                @Override
                public void onComplete() {
                    dismissLoading();
                }
            });
        } else if (id == R.id.sure_update) {
            // Both fields are checked again at submit because the number may have been edited
            // after the code was sent.
            if (TextUtils.isEmpty(mInputPhone.getText().toString()) || mInputPhone.getText().toString().length() != 11) {
                ToastUtil.showMessage("输入的手机号码格式不正确");
                return;
            }
            if (TextUtils.isEmpty(mCode.getText().toString()) || mCode.getText().toString().length() != 4) {
                ToastUtil.showMessage("输入的验证码格式不正确");
                return;
            }

            showLoading("");
            // The success branch reads the number from the field again, so it uses whatever is in
            // the field when the response arrives.
            mPresenter.changePhone(mInputPhone.getText().toString(), mCode.getText().toString(), new INetCommCallback<BaseResult<List<UserInfo>>>() {
                @Override
                public void onResponse(BaseResult<List<UserInfo>> result) {
                    dismissLoading();
                    // A null result, or a null inner result, only hides the loading dialog and
                    // shows nothing.
                    if (result != null && result.result != null) {
                        if (result.result.status.code == 0) {
                            // The key joins "user_bind_phone" and the user id, e.g. user id 42
                            // gives "user_bind_phone42" in the "config" preferences.
                            StorageUtils.setPreference(UpdateBindPhoneActivity.this, "config", "user_bind_phone" + UserUtils.getUserId(), mInputPhone.getText().toString());
                            // Both events are posted before the screen finishes, so subscribers
                            // learn of the change while this result is still on its way back.
                            EventBus.getDefault().post(new TaskEvent(0));
                            BindEvent bindEvent = new BindEvent();
                            bindEvent.code = 1;
                            bindEvent.data = mInputPhone.getText().toString();
                            EventBus.getDefault().post(bindEvent);
                            // SecurityCheckActivity.onActivityResult forwards this intent, with
                            // its "phone" extra, to its own caller.
                            Intent intent = new Intent();
                            intent.putExtra("phone", mInputPhone.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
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
        // Gives the same 59 s to 1 s labels as the security check screen, then resets at 0 and
        // again at -1, and stops early when lifeCyclerSubject emits.
        Observable.intervalRange(1, 61, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject)
                .subscribe(count -> updateContDownView(60 - count));
    }

    /**
     * While counting, the label ends in "s" and is forced to the highlight colour, which the text
     * watcher then keeps even if the number is shortened.
     */
    private void updateContDownView(Long count) {
        if (count <= 0) {
            mSendCheckcode.setEnabled(true);
            mSendCheckcode.setText("获取验证码");
            // After the countdown the colour again follows the number's length, so an edited
            // number that is no longer 11 characters dims the re-enabled button.
            if(mInputPhone.length()==11){
                mSendCheckcode.setTextColor(getResources().getColor(R.color.color_ff6700));
            }else{
                mSendCheckcode.setTextColor(getResources().getColor(R.color.color_d7d7d7));
            }
            return;
        }
        mSendCheckcode.setText(count + "s");
        mSendCheckcode.setTextColor(getResources().getColor(R.color.color_ff6700));
    }

}
