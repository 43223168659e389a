package com.renmelio.common.fastread.doudou.common.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A dialog of the given theme showing the given layout; callers look up its views themselves.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
