package com.renmelio.personal.fastread.doudou.module.personal.activity

/**
 * Shared extra keys. Writers and readers must use these exact strings.
 */
const val KEY_TYPE = "charge_type"
const val KEY_BOOK_ID = "key_book_id"
