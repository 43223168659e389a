/*
 * Carries a ShareBean together with a share business type string.
 */
package com.renmelio.common.fastread.doudou.common.business.event;

import com.renmelio.common.fastread.doudou.common.share.ShareBean;

public class ShareEvent {


    public ShareBean bean;

    public String share_business_type;
}
