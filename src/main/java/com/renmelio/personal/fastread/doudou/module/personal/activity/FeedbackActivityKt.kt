/*
 * Passes a TextWatcher straight to EditText.addTextChangedListener through a differently named
 * extension.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.text.TextWatcher
import android.widget.EditText

internal fun EditText.addTextChangeListener(textChangeListener: TextWatcher) {
    addTextChangedListener(textChangeListener)
}
