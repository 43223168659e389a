/*
 * A template activity that fixes the creation order of the subclass hooks, binds the presenter
 * last and detaches it on destroy. It also offers an optional helper that extracts a NotifyBean
 * from an intent opened by a push and passes it to the parseVipJpush hook.
 */
package com.renmelio.common.fastread.doudou.base.basemvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.business.commonbean.NotifyBean;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;

import org.json.JSONObject;

/**
 * MVP 页面基类: 依次 initData -> setUpToolbar -> initWidget -> initClick -> processLogic,
 * processLogic 中绑定 Presenter, onDestroy 时解绑
 */
public abstract class BaseMVPActivity<T extends BaseContract.Presenter> extends AppCompatActivity {

    protected T mPresenter;
    protected Toolbar mToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initData, so every hook below can already look up views.
        setContentView(getContentId());
        initData(savedInstanceState);
        mToolbar = findViewById(R.id.toolbar);
        // A layout without an R.id.toolbar view skips setUpToolbar and leaves mToolbar null.
        if (mToolbar != null) {
            setUpToolbar(mToolbar);
        }
        initWidget();
        initClick();
        processLogic();
    }

    protected abstract int getContentId();

    protected abstract T bindPresenter();

    protected void initData(Bundle savedInstanceState) {
    }

    protected void setUpToolbar(Toolbar toolbar) {
    }

    protected void initWidget() {
    }

    protected void initClick() {
    }

    @SuppressWarnings("unchecked")
    protected void processLogic() {
        // A subclass that overrides processLogic must call super, or mPresenter stays null; the
        // cast requires the subclass to implement BaseContract.View.
        mPresenter = bindPresenter();
        mPresenter.attachView((BaseContract.View) this);
    }

    /**
     * 厂商通道打开的推送: intent 的 data (或 JMessageExtra) 为 JSON, 其 n_extras 中的 notify 为通知内容
     */
    protected void parseVipJpushChannel() {
        // The intent's data URI takes precedence; the JMessageExtra extra is read only when there
        // is no data.
        String data = getIntent().getData() == null ? null : getIntent().getData().toString();
        if (TextUtils.isEmpty(data) && getIntent().getExtras() != null) {
            data = getIntent().getExtras().getString("JMessageExtra");
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject extras = new JSONObject(data).getJSONObject("n_extras");
            // notify is read as a string and parsed again into a NotifyBean, as in
            // {"n_extras":{"notify":"{...}"}}.
            NotifyBean notifyBean = JsonUtils.json2BeanByFastJson(extras.getString("notify"), NotifyBean.class);
            if (notifyBean != null) {
                parseVipJpush(notifyBean);
            }
        } catch (Exception e) {
            // Malformed JSON or a missing key is logged at warn level and ignored.
            Log.w("BaseMVPActivity", "parseVipJpushChannel: " + e.getMessage());
        }
    }

    protected void parseVipJpush(NotifyBean jpushData) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
