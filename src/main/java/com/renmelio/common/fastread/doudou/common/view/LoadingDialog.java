/*
 * Shows a modal loading dialog with an optional message. The show and dismiss calls act only while
 * the owning Activity is still running.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;

public class LoadingDialog extends Dialog {

    Context mContext;
    CharSequence mMsg;
    TextView mMsgTv;

    public LoadingDialog(@NonNull Context context, CharSequence msg) {
        super(context, R.style.loading_dialog);
        this.mContext = context;
        this.mMsg = msg;
        init();
    }

    private void init() {
        setContentView(R.layout.loading_layout);
        mMsgTv = findViewById(R.id.loading_txt);
        mMsgTv.setText(mMsg);

        // A null or empty message hides the text view instead of leaving it blank.
        if (TextUtils.isEmpty(mMsg)) {
            DisplayUtils.gone(mMsgTv);
        }
    }

    @Override
    public void show() {
        // A context that is not an Activity never shows the dialog, and neither does an Activity
        // that is finishing.
        if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        try {
            // Dismissal is skipped when the Activity is finishing or the dialog is not showing.
            // Any exception from the call is caught and only printed.
            if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing() && isShowing()) {
                super.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
