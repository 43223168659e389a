/*
 * Shows titles as single-line rows, where each row's root view is the TextView itself. A tap
 * passes the row's position to the listener set through setOnItemClickListener. The data list is
 * public and callers fill it directly, so they must notify the adapter after changing it.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.renmelio.books.fastread.doudou.R

/**
 * 置顶推荐: one line per title; a tap reports the row's position.
 */
class HomeToppingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val data = ArrayList<String?>()
    private var listener: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The inflated layout's root must be a TextView, because binding casts itemView to one.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_topping, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = data[position] ?: ""
        // Taps before any listener is set are ignored.
        holder.itemView.setOnClickListener { listener?.invoke(position) }
    }

    override fun getItemCount() = data.size
}
