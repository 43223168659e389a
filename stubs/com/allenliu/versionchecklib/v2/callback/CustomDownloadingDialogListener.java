// Stand-in for AllenVersionChecker (com.allenliu.versionchecklib.v2): builds the dialog shown while
// the APK downloads and updates it with the progress (0-100). Its view
// @id/versionchecklib_loading_dialog_cancel stops the download; when the download is complete its
// view @id/versionchecklib_loading_dialog_commit (if any) is handed to onComplete and installs the
// APK when clicked.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomDownloadingDialogListener {
    Dialog getCustomDownloadingDialog(Context context, int progress, UIData versionBundle);

    void updateUI(Dialog dialog, int progress, UIData versionBundle);

    void onComplete(View view);
}
