/*
 * Holds a chapter group of a book for the download screens: its ids, titles, chapter list and a
 * state code from 0 to 5 that DownloadChapterAdapter assigns and draws.
 */
package com.renmelio.download.fastread.doudou.module.download.bean;

import java.util.List;

public class DownLoadChapterBean {
    public String book_title;
    public String title;
    public String id;
    public int order;
    public String book_id;
    public boolean is_download;
    public boolean is_canceldownload = true;
    public int group_beans;
    public String content_id;
    public int beans;
    public boolean isStart;
    public boolean isCancel;
    public List<DownLoadChapterBean> chapters;

    //锁定
    public static final int DOWNLOAD_STATE_LOCK = 0;
    //没锁定
    public static final int DOWNLOAD_STATE_NOT_LOCK = 1;
    //下载中
    public static final int DOWNLOAD_STATE_ONGOING = 2;
    //等待
    public static final int DOWNLOAD_STATE_ONGOING_WAITING = 3;
    //下载失败
    public static final int DOWNLOAD_STATE_FINISH_FAILURE = 4;
    //下载成功
    public static final int DOWNLOAD_STATE_FINISH_SUCCESS = 5;

    /**
     * -1 matches none of the state codes; DownloadChapterAdapter overwrites it on every bind
     * before drawing.
     */
    public int download_state = -1;
}
