/*
 * Phone-number login screen, reached by the route "/personal/login_in" or by actionStart.
 * Requesting an SMS code disables the send button and, on success, starts a 60-second countdown
 * that rewrites the button text each second; a TextWatcher and the countdown together decide the
 * button colour. Logging in sends the phone and code through PersonCenterPresenter. On success the
 * user id, token, sex and beans balance are stored in MMKVUserManager and a LoginEvent is posted.
 * The screen then opens the new-user nickname page, finishes, or routes to the home page,
 * depending on the stored offline user id.
 */
package com.renmelio.personal.fastread.doudou.module.login.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.barlibrary.ImmersionBar;
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity;
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter;
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager;
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager;
import com.renmelio.common.fastread.doudou.common.business.routerservice.ActivateService;
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.util.DownLoadHelper;
import com.renmelio.common.fastread.doudou.common.util.ToastUtil;
import com.renmelio.personal.fastread.doudou.R;
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterPresenter;
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService;
import com.ss.android.tea.common.lib.EventUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("SetTextI18n")
@Route(path = "/personal/login_in")
public class LoginActivity extends SlideUpFragmentContainerActivity implements View.OnClickListener {
    /**
     * Phone input; the buttons and the watcher all treat exactly 11 characters as a valid number.
     */
    EditText mInputPhone;
    /**
     * Verification code input; login requires exactly 4 characters after trimming.
     */
    EditText mAlidationCode;
    /**
     * Send-code button whose text also holds the countdown state: it ends in "s" (for example
     * "45s") only while a countdown runs.
     */
    TextView mSendValidationCode;
    TextView mInstructionsDetailsTwo;
    /**
     * Built with the base class's lifeCyclerSubject, the same subject that ends the countdown
     * stream.
     */
    private PersonCenterPresenter mPresenter = new PersonCenterPresenter(lifeCyclerSubject);
    /**
     * Intent extra key shared by actionStart and onCreate for pre-filling the phone number.
     */
    private static String INTENT_PHONE = "phone";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ImmersionBar.with(this).keyboardEnable(false);
        mInputPhone = findViewById(R.id.input_phone);
        mAlidationCode = findViewById(R.id.input_validation_code);
        mSendValidationCode = findViewById(R.id.send_validation_code);
        mInstructionsDetailsTwo = findViewById(R.id.instructions_details_two);
        // Html.fromHtml renders the font tag, so the amount appears in #FF6700.
        mInstructionsDetailsTwo.setText(Html.fromHtml("2、成功绑定手机号码的新用户送<font color='#FF6700'>1元</font>现金红包。"));
        // One listener serves both the send-code and login buttons; onClick tells them apart by
        // view id.
        DisplayUtils.setOnClickListener(this, this, R.id.send_validation_code, R.id.user_login);
        setTitle("手机快速登录");
        // An absent or empty extra leaves the field blank.
        String phone = getIntent().getStringExtra(INTENT_PHONE);
        if (!TextUtils.isEmpty(phone)) {
            mInputPhone.setText(phone);
        }
        mInputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly 11 characters turns the button orange. Any other length greys it unless
                // its text ends in "s", so typing during a countdown keeps the countdown's orange.
                if (s.length() == 11) {
                    mSendValidationCode.setTextColor(getResources().getColor(R.color.color_ff6700));
                } else {
                    if (!mSendValidationCode.getText().toString().endsWith("s")) {
                        mSendValidationCode.setTextColor(getResources().getColor(R.color.color_d7d7d7));
                    }
                }
            }
        });

        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION25);
    }


    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.send_validation_code) {
            // Only the length is checked here, without trimming, so 11 characters that include
            // spaces pass this check but fail the trimmed check at login.
            if (TextUtils.isEmpty(mInputPhone.getText().toString()) || mInputPhone.getText().toString().length() != 11) {
                ToastUtil.showStaticMessage("输入的手机号码格式不正确");
                return;
            }
            // Disabled before the request so repeated taps cannot send several requests. Each
            // failure path below enables it again, and on success it stays disabled until the
            // countdown reaches zero.
            mSendValidationCode.setEnabled(false);
            RetrofitHelper.getInstance().createService(PersonCenterService.class)
                    .getValidateCode(new HashMap<String, String>() {
                        {
                            // The phone text is read when the anonymous map is built, at click
                            // time.
                            put("phone", mInputPhone.getText().toString());
                        }
                    })
                    .compose(asyncRequest())
                    .subscribe(new Observer<BaseResult<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            showLoading("");
                        }

                        @Override
                        public void onNext(BaseResult<String> result) {
                            // Status code 0 means the code was sent, which starts the countdown.
                            if (result.result.status.code == 0) {
                                ToastUtil.showStaticMessage("获取验证码成功");
                                LoginActivity.this.startCountDown();
                            } else {
                                ToastUtil.showMessage("获取验证码失败,请稍后再试:" + result.result.status.msg);
                                mSendValidationCode.setEnabled(true);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Example: an error with message "timeout" shows the base text
                            // followed by ":timeout"; a null error or an empty message adds
                            // nothing.
                            ToastUtil.showMessage("获取验证码失败,请稍后再试" + ((e != null && !TextUtils.isEmpty(e.getMessage())) ? (":" + e.getMessage()) : ""));
                            mSendValidationCode.setEnabled(true);
                            // RxJava calls either onError or onComplete, not both, so each one
                            // dismisses the loading view.
                            dismissLoading();
                        }

                        @Override
                        public void onComplete() {
                            dismissLoading();
                        }
                    });
        } else if (viewId == R.id.user_login) {
            // Same 11-character rule as for sending the code, but applied to trimmed text.
            if (TextUtils.isEmpty(mInputPhone.getText().toString().trim()) || mInputPhone.getText().toString().trim().length() != 11) {
                ToastUtil.showMessage("输入的手机号码格式不正确");
                return;
            }
            if (TextUtils.isEmpty(mAlidationCode.getText().toString().trim()) || mAlidationCode.getText().toString().trim().length() != 4) {
                ToastUtil.showMessage("输入的验证码格式不正确");
                return;
            }
            showLoading("");
            // Unlike the send-code request, this call goes through the presenter with a callback
            // instead of an Observer.
            mPresenter.userLogin(
                    mInputPhone.getText().toString().trim(), mAlidationCode.getText().toString().trim(), new INetCommCallback<BaseResult<UserBean>>() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void onResponse(BaseResult<UserBean> response) {
                            dismissLoading();
                            // A response without result or data does nothing: no toast is shown
                            // and the screen stays open.
                            if (response.result != null && response.result.data != null) {
                                if (response.result.status.code == 0) {
                                    // navigation returns null when no ActivateService is
                                    // registered, hence the check before clearQueue.
                                    if (ARouter.getInstance().navigation(ActivateService.class) != null) {
                                        ARouter.getInstance().navigation(ActivateService.class).clearQueue();
                                    }

                                    // Login state is set to 0 before the new account's data is
                                    // written and to 200 after it.
                                    MMKVUserManager.getInstance().setLoginState(0);
                                    // Runs before saveUserId below, so it compares against the
                                    // previously stored id; switching accounts clears all
                                    // downloaded books.
                                    if (!TextUtils.equals(response.result.data.user_id, UserUtils.getUserId())) {
                                        if (ARouter.getInstance().navigation(ActivateService.class) != null) {
                                            ARouter.getInstance().navigation(ActivateService.class).clearQueue();
                                        }
                                        DownLoadHelper.clearAllDownLoadBook();
                                        MMKVUserManager.getInstance().isUserLogin();
                                    }
                                    // Saved before the offline-user check further down reads
                                    // UserUtils.getUserId, so that check compares against the new
                                    // id.
                                    UserUtils.saveUserId(response.result.data.user_id);
                                    // Reports registration for new users and login for returning
                                    // ones, both with the method "mobile".
                                    if (TextUtils.equals(response.result.data.is_new_user, NEW_USER)) {
                                        EventUtils.setRegister("mobile", true);
                                    } else {
                                        EventUtils.setLogin("mobile", true);
                                    }

                                    MMKVUserManager.getInstance().setLoginBeans(response.result.data.beans_balance);
                                    MMKVUserManager.getInstance().setLoginState(200);
                                    MMKVUserManager.getInstance().setLoginToken(response.result.data.token);
                                    MMKVUserManager.getInstance().setLoginSex(response.result.data.sex);
                                    LoginEvent loginEvent = new LoginEvent();
                                    // Posted after every MMKV write above, so subscribers that
                                    // read stored state see the new login.
                                    EventBus.getDefault().post(loginEvent);

                                    // Same test as NEW_USER, written with the literal.
                                    boolean newUser = TextUtils.equals("1", response.result.data.is_new_user);

                                    // New users go to the nickname page, which runs the same
                                    // offline-user check when it closes.
                                    if (newUser) {
                                        ARouterUtils.toActivity("/personal/login_in_new_user");
                                        finish();
                                    } else {
                                        //离线用户为空或与当前用户一致时直接返回，否则跳转到首页
                                        boolean isJumpToRead = TextUtils.equals(MMKVDefaultManager.getInstance().getOfflineUserId(), "") || TextUtils.equals(MMKVDefaultManager.getInstance().getOfflineUserId(), UserUtils.getUserId());
                                        //无论成功失败都清空
                                        MMKVDefaultManager.getInstance().setOfflineUserId("");
                                        // Example: a stored offline id of "", or one equal to the
                                        // new id, finishes back to the caller; offline "a" with
                                        // new id "b" opens "/home/page" without finishing this
                                        // screen.
                                        if (isJumpToRead) {
                                            finish();
                                        } else {
                                            ARouterUtils.toActivity("/home/page");
                                        }
                                    }
                                } else {
                                    // A non-zero status shows the server message and keeps the
                                    // user on this screen.
                                    ToastUtil.showStaticMessage(response.result.status.msg);
                                }
                            }

                        }

                        @Override
                        public void onError(int code, String message) {
                            dismissLoading();
                            // Errors only show the message; the buttons are left as they are.
                            ToastUtil.showStaticMessage(message);
                        }
                    });
        }

    }

    /**
     * Value of is_new_user that marks a newly registered account.
     */
    private static final String NEW_USER = "1";

    /**
     * 获取验证码后按钮的倒计时
     */
    @SuppressLint("CheckResult")
    private void startCountDown() {
        // intervalRange(1, 61, 0, 1s) emits 1 to 61 once a second, starting immediately, so the
        // view receives 59, 58, down to 0 and then -1. At 0 the button is restored, and -1 repeats
        // that restore. takeUntil ends the stream when lifeCyclerSubject emits, and observeOn
        // keeps view updates on the main thread.
        Observable
                .intervalRange(1, 61, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(lifeCyclerSubject)
                .subscribe(item -> updateContDownView(60 - item));
    }

    private void updateContDownView(Long currentInterval) {
        // Zero or below enables the button again and picks its colour from the current phone
        // length, the same way the TextWatcher does.
        if (currentInterval <= 0) {
            mSendValidationCode.setEnabled(true);
            mSendValidationCode.setText("获取验证码");
            if (mInputPhone.length() == 11) {
                mSendValidationCode.setTextColor(getResources().getColor(R.color.color_ff6700));
            } else {
                mSendValidationCode.setTextColor(getResources().getColor(R.color.color_d7d7d7));
            }
        } else {
            // The trailing "s" is how the TextWatcher knows a countdown is running.
            mSendValidationCode.setText(currentInterval + "s");
            mSendValidationCode.setTextColor(getResources().getColor(R.color.color_ff6700));
        }
    }

    /**
     * Starts this screen with the phone field pre-filled; a null or empty phone leaves it blank.
     */
    public static void actionStart(Context context, String phone) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(INTENT_PHONE, phone);
        context.startActivity(intent);
    }
}
