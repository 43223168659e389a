/*
 * Fills the shared record row layout with UserBean fields, reusing its title, time and amount
 * slots for nickname, registration time and user id.
 */
package com.renmelio.personal.fastread.doudou.module.personal.adapter

import android.content.Context
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserBean

/**
 * One row per apprentice of the user: nickname, id and when they joined.
 */
class MyPrenticesAdapter(context: Context, data: List<UserBean>) : BaseQuickAdapter<UserBean>(context, data) {

    override fun attachLayoutRes(): Int {
        return R.layout.item_account_record
    }

    override fun convert(holder: BaseViewHolder, item: UserBean, position: Int) {
        holder.setText(R.id.record_title, item.nickname)
        holder.setText(R.id.record_time, item.reg_time)
        // The amount slot shows the id after an "ID:" prefix, for example "ID:1024".
        holder.setText(R.id.record_amount, "ID:" + item.user_id)
    }
}
