package com.renmelio.common.fastread.doudou.common.business.commonbean;

/**
 * 收藏了该书的用户 (BookInfo.collect_user)
 */
public class CollectUserBean {
}
