package com.renmelio.common.fastread.doudou.common.business.ad

import java.util.Timer

/**
 * A splash screen's ad listener: besides the load result it shows or hides its own skip view and
 * placeholder, counts down and follows a click out of the app.
 */
interface SplashAdListener : BaseAdListener {

    fun onSplashHolder(isShow: Boolean)

    fun onADTick(millisUntilFinished: Long)

    /**
     * The count-down timer of a splash that closes itself, for the receiver to cancel.
     */
    fun onFastADClosed(timer: Timer)

    fun onJump(isShow: Boolean)

    fun isShowSkipView(isShow: Boolean)
}
