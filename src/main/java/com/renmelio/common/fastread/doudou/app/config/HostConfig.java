/*
 * Loads the host string resource once, when the class is first used, so the application context
 * must already exist by then.
 */
package com.renmelio.common.fastread.doudou.app.config;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.app.MainApplication;

public class HostConfig {
    public static final String host =  MainApplication.getAppContext().getString(R.string.host);
}
