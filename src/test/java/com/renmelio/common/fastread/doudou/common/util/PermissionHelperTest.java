/*
 * Drives PermissionHelper through a single missing permission. READ_PHONE_STATE is granted before
 * the helper runs, so applyPermissions must request only WRITE_EXTERNAL_STORAGE, and the result
 * callback then completes the flow. The done array counts finish callbacks in slot 0 and keeps the
 * last count passed to onApplyOnPermission in slot 1.
 */
package com.renmelio.common.fastread.doudou.common.util;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The splash goes on only once every permission is granted; missing ones are asked one by one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    @Test
    public void asksForEachMissingPermissionThenFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionHelper helper = new PermissionHelper(activity);
        // The last argument of each model is its request code. The request checked below must
        // carry 19, the code of the only model not yet granted.
        helper.setPermissionModels(new PermissionHelper.PermissionModel[]{
                new PermissionHelper.PermissionModel("电话", Manifest.permission.READ_PHONE_STATE, "", 18),
                new PermissionHelper.PermissionModel("存储空间", Manifest.permission.WRITE_EXTERNAL_STORAGE, "", 19)});
        int[] done = {0, 0};
        helper.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
            @Override
            public void onAfterApplyAllPermission() {
                done[0]++;
            }

            @Override
            public void onApplyOnPermission(int count) {
                done[1] = count;
            }
        });

        helper.applyPermissions();
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(19, request.requestCode);
        // Nothing has finished yet: the flow waits for the permission result.
        assertEquals(0, done[0]);

        // Granting in the shadow application first makes the system state agree with the
        // PERMISSION_GRANTED result passed next.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        helper.onRequestPermissionsResult(19, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // With two models set, the listener must have reported a count of 2, and the finish
        // callback must have run exactly once.
        assertEquals(2, done[1]);
        assertEquals(1, done[0]);
    }
}
