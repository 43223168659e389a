/*
 * Binds each FeedbackBean to an item_my_feedback row through BaseQuickAdapter, which calls convert
 * for each position it shows.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.content.Context
import android.view.View
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.FeedbackBean

/**
 * One row per feedback the user sent: its text and time, and the reply when there is one.
 */
class MyFeedbackAdapter(context: Context, data: List<FeedbackBean>) : BaseQuickAdapter<FeedbackBean>(context, data) {

    override fun attachLayoutRes(): Int {
        return R.layout.item_my_feedback
    }

    override fun convert(holder: BaseViewHolder, item: FeedbackBean, position: Int) {
        holder.setText(R.id.feedback_content, item.content)
        holder.setText(R.id.feedback_time, item.createtime)
        val reply = item.suggest_reply?.reply_content
        // A null or empty reply clears the text and removes the reply view from the layout;
        // otherwise the reply is shown after the prefix "回复：".
        holder.setText(R.id.feedback_reply, if (reply.isNullOrEmpty()) "" else "回复：$reply")
        holder.getView<View>(R.id.feedback_reply).visibility = if (reply.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
