/*
 * View contract for the message list: content arrives as a MessageBean list, and loadComplete()
 * signals that no earlier page remains.
 */
package com.renmelio.novel.fastread.doudou.module.message.presenter;

import com.renmelio.common.fastread.doudou.base.basemvp.IGenrialMvpView;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;

import java.util.List;

public interface MessageView extends IGenrialMvpView<List<MessageBean>> {

    void loadComplete();
}
