package com.renmelio.common.flashverify

import android.content.Context
import io.reactivex.Observable

/**
 * The app's wrapper of the carrier one-tap login ("闪验"): verify emits the carrier's token bean,
 * which the login screen sends to the backend. The carrier service is not part of this build, so
 * one-tap login is unavailable here: verify fails with a [FlashException] of [CODE_UNAVAILABLE],
 * and the login screen goes on to the phone login.
 */
object FlashVerifyHelper {

    /**
     * One-tap login is not available on this device (no carrier service).
     */
    const val CODE_UNAVAILABLE = 1

    @JvmStatic
    fun verify(context: Context): Observable<Any> {
        return Observable.error(FlashException(CODE_UNAVAILABLE, "一键登录不可用"))
    }
}
