package com.renmelio.novel.fastread.doudou.module.message.push

import android.annotation.SuppressLint
import android.content.Context
import android.widget.CompoundButton
import com.dl7.recycler.adapter.BaseQuickAdapter
import com.dl7.recycler.adapter.BaseViewHolder
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.novel.fastread.doudou.R
import com.renmelio.novel.fastread.doudou.module.message.bean.PushResultBean
import com.renmelio.novel.fastread.doudou.module.message.bean.PushSettingBean
import com.renmelio.novel.fastread.doudou.module.message.service.PushConfigApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * One row per push setting: title, description and a switch (status 1 on, 0 off). Turning the
 * switch sends the new status to the backend; the row keeps it once the backend has, and turns back
 * on an error.
 */
class PushSettingAdapter(context: Context?, data: List<PushSettingBean>?) : BaseQuickAdapter<PushSettingBean>(context, data) {

    override fun attachLayoutRes(): Int {
        return R.layout.item_push_setting
    }

    override fun convert(holder: BaseViewHolder, item: PushSettingBean, position: Int) {
        holder.setText(R.id.push_title, item.title)
        holder.setText(R.id.push_desc, item.desc)
        val switch = holder.getView<CompoundButton>(R.id.push_switch)
        // A recycled row must not report the status it is given here as a change.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = item.status == 1
        switch.setOnCheckedChangeListener { _, isChecked -> editPushConfig(item, if (isChecked) 1 else 0) }
    }

    @SuppressLint("CheckResult")
    private fun editPushConfig(item: PushSettingBean, status: Int) {
        RetrofitHelper.getInstance().createService(PushConfigApi::class.java)
                .editPushConfig(item.id, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<PushResultBean>() {
                    override fun onResponse(result: BaseResult<PushResultBean>, pushResultBean: PushResultBean?, disposable: Disposable?) {
                        item.status = status
                    }

                    override fun onError(code: Int, errDesc: String?) {
                        super.onError(code, errDesc)
                        ToastUtil.showMessage(errDesc)
                        notifyDataSetChanged()
                    }
                })
    }
}
