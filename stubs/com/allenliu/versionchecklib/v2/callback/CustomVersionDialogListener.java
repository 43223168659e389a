// Stand-in for AllenVersionChecker (com.allenliu.versionchecklib.v2): builds the dialog offering an
// update. Its view @id/versionchecklib_version_dialog_commit starts the download and
// @id/versionchecklib_version_dialog_cancel (or cancelling the dialog) declines.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
