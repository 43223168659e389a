/*
 * Routes account-history requests from list screens to PersonCenterModel and hands each result to
 * the view registered for that kind of data. Charge results and consume results each go to their
 * own BaseView field, so one presenter can serve either fragment. A response or error that arrives
 * while the matching view is null is dropped, and this is how detachView silences late callbacks.
 * detachView also cancels the model's tracked requests.
 */
package com.renmelio.personal.fastread.doudou.module.personal.presenter;

import com.renmelio.common.fastread.doudou.base.basemvp.BasePresenter;
import com.renmelio.common.fastread.doudou.base.basemvp.BaseView;
import com.renmelio.common.fastread.doudou.common.net.INetCommCallback;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult;
import com.renmelio.common.fastread.doudou.common.net.bean.PageRequestParams;
import com.renmelio.personal.fastread.doudou.module.login.bean.ChargeBean;
import com.renmelio.personal.fastread.doudou.module.login.bean.ConsumeBean;
import com.renmelio.personal.fastread.doudou.module.personal.bean.CommentBean;

import io.reactivex.subjects.Subject;

import java.util.List;

public class AccountPresenter extends BasePresenter {
    PersonCenterModel mModel = new PersonCenterModel();
    /**
     * Each view field is null until its setter runs, and null again after detachView.
     */
    BaseView<BaseResult<List<ChargeBean>>> mChargeView;
    BaseView<BaseResult<List<ConsumeBean>>> mConsumeView;
    BaseView<BaseResult<List<CommentBean>>> mCommentView;

    public AccountPresenter(Subject subject) {
        super(subject);
    }

    public void setChargeView(BaseView<BaseResult<List<ChargeBean>>> chargeView) {
        mChargeView = chargeView;
    }

    public void setConsumeView(BaseView<BaseResult<List<ConsumeBean>>> consumeView) {
        mConsumeView = consumeView;
    }

    public void setCommentView(BaseView<BaseResult<List<CommentBean>>> commentView) {
        mCommentView = commentView;
    }

    public void getChargeInfos(PageRequestParams params) {
        mModel.getChargeInfos(params, new INetCommCallback<BaseResult<List<ChargeBean>>>() {
            @Override
            public void onResponse(BaseResult<List<ChargeBean>> baseResult) {
                if (mChargeView == null)
                    return;
                // In both callbacks loading is dismissed first, and only then is the content or
                // the error shown.
                mChargeView.dismissLoading();
                mChargeView.showContent(baseResult);
            }

            @Override
            public void onError(int code, String msg) {
                if (mChargeView == null)
                    return;
                mChargeView.dismissLoading();
                mChargeView.showError(code, msg);
            }
        });
    }

    /**
     * Same flow as getChargeInfos, but reports to mConsumeView. Errors arrive with whatever code
     * the model passes, which for this request is -100.
     */
    public void getConsumeInfos(PageRequestParams params) {
        mModel.getConsumeInfos(params, new INetCommCallback<BaseResult<List<ConsumeBean>>>() {
            @Override
            public void onResponse(BaseResult<List<ConsumeBean>> baseResult) {
                if (mConsumeView == null)
                    return;
                mConsumeView.dismissLoading();
                mConsumeView.showContent(baseResult);
            }

            @Override
            public void onError(int code, String msg) {
                if (mConsumeView == null)
                    return;
                mConsumeView.dismissLoading();
                mConsumeView.showError(code, msg);
            }
        });
    }

    @Override
    public void detachView() {
        // Cancelling first disposes the pending model requests. Nulling the views then stops any
        // callback that still gets through.
        mModel.cancel();
        mChargeView = null;
        mConsumeView = null;
        mCommentView = null;
    }
}
