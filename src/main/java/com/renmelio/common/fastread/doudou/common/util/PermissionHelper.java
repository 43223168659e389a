/*
 * The activity must forward its onRequestPermissionsResult and onActivityResult calls to this
 * helper. Each result moves the chain on by calling applyPermissions again, which restarts from
 * the first missing model, so the array order decides the asking order. A result is matched to its
 * model by requestCode; with duplicate codes the first such model is used.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for a list of runtime permissions one after the other. A refused permission is explained
 * in a dialog and asked again; one refused for good sends the user to the app's settings. The
 * listener hears of each granted permission and, once all are granted, of the end.
 */
public class PermissionHelper {

    /**
     * Request code of the app settings page; onActivityResult reacts to this code only.
     */
    private static final int REQUEST_SETTINGS = 1001;

    private final Activity mActivity;
    /**
     * Empty until setPermissionModels, so applyPermissions without models goes straight to
     * onAfterApplyAllPermission.
     */
    private PermissionModel[] mPermissionModels = new PermissionModel[0];
    private OnApplyPermissionListener mListener;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public void setPermissionModels(PermissionModel[] models) {
        mPermissionModels = models;
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
        mListener = listener;
    }

    /**
     * Asks for the first permission still missing; with none missing the listener's
     * onAfterApplyAllPermission runs at once.
     */
    public void applyPermissions() {
        for (PermissionModel model : mPermissionModels) {
            if (!isGranted(model.permission)) {
                // One permission per request, under the model's own code; returning here keeps a
                // single request open at a time.
                ActivityCompat.requestPermissions(mActivity, new String[]{model.permission}, model.requestCode);
                return;
            }
        }
        if (mListener != null) {
            mListener.onAfterApplyAllPermission();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with codes that match no model are ignored, so the activity can send all of its
        // results here.
        PermissionModel model = findModel(requestCode);
        if (model == null) {
            return;
        }
        // Only the first result is read, since each request carries one permission; an empty array
        // counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mListener != null) {
                // grantedCount checks every model again, so with three models of which two are
                // granted it reports 2, counting permissions granted before this helper ran.
                mListener.onApplyOnPermission(grantedCount());
            }
            applyPermissions();
            return;
        }
        // After a refusal, false means the system will not show the request again, so the positive
        // button opens the settings page instead of asking.
        boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, model.permission);
        // Not cancelable, so the user must pick a button; the negative one finishes the activity.
        new AlertDialog.Builder(mActivity)
                .setTitle(model.name)
                .setMessage(model.explain)
                .setCancelable(false)
                .setPositiveButton(canAskAgain ? "重新授权" : "去设置", (dialog, which) -> {
                    if (canAskAgain) {
                        applyPermissions();
                    } else {
                        openSettings();
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> mActivity.finish())
                .show();
    }

    /**
     * Back from the settings page, the missing permissions are checked again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTINGS) {
            // The result code is ignored; the permissions are checked again and any still missing
            // is asked for once more.
            applyPermissions();
        }
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mActivity.getPackageName(), null));
        mActivity.startActivityForResult(intent, REQUEST_SETTINGS);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private int grantedCount() {
        int count = 0;
        for (PermissionModel model : mPermissionModels) {
            if (isGranted(model.permission)) {
                count++;
            }
        }
        return count;
    }

    private PermissionModel findModel(int requestCode) {
        for (PermissionModel model : mPermissionModels) {
            // The first model with this code wins.
            if (model.requestCode == requestCode) {
                return model;
            }
        }
        return null;
    }

    public static class PermissionModel {
        public String name;
        public String permission;
        public String explain;
        public int requestCode;

        public PermissionModel(String name, String permission, String explain, int requestCode) {
            this.name = name;
            this.permission = permission;
            this.explain = explain;
            this.requestCode = requestCode;
        }
    }

    public interface OnApplyPermissionListener {
        void onAfterApplyAllPermission();

        /**
         * @param count how many of the permissions are granted now
         */
        void onApplyOnPermission(int count);
    }
}
