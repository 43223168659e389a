/*
 * Application class that adds nothing to BaseApplication, so all startup behaviour is inherited.
 */
package com.renmelio.personal.fastread.doudou.app;

import com.renmelio.common.fastread.doudou.base.baseui.BaseApplication;

public class PersonApplication extends BaseApplication {
}
