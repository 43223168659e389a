/*
 * Text-changed callback that focuses input3 only when the new text is null or empty, and otherwise
 * leaves focus unchanged.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.text.TextUtils
import android.widget.EditText

internal class RequestFocusIfEmpty(private val input3: EditText): (CharSequence?, Int, Int, Int) -> Unit {
    override fun invoke(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (TextUtils.isEmpty(s)) {
            input3.requestFocus()
        }
    }
}
