/*
 * Settings screen that wires five rows to click handling and routes each tap to another page, a
 * system service or a cache-clearing dialog. On creation it shows the red point from the stored
 * new-app flag, sets the auto-buy switch from its stored value, and measures cache size on the IO
 * thread before writing it to the label on the main thread. The EventBus registration made in
 * onCreate is what lets the two subscriber methods run, and onDestroy undoes it. A RedPointEvent
 * refreshes the red point, and a LoginEvent closes the screen.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.renmelio.common.fastread.doudou.app.MainApplication
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.business.event.LoginEvent
import com.renmelio.common.fastread.doudou.common.business.event.RedPointEvent
import com.renmelio.common.fastread.doudou.common.business.manager.CacheManager
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVUserManager
import com.renmelio.common.fastread.doudou.common.business.routerservice.IHomeService
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils
import com.renmelio.common.fastread.doudou.common.util.FileUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.common.fastread.doudou.common.view.CustomDialog
import com.renmelio.common.fastread.doudou.common.view.SwitchView
import com.renmelio.personal.fastread.doudou.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File

/**
 * This path lets ARouter open the screen, and actionStart below starts it directly.
 */
@Route(path = "/personal/settings")
class SettingsActivity : SlideUpFragmentContainerActivity(), View.OnClickListener {
    /**
     * The switch is set from the stored value before the listener is attached, so that first
     * setChecked cannot trigger a write back. The listener then saves the view's isChecked, or
     * false when the view is not found, rather than its isSelected argument.
     */
    private fun initSwitch() {
        findViewById<SwitchView>(R.id.svAutoBuy)?.setChecked(Utils.getAutoBuy())
        findViewById<SwitchView>(R.id.svAutoBuy)?.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchView, isSelected: Boolean) {
                Utils.setAutoBuy(findViewById<SwitchView>(R.id.svAutoBuy)?.isChecked()?:false)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call. The five rows are looked up without
        // null checks, so a missing id throws here.
        setContentView(R.layout.layout_local_settings)
        setTitle(getString(R.string.settings))
        findViewById<RelativeLayout>(R.id.account_management).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.clear_cache).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.version_update_control).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.pushing_setting).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.about_us).setOnClickListener(this)
        // This returns at once, and the label is filled in later.
        showCacheSize()
        val redPoint = MMKVDefaultManager.getInstance().hasNewApp()
        findViewById<ImageView>(R.id.settings_red_point).visibility = if (redPoint) View.VISIBLE else View.GONE
        initSwitch()
        // Registration pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // Records statistics for two positions by resource id.
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.YM_POSITION15)
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION18);
    }


    /**
     * MAIN delivery lets the handler touch views. It rereads the stored flag instead of taking a
     * value from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleRedPointEvent(event: RedPointEvent) {
        if (MMKVDefaultManager.getInstance().hasNewApp()) {
            DisplayUtils.visible(findViewById<ImageView>(R.id.settings_red_point))
        } else {
            DisplayUtils.invisible(findViewById<ImageView>(R.id.settings_red_point))
        }
    }

    override fun onClick(v: View?) {
        // A null view is ignored.
        v ?: return
        when (v.id) {
            R.id.account_management -> {
                AdPresenter.pvuvStaticsByStringLoginStatus(getString(R.string.YM_POSITION16))
                // Logged-in users go to their info page, and everyone else goes to the login flow.
                if (MMKVUserManager.getInstance().isUserLogin()) {
                    ARouterUtils.toActivity("/personal/user_info")
                } else {
                    ARouterUtils.toActivity("/personal/personal_login_flash")
                }
            }
            R.id.clear_cache -> {
                clearCache(this)
            }
            R.id.version_update_control -> {
                // If navigation returns null, the manual version check is skipped.
                ARouter.getInstance().navigation(IHomeService::class.java)?.checkVersionManual(activity)

            }
            R.id.about_us -> {
                ARouterUtils.toActivity("/personal/about_us")
            }
            R.id.pushing_setting -> {
                ARouterUtils.toActivity("/message/push_setting")
            }
        }
    }


    /**
     * Nothing is deleted unless the user confirms. Cancel only closes the dialog.
     */
    private fun clearCache(context: Context) {
        CustomDialog.show(this, "提示", "确定清除缓存吗?", object : CustomDialog.Callback {
            override fun onSure(dialog: Dialog?) {
                GlideImageLoader.clearDiskCache(context)
                FileUtils.deleteFolderFile(CacheManager.getInstance().getPathDataTxt(), true)
                // The label shows a formatted zero instead of measuring the folders again.
                val str = FileUtils.getFormatSize(0.toDouble())
                findViewById<TextView>(R.id.cache_size).text = str
                dialog?.dismiss()
            }

            override fun onCancel(dialog: Dialog?) {
                dialog?.dismiss()
            }
        }, false)
    }

    /**
     * Adds the image-cache folder and the text-data folder. For example, 3000 and 1000 bytes pass
     * 4000.0 to getFormatSize.
     */
    private fun showCacheSize() {
        // Sizes are computed on the IO thread, the text is set on the main thread
        Schedulers.io().scheduleDirect {
            val imgCachSize = FileUtils.getFolderSize(File(FileUtils.getCacheDir(MainApplication.getAppContext()), "imgcache"))
            val dataCaceSize = FileUtils.getFolderSize(File(CacheManager.getInstance().getPathDataTxt()))
            val cacheSize = FileUtils.getFormatSize((imgCachSize + dataCaceSize).toDouble())
            AndroidSchedulers.mainThread().scheduleDirect {
                // Guards against the label being absent when the posted task runs.
                if (findViewById<TextView>(R.id.cache_size) != null) {
                    findViewById<TextView>(R.id.cache_size).text = cacheSize
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, EventBus would keep a reference to the finished activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any login event closes the screen, whatever its contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun handleLoginEvent(event: LoginEvent) {
        this.finish()
    }

    companion object {

        /**
         * Starts the screen with an explicit Intent that carries no extras.
         */
        fun actionStart(activity: Activity) {
            val intent = Intent(activity, SettingsActivity::class.java)
            activity.startActivity(intent)
        }
    }


}
