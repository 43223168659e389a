package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of boxes an SMS code is typed into; its Listener hears the whole code.
 */
public class VerificationCodeInput extends LinearLayout {

    public VerificationCodeInput(Context context) {
        super(context);
    }

    public VerificationCodeInput(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Listener {
        void onComplete(String content);
    }
}
