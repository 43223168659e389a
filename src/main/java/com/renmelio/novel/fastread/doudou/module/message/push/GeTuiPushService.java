/*
 * Subclass of the push SDK's PushService with no overrides, so all behaviour is inherited.
 */
package com.renmelio.novel.fastread.doudou.module.message.push;

import com.igexin.sdk.PushService;

public class GeTuiPushService extends PushService {

}
