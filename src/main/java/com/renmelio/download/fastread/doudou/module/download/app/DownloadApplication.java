/*
 * Application class that adds no behaviour to BaseApplication.
 */
package com.renmelio.download.fastread.doudou.module.download.app;

import com.renmelio.common.fastread.doudou.base.baseui.BaseApplication;

public class DownloadApplication extends BaseApplication {
}
