package com.renmelio.personal.fastread.doudou.module.personal.fragment

//绑定提现账号
val BIND_TYPE_WECHAT = "BIND_TYPE_WECHAT"
/**
 * Each value equals its own name, so the two types compare unequal.
 */
val BIND_TYPE_ZHIFUBAO = "BIND_TYPE_ZHIFUBAO"
