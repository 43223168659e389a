/*
 * Registers the user id as the JPush alias and the channel id as the only tag, skipping either one
 * when it is empty.
 */
package com.renmelio.common.fastread.doudou.common.business.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送: 以用户 id 为别名, 渠道号为标签, 便于按用户或渠道推送
 */
public class PushUtils {
    /**
     * Distinct sequence numbers let JPush's result callbacks tell the alias reply from the tags
     * reply.
     */
    private static final int SEQUENCE_ALIAS = 1;
    private static final int SEQUENCE_TAGS = 2;

    public static void setAliasTags(Context context) {
        String userId = UserUtils.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            JPushInterface.setAlias(context, SEQUENCE_ALIAS, userId);
        }
        String channelId = UserUtils.getChannelId();
        if (!TextUtils.isEmpty(channelId)) {
            JPushInterface.setTags(context, SEQUENCE_TAGS, Collections.singleton(channelId));
        }
    }
}
