package com.renmelio.personal.fastread.doudou.module.personal.activity

import com.renmelio.common.fastread.doudou.common.business.commonbean.SignInData
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import io.reactivex.disposables.Disposable

/**
 * Hands the week's sign-in data of app/signin/info to success; an error code, no data or a failed
 * request calls error.
 */
class ShowSignObserver(private val success: (signInData: SignInData) -> Unit,
                       private val error: () -> Unit) : BaseObserver<SignInData>() {

    override fun onResponse(baseResult: BaseResult<SignInData>?, data: SignInData?, disposable: Disposable?) {
        if (data != null) success(data) else error()
    }

    override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
        error()
    }
}
