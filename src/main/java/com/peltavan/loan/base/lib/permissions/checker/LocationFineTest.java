/*
 * Judges fine location access the same way as the coarse test. It checks "gps" or "passive" among
 * enabled providers, then whether the device has GPS. It then checks whether the GPS provider is
 * switched off. It returns false only when GPS exists and is enabled, yet neither provider appears
 * in the enabled list.
 */
package com.peltavan.loan.base.lib.permissions.checker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.List;

public class LocationFineTest implements PermissionTest {

    private Context context;

    public LocationFineTest(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean hasPermission() throws Throwable {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> allProviders = locationManager.getProviders(true);
        boolean gps = allProviders.contains("gps");
        boolean passive = allProviders.contains("passive");
        // Either provider being listed is enough. Example: a list with only "passive" returns true
        // even when "gps" is enabled but not listed.
        if (gps || passive) {
            return true;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            return true;
        }
        return !locationManager.isProviderEnabled("gps");
    }

}
