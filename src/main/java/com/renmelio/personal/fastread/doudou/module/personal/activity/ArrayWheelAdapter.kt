package com.renmelio.personal.fastread.doudou.module.personal.activity

import com.contrarywind.adapter.WheelAdapter

/**
 * The items of a list, in order, as the rows of a WheelView.
 */
class ArrayWheelAdapter<T>(private val items: List<T>) : WheelAdapter<T> {

    override fun getItemsCount(): Int = items.size

    override fun getItem(index: Int): T = items[index]
}
