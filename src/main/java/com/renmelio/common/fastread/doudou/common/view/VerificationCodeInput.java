/*
 * Each EditText child gets a text watcher when it is added. After any change in any box,
 * checkComplete walks the children in order and joins the text of the EditText children. It gives
 * up at the first empty box, and when none is empty it passes the joined code to the listener.
 * Children that are not EditTexts are skipped both when watching and when joining.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The row of boxes an SMS code is typed into (its EditText children, one character each); its
 * Listener hears the whole code once every box holds a character.
 */
public class VerificationCodeInput extends LinearLayout {

    private Listener listener;

    public VerificationCodeInput(Context context) {
        super(context);
    }

    public VerificationCodeInput(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // onViewAdded runs for children inflated from XML and for those added later, so every box
        // is watched.
        if (child instanceof EditText) {
            ((EditText) child).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This runs on every edit, so the listener can hear the code more than once,
                    // for example when a filled box is retyped while all boxes stay filled.
                    checkComplete();
                }
            });
        }
    }

    private void checkComplete() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                // One empty box ends the check with no call to the listener.
                if (((EditText) child).length() == 0) {
                    return;
                }
                // Each box's whole text is appended, so the code's length is the sum of the boxes'
                // lengths.
                code.append(((EditText) child).getText());
            }
        }
        if (listener != null) {
            listener.onComplete(code.toString());
        }
    }

    public interface Listener {
        void onComplete(String content);
    }
}
