package com.renmelio.common.fastread.doudou.common.business.ad;

/**
 * Reply of the BXM ad-material request (ADsService.getBxmAd); nothing reads its fields yet.
 */
public class BxmAdBean {
}
