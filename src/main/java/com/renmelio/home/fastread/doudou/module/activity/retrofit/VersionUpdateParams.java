/*
 * Request parameters for the version check. version_code is set to the installed version code as a
 * decimal string when the object is constructed.
 */
package com.renmelio.home.fastread.doudou.module.activity.retrofit;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.net.bean.BaseRequestParams;
import com.renmelio.common.fastread.doudou.common.util.Utils;

public class VersionUpdateParams extends BaseRequestParams {

    public String version_code = "" +  Utils.getVersionCode(MainApplication.getAppContext());
}
