package com.renmelio.books.fastread.doudou.module.bookcity.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * The book-city list: a RecyclerView that lays its rows out vertically by itself, so the
 * channels only hand it an adapter.
 */
class MyRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RecyclerView(context, attrs, defStyle) {

    init {
        layoutManager = LinearLayoutManager(context)
    }
}
