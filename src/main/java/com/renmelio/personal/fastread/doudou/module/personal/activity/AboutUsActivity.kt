package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.common.fastread.doudou.common.business.ad.presenter.AdPresenter
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.personal.fastread.doudou.R

@Route(path = "/personal/about_us")
class AboutUsActivity : SlideUpFragmentContainerActivity(){
    /**
     * The lint warning is suppressed because the labels are built by joining strings instead of
     * using formatted resources.
     */
    @SuppressLint("SetTextI18n")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below; otherwise they find no views
        // and setting text fails.
        setContentView(R.layout.activity_about_our)
        setTitle("关于我们")
        val versionName = Utils.getVersionName(this)
        val version = findViewById<TextView>(R.id.version)
        version.text = "当前版本V$versionName"
        val companyAbout = findViewById<TextView>(R.id.company_about)
        companyAbout.text = "Copyright©2019" + getString(R.string.company_about)
        val userAgreement = findViewById<TextView>(R.id.user_agreement)
        userAgreement.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val pbBundle = LinkedHashMap<String , String>()
                pbBundle["url"] = "https://h5.example/app/message/yonghuxieyi/?app_id=" + resources.getString(R.string.app_id)
                pbBundle["title"] = "用户协议"
                ARouterUtils.toActivity("/common/h5", pbBundle)
            }
        })
        val privacyPolicy = findViewById<TextView>(R.id.privacy_policy)
        privacyPolicy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val pbBundle = LinkedHashMap<String,String>()
                pbBundle["url"] = "https://h5.example/app/message/yinsiquanzhengce/?app_id=" + resources.getString(R.string.app_id)
                pbBundle["title"] = "隐私政策"
                ARouterUtils.toActivity("/common/h5", pbBundle)
            }
        })
        AdPresenter.pvuvStaticsByStringLoginStatus(R.string.GYM_POSITION19)

    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onPause() {
        super.onPause()
    }
}
