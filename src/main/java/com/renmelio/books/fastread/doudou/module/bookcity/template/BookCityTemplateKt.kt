/*
 * Values of the join_bookcase flag: "0" is not collected and "1" is collected.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.template

/**
 * 0 未收藏
 * 1 已收藏
 */
const val NO_COLLECT = "0"
const val YES_COLLECT = "1"
