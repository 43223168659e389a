/*
 * Two static entry points for Tinker patching, both using the application context. loadPatch hands
 * the absolute path of the patch file from FileUtils to TinkerInstaller, and removePatch asks the
 * Tinker instance to clean the installed patch.
 */
package com.renmelio.common.fastread.doudou.common.hotfix.tinker;

import com.renmelio.common.fastread.doudou.app.MainApplication;
import com.renmelio.common.fastread.doudou.common.util.FileUtils;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

/**
 * 加载、卸载 Tinker 补丁
 */
public class TinkerHelper {

    public static void loadPatch() {
        TinkerInstaller.onReceiveUpgradePatch(MainApplication.getAppContext(), FileUtils.getPatchFile().getAbsolutePath());
    }

    public static void removePatch() {
        Tinker.with(MainApplication.getAppContext()).cleanPatch();
    }
}
