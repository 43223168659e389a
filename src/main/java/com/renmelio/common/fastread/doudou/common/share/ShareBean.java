/*
 * A plain data holder with public fields and no logic; any field is null when it was never set.
 */
package com.renmelio.common.fastread.doudou.common.share;

/**
 * 分享内容 (章节分享信息接口的返回, ShareEvent 携带)
 */
public class ShareBean {
    public String title;
    public String content;
    public String url;
    public String img_url;
}
