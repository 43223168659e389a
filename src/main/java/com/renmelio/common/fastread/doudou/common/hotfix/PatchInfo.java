/*
 * A patch record from the check call: version code, patch version, using state and download URL,
 * with getters for all but the state.
 */
package com.renmelio.common.fastread.doudou.common.hotfix;

/**
 * 补丁信息：using_state 为 "2" 表示补丁已停用
 */
public class PatchInfo {
    public String version_code;
    public String patch_version;
    public String using_state;
    public String upgrade_download_url;

    public String getVersion_code() {
        return version_code;
    }

    public String getPatch_version() {
        return patch_version;
    }

    public String getUpgrade_download_url() {
        return upgrade_download_url;
    }
}
