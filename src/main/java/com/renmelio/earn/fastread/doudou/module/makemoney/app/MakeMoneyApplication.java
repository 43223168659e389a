/*
 * Application class for this module, with all behaviour inherited from BaseApplication.
 */
package com.renmelio.earn.fastread.doudou.module.makemoney.app;

import com.renmelio.common.fastread.doudou.base.baseui.BaseApplication;

public class MakeMoneyApplication extends BaseApplication {
}
