/*
 * Keys shared by the intent and fragment arguments for book id and source.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.activity

const val EXTRA_BOOK_ID = "book_id"
const val EXTRA_BOOK_SOURCE = "book_source"
