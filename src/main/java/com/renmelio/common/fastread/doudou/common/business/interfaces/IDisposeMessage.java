/*
 * A single-method callback; implementers receive each MessageBean as it is delivered.
 */
package com.renmelio.common.fastread.doudou.common.business.interfaces;

import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;

/**
 * 页面注册到消息中心后, 收到新消息时回调
 */
public interface IDisposeMessage {
    void diposeMessage(MessageBean messageBean);
}
