/*
 * Presenter-to-page callbacks for loading, a typed result, or an error code with a message.
 */
package com.renmelio.common.fastread.doudou.base.basemvp;

/**
 * Presenter 回调页面的接口: 加载中、结果、错误
 */
public interface MvpView<T> {
    void showLoading(String msg);

    void dismissLoading();

    void showContent(T t);

    void showError(int errCode, String errMsg);
}
