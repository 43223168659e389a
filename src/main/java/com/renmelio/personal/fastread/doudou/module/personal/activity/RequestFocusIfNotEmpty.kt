/*
 * Text-changed callback that focuses input2 once the new text is non-empty, and leaves focus
 * unchanged when the text is null or empty.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.text.TextUtils
import android.widget.EditText

internal class RequestFocusIfNotEmpty(private val input2: EditText): (CharSequence?, Int, Int, Int) -> Unit {
    override fun invoke(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (!TextUtils.isEmpty(s)) {
            input2.requestFocus()
        }
    }
}
