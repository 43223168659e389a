/*
 * ARouter provider contract for user-facing account work: showing the no-ad payment dialog on a
 * given context, fetching user data and the reader ad config as Observables, checking read
 * feedback, and checking user sign-in status without returning a value.
 */
package com.renmelio.common.fastread.doudou.common.business.routerservice;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.renmelio.common.fastread.doudou.common.bean.ReadFeedbackBean;
import com.renmelio.common.fastread.doudou.common.bean.ReaderAdConfig;
import com.renmelio.common.fastread.doudou.common.bean.UserData;
import com.renmelio.common.fastread.doudou.common.net.bean.UserRequestParams;

import io.reactivex.Observable;

/**
 * 功   能：用户操作服务
 */

public interface IPersonalService extends IProvider {


    /**
     * 显示无广告付费方式弹窗
     */
    void showNoAdPayTypeDialog(Context context);

    Observable<UserData> getUserData(@NonNull UserRequestParams userRequestParams);

    Observable<ReadFeedbackBean> checkReadFeedback();

    void checkUserSign();

    Observable<ReaderAdConfig> getReaderAdConfig();


}
