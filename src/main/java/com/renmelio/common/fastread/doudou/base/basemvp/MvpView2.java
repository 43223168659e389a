package com.renmelio.common.fastread.doudou.base.basemvp;

/**
 * 与 MvpView 相同的页面回调 (showLoading / dismissLoading / showContent / showError)
 */
public interface MvpView2<T> extends MvpView<T> {
}
