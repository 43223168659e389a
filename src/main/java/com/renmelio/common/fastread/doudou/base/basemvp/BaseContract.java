package com.renmelio.common.fastread.doudou.base.basemvp;

/**
 * MVP 契约的基础: 页面由 BaseMVPActivity 绑定到 Presenter, 退出时解绑
 */
public interface BaseContract {
    interface View {
    }

    interface Presenter<V extends View> {
        void attachView(V view);

        void detachView();
    }
}
