package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.SlideUpFragmentContainerActivity
import com.renmelio.personal.fastread.doudou.module.personal.fragment.FeedbackListFragment

/**
 * "我的反馈", opened from the feedback screen's right title: hosts the list of the user's feedback.
 */
@Route(path = "/personal/my_feed_back")
class MyFeedbackActivity : SlideUpFragmentContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("我的反馈")
        showFragment(FeedbackListFragment(), "/personal/my_feed_back")
    }
}
