package com.renmelio.common.fastread.doudou.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renmelio.common.fastread.doudou.R;

/**
 * A title, a message and two buttons: cancel on the left, sure on the right, and a close mark
 * that only dismisses. Both buttons go to the Callback, which decides whether to dismiss.
 */
public class CustomDialog extends Dialog {

    private Callback mCallback;

    public CustomDialog(@NonNull Context context) {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_custom);
        findViewById(R.id.sure).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onSure(this);
            } else {
                dismiss();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onCancel(this);
            } else {
                dismiss();
            }
        });
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
    }

    public static CustomDialog show(Activity activity, String title, String content, Callback callback, boolean cancelable) {
        return show(activity, title, content, callback, cancelable, null, null);
    }

    /**
     * Shows the dialog; cancelable lets Back and an outside tap close it. A null or empty button
     * text keeps the layout's text. Returns null for a missing or finishing activity.
     */
    public static CustomDialog show(Activity activity, String title, String content, Callback callback, boolean cancelable,
                                    String cancelText, String sureText) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.mCallback = callback;
        ((TextView) dialog.findViewById(R.id.custom_dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.custom_dialog_content)).setText(content);
        if (!TextUtils.isEmpty(cancelText)) {
            ((TextView) dialog.findViewById(R.id.cancel)).setText(cancelText);
        }
        if (!TextUtils.isEmpty(sureText)) {
            ((TextView) dialog.findViewById(R.id.sure)).setText(sureText);
        }
        dialog.findViewById(R.id.custom_dialog_title).setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public interface Callback {
        void onSure(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}
