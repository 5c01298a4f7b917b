// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's calls; not the vendor's code.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the Baidu location SDK's BDLocation, built by LocationClient from Android's last
 * known location. With no location known, getLocType() is TypeCriteriaException (no fix) and the
 * coordinates are Double.MIN_VALUE, as the SDK gives them. No address is looked up, so
 * getAddrStr() is null.
 */
public class BDLocation {

    /** A fix from GPS. */
    public static final int TypeGpsLocation = 61;
    /** No fix: nothing could be located. */
    public static final int TypeCriteriaException = 62;
    /** A fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(Location location) {
        if (location == null) {
            locType = TypeCriteriaException;
            latitude = Double.MIN_VALUE;
            longitude = Double.MIN_VALUE;
        } else {
            locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? TypeGpsLocation : TypeNetWorkLocation;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return null;
    }
}
