/*
 * Verification-code listener that writes the completed code into a shared Ref.ObjectRef so the
 * caller can read it later.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import kotlin.jvm.internal.Ref

import com.renmelio.common.fastread.doudou.common.view.VerificationCodeInput

internal class ValidateCodeListener(private val code: Ref.ObjectRef<String>)
    : VerificationCodeInput.Listener {
    override fun onComplete(content: String?) {
        // Null content is stored as an empty string.
        code.element = content?:""
    }
}
