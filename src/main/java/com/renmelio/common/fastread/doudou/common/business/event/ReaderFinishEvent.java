package com.renmelio.common.fastread.doudou.common.business.event;

/**
 * 阅读页关闭
 */
public class ReaderFinishEvent {
}
