/*
 * Drawer panel fragment with three click targets. One opens the reader for a fixed book id, the
 * drawer root asks the host to toggle the drawer, and one routes to the personal center. The host
 * is reached through Callback, which is taken lazily from the fragment's context.
 */
package com.renmelio.books.fastread.doudou.module.bookcity.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.renmelio.books.fastread.doudou.R
import com.renmelio.common.fastread.doudou.common.business.commonbean.ReaderInputParams
import com.renmelio.common.fastread.doudou.common.business.utils.ReaderJumpConfig
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.view.StatusBarLayout

class BookCityDrawerFragment : Fragment() {

    /**
     * Stays null until first read. The getter then adopts the context if it implements Callback
     * and keeps it, so a value assigned directly takes precedence over the context.
     */
    var callback = null as Callback?
        get() {
            if (field == null && context is Callback)
              field =  context as Callback
            return field
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
                R.layout.fragment_book_city_drawer,
                container,
                false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // By the time onViewCreated runs, the fragment's view is already the one returned by
        // onCreateView, so the !! holds here.
        this.view!!
                .findViewById<Button>(R.id.enter_book_reader)
                .setOnClickListener {
                    ReaderJumpConfig.startReaderActivity(context, ReaderInputParams().apply {
                        book_id = "2022083"
                    })
                }
        this.view!!.findViewById<StatusBarLayout>(R.id.drawer_root)
                .setOnClickListener {
                    // If no callback was set and the host does not implement Callback, the click
                    // does nothing.
                    callback?.toggleDrawerMenu()
                }
        this.view!!.findViewById<Button>(R.id.personal).setOnClickListener {
            ARouterUtils.toActivity("/personal/center")
        }
    }

    interface Callback {
        fun toggleDrawerMenu()
    }
}
