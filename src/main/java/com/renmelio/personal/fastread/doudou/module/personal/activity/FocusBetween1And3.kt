/*
 * Text-changed callback that moves focus backward or forward based only on whether the new text is
 * empty.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.text.TextUtils
import android.widget.EditText

internal class FocusBetween1And3(private val input1: EditText, private val input3: EditText) : (CharSequence?, Int, Int, Int) -> Unit {
    override fun invoke(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Null or empty text, such as after deleting the only character, sends focus back to
        // input1.
        if (TextUtils.isEmpty(s)) {
            input1.requestFocus()
        } else {
            input3.requestFocus()
        }
    }
}
