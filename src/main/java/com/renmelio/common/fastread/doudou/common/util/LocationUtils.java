/*
 * Returns the most accurate cached fix and never asks for a fresh one. It checks the runtime
 * permission first, then asks the LocationManager for each enabled provider's last fix and keeps
 * the one with the smallest accuracy radius.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * The device's last known location.
 */
public class LocationUtils {

    /**
     * The most accurate last known fix of the enabled providers; null without the location
     * permission or without any fix.
     */
    public static Location getLocation(Context context) {
        // Either fine or coarse permission is enough; only when both are missing does it give up.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // A smaller getAccuracy() is a tighter radius in metres, so a 10 m fix replaces a 50 m
            // one; a provider without any fix is skipped.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Any SecurityException from the provider calls gives null, even when a fix was
            // already found.
            return null;
        }
        return best;
    }
}
