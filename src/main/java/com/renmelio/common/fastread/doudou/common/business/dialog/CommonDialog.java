/*
 * Builds a confirm dialog from the dialog_common layout, with a content text, an optional hint,
 * and sure, cancel and close buttons. Setters return the dialog for chaining, and the static show
 * methods build, fill and display it in one call. Sure and cancel clicks go to a
 * CustomDialog.Callback when one is set, and the callback then decides whether to close. Without a
 * callback, the dialog dismisses itself.
 */
package com.renmelio.common.fastread.doudou.common.business.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;
import com.renmelio.common.fastread.doudou.common.util.DisplayUtils;
import com.renmelio.common.fastread.doudou.common.view.CustomDialog;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView mContent;
    private TextView mHint;
    private TextView mSure;
    private TextView mCancel;
    private CustomDialog.Callback mCallback;
    private Activity mActivity;

    /**
     * The cast throws ClassCastException unless context is an Activity. Only this constructor
     * keeps the Activity, so dialogs made with the other constructors dismiss without checking it.
     */
    public CommonDialog(@NonNull Context context) {
        super(context, R.style.dialog_style);
        mActivity = (Activity) context;
        init();
    }

    public CommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected CommonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    public CommonDialog setContent(CharSequence content) {
        mContent.setText(content);
        return this;
    }

    public CommonDialog setHint(CharSequence hint) {
        mHint.setText(hint);
        DisplayUtils.visible(mHint);
        return this;
    }

    public CommonDialog setSureText(String text) {
        mSure.setText(text);
        return this;

    }

    public CommonDialog setCancelText(String text) {
        mCancel.setText(text);
        // Null or empty text hides the cancel button, and a later non-empty call does not show it
        // again.
        if (TextUtils.isEmpty(text)) {
            mCancel.setVisibility(View.GONE);
        }
        return this;
    }
    public CommonDialog goneCancel() {
        mCancel.setVisibility(View.GONE);
        return this;
    }
    public CommonDialog setCallback(CustomDialog.Callback callback) {
        mCallback = callback;
        return this;
    }

    private void init() {
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.dialog_common);
        mContent = findViewById(R.id.dialog_content);
        mHint = findViewById(R.id.hint);
        mSure = findViewById(R.id.dialog_sure);
        mCancel = findViewById(R.id.dialog_cancel);
        mSure.setOnClickListener(this);

        mCancel.setOnClickListener(this);
        // The close button skips the callback and closes the dialog directly.
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
        // The back key and outside touches do not close the dialog, so it closes only through its
        // buttons or a dismiss() call.
        setCancelable(false);
    }

    public static CommonDialog show(Activity activity, CharSequence content, CustomDialog.Callback callback) {
        // Returns null instead of showing when the activity is null or finishing, so callers must
        // check the result.
        if (activity != null && !activity.isFinishing()) {
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setContent(content).setCallback(callback);
            dialog.show();
            return dialog;
        }
        return null;
    }

    public static CommonDialog show(Activity activity, CharSequence content, String sure, String cancel, CustomDialog.Callback callback) {
        if (activity != null && !activity.isFinishing()) {
            CommonDialog dialog = new CommonDialog(activity);
            dialog.setContent(content).setCallback(callback);
            dialog.setSureText(sure);
            dialog.setCancelText(cancel);
            dialog.show();
            return dialog;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_sure) {
            // With a callback set, the dialog stays open unless the callback dismisses it.
            if (mCallback != null) {
                mCallback.onSure(this);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.dialog_cancel) {
            if (mCallback != null) {
                mCallback.onCancel(this);
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
        // Only skip dismissing when the owning activity is known to be finishing
        if (mActivity == null || !mActivity.isFinishing()) {
            super.dismiss();
        }
    }
}
