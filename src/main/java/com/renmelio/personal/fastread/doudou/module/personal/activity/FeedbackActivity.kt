/*
 * Lets the user send written feedback or a book request to the server. The two toggle buttons,
 * feedback and find_book, are mutually exclusive, and whichever is selected decides the apply_book
 * field. Submit checks the text and the network, shows a blocking dialog, posts through
 * PersonCenterService and closes the screen on success. A key_word extra prefills the text and
 * picks book-request mode. EventBus registration spans onCreate to onDestroy so that RedPointEvent
 * can refresh the red dot on the right title.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.ImmersionBar
import com.renmelio.common.fastread.doudou.app.MainApplication
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.NetUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.LoadingDialog
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

import kotlinx.android.synthetic.main.activity_help_feedback.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/personal/feed_back")
class FeedbackActivity : SlideUpFragmentContainerActivity() {

    companion object {
        /**
         * Intent extra key; a non-blank value prefills the text and selects book-request mode.
         */
        const val KEY_WORD = "key_word"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_feedback)
        title = "意见反馈"
        ImmersionBar.with(this).keyboardEnable(false)
        setRightTitle("我的反馈")
        showOrHideReadPoint()
        // Feedback mode is the default; each click handler below selects one button and clears the
        // other, so one stays selected.
        feedback.isSelected = true
        feedback.setOnClickListener {
            feedback.isSelected = true
            find_book.isSelected = false
        }
        find_book.setOnClickListener {
            find_book.isSelected = true
            feedback.isSelected = false
        }
        setRightTitleClickListener {
            // Request code 1000 is never checked; onActivityResult closes this screen on any
            // RESULT_OK.
            ARouterUtils.toActivityForResult(this, "/personal/my_feed_back", 1000)
        }

        edit_info.addTextChangeListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            @SuppressLint("SetTextI18n")
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Shows the typed length against 500, e.g. 12 characters gives "12/500"; nothing
                // here stops input past 500.
                word_count.text = s.length.toString() + "/" + "500"
            }
        })

        submit.setOnClickListener {
            val content = edit_info.text.toString()
            // isEmpty only checks length, so whitespace-only text passes this check and is
            // submitted.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showMessage(this, "内容不能为空")
                return@setOnClickListener
            }
            if (!NetUtils.isNetworkAvailable(this)) {
                ToastUtil.showMessage(this, getString(R.string.standard_net_tip))
                return@setOnClickListener
            }
            val dialog = LoadingDialog(this, "正在提交中")
            // Not cancelable, so Back cannot dismiss it while the request runs; both callbacks
            // below dismiss it.
            dialog.setCancelable(false)
            dialog.show()
            RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
                .submitFeedback(mutableMapOf("content" to content, "phone_type" to Build.MODEL, "app_version" to Utils.getVersionCode(this).toString(), "apply_book" to (if (feedback.isSelected) "0" else "1")))
                .compose(asyncRequest())
                .subscribe({
                    ToastUtil.showMessage(this, "反馈提交成功!")
                    dialog.dismiss()
                    finish()
                }, {
                    dialog.dismiss()
                    ToastUtil.showMessage(this, "提交失败！")
                })
        }
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.YM_POSITION13)
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION16)

        // Must stay paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // Runs after the default feedback selection above, so a prefill can switch the mode to
        // book request.
        getParameters()
    }

    private fun getParameters() {
        val bundle =  intent?.getStringExtra(KEY_WORD)
        if (!bundle.isNullOrBlank()) {
            edit_info.setText(bundle)
            find_book.isSelected = true
            feedback.isSelected = false
            // Puts the cursor after the prefilled text; the isNullOrBlank check above rules out
            // null for the !!.
            edit_info.setSelection(bundle!!.length)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        Utils.hideSoftKeyboard(edit_info)
    }

    override fun onPause() {
        super.onPause()
        Utils.hideSoftKeyboard(edit_info)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * Delivered on the main thread because it updates the rightTitle view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRedPointEvent(shelfEvent: RedPointEvent) {
        showOrHideReadPoint()
    }

    private fun showOrHideReadPoint() {
        // The flag is stored per user, e.g. is_read_feedback_42; a missing flag reads as false,
        // which shows no dot.
        val isShowRedPoint = StorageUtils.getPreference(MainApplication.getAppContext(), "config", "is_read_feedback_" + UserUtils.getUserId(), false)
        val drawable =  if (isShowRedPoint) {
            resources.getDrawable(R.drawable.small_red_point)
        } else {
            null
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set first; a null
        // drawable clears the icon.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) //设置边界
        // On API 17 and above the relative call places the dot on the end side, which follows
        // right-to-left layouts.
        if (Build.VERSION.SDK_INT>=17) {
            rightTitle?.setCompoundDrawablesRelative(null, null, drawable, null)//画在右边
        }else {
            rightTitle?.setCompoundDrawables(null, null, drawable, null)//画在右边
        }
    }
}
