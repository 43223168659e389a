// Stand-in for com.llew.huawei.verifier: on Huawei phones it lifts the system's limit on the
// number of broadcast receivers an app may register. The host is no Huawei phone and has no such
// limit, so there is nothing to change.
package com.llew.huawei.verifier;

import android.app.Application;

public class LoadedApkHuaWei {

    private LoadedApkHuaWei() {
    }

    public static void hookHuaWeiVerifier(Application application) {
    }
}
