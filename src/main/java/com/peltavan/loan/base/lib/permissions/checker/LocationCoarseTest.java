/*
 * Judges coarse location access from the enabled network provider. It is granted if "network" is
 * in the list of enabled providers. It is also granted if the device lacks network location.
 * Otherwise it is granted only when that provider is switched off, so it is denied only when the
 * provider is enabled but missing from the list.
 */
package com.peltavan.loan.base.lib.permissions.checker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

public class LocationCoarseTest implements PermissionTest {

    private Context context;

    public LocationCoarseTest(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean hasPermission() throws Throwable {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers the caller may access, which is why
        // absence while enabled means denial.
        if (locationManager.getProviders(true).contains("network")) {
            return true;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK)) {
            return true;
        }
        return !locationManager.isProviderEnabled("network");
    }

}
