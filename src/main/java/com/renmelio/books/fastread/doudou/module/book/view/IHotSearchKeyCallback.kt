/*
 * Callback interface that receives one recommended search keyword string per call.
 */
package com.renmelio.books.fastread.doudou.module.book.view

interface IHotSearchKeyCallback{

    /**
     * 展示推荐搜索的关键词
     * */
    fun onHotSearchKey(key:String)
}
