/*
 * Text-changed callback that moves focus backward or forward based only on whether the new text is
 * empty.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.text.TextUtils
import android.widget.EditText

internal class FocusBetween2And4(private val input2: EditText, private val input4: EditText) : (CharSequence?, Int, Int, Int) -> Unit {
    override fun invoke(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Null or empty text sends focus back to input2, and any other text advances it to input4.
        if (TextUtils.isEmpty(s)) {
            input2.requestFocus()
        } else {
            input4.requestFocus()
        }
    }
}
