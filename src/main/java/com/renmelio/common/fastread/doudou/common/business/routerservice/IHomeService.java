package com.renmelio.common.fastread.doudou.common.business.routerservice;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 功   能：Router工程之间相互调用服务
 */

public interface IHomeService extends IProvider {

    /**
     * 手动检测版本升级
     */
    void checkVersionManual(Context context);

}
