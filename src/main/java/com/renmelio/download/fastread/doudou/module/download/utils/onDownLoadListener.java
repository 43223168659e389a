/*
 * Callback receiving an int group id and a string for downloadGroup.
 */
package com.renmelio.download.fastread.doudou.module.download.utils;

public interface onDownLoadListener {
    void downloadGroup(int gId, String sid);
}
