package com.renmelio.books.fastread.doudou.module.bookcity.template

/**
 * Ad flags are strings, so compare against "1" and "0", not integers.
 */
const val YES_SHOW_AD = "1"
const val NO_SHOW_AD = "0"
