/*
 * Snapshot of the device model, SDK level and app version code, taken at construction and passed
 * by PatchUtils.checkPatch to the patch version query.
 */
package com.renmelio.common.fastread.doudou.common.hotfix;

import android.os.Build;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.util.Utils;

public class TinkerRequestParams {

    String rom_type;
    int android_version;
    int version_code;

    public TinkerRequestParams() {
        rom_type = Build.MODEL;
        android_version = Build.VERSION.SDK_INT;
        version_code = Utils.getVersionCode(MainApplication.getAppContext());
    }

}
