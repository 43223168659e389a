package com.renmelio.common.fastread.doudou.common.business.ad.retrofit;

import com.renmelio.common.fastread.doudou.common.net.bean.BaseRequestParams;

/**
 * Query of the BXM ad-material request (ADsService.getBxmAd): the common request parameters.
 */
public class BxmAdRequestParams extends BaseRequestParams {
}
