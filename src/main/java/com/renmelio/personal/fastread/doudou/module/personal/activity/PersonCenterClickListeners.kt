/*
 * Each listener maps a tap on one personal-centre entry to an ARouter route, a home-page tab index
 * or the day/night switch. Only the sign-in and withdrawal listeners go through
 * toActivityAfterLogin; the rest route directly whatever the login state.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.content.Context
import android.view.View
import com.renmelio.common.fastread.doudou.app.constants.ARouterConfig
import com.renmelio.common.fastread.doudou.common.business.manager.MMKVDefaultManager
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.isUserLogin

/**
 * The entries of the personal centre. Each opens its target; one that needs a user sends a guest
 * to login first.
 */
private fun toActivityAfterLogin(path: String) {
    // The login state is read at tap time, so a listener created while the user was a guest works
    // normally once they have logged in; a guest goes to the login page instead of the requested
    // target.
    ARouterUtils.toActivity(if (isUserLogin) path else "/personal/personal_login_flash")
}

class SignClickListener(val context: Context) : View.OnClickListener {
    override fun onClick(v: View) = toActivityAfterLogin("/sign_in/page")
}

class CashWithdrawalClickListener : View.OnClickListener {
    override fun onClick(v: View) = toActivityAfterLogin(ARouterConfig.PERSONAL_ENCASHMENT)
}

class MonthlyMembershipClickListener : View.OnClickListener {
    override fun onClick(v: View) = ARouterUtils.toActivity("/personal/fragment_monthly_membership")
}

class MakeMoneyTaskClickListener : View.OnClickListener {
    /**
     * tab_index is passed as the string "1"; the shelf entry below uses "2" on the same home
     * route.
     */
    override fun onClick(v: View) = ARouterUtils.toActivity("/home/page", "tab_index", "1")
}

class NightModeClickListener : View.OnClickListener {
    /**
     * Toggles the stored day/night mode in one call on the MMKV manager.
     */
    override fun onClick(v: View) = MMKVDefaultManager.getInstance().switchDayNightMode()
}

/** Help is the Q&A page of app/question/lists (the make-money strategy page); /personal/faq names no screen. */
class HelpInfoClickListener : View.OnClickListener {
    override fun onClick(v: View) = ARouterUtils.toActivity(ARouterConfig.MAKE_MONEY_STRATEGY)
}

class FeedbackClickListener : View.OnClickListener {
    override fun onClick(v: View) = ARouterUtils.toActivity("/personal/feed_back")
}

class OnlineServiceClickListener : View.OnClickListener {
    override fun onClick(v: View) = ARouterUtils.toActivity("/personal/online_service")
}

class SettingClickListener : View.OnClickListener {
    override fun onClick(v: View) = ARouterUtils.toActivity("/personal/settings")
}

class MyShelfClickListener : View.OnClickListener {
    override fun onClick(v: View) = ARouterUtils.toActivity("/home/page", "tab_index", "2")
}
