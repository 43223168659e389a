package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 下载的书籍已删除
 */
public class DeleteDownLoadEvent {
}
