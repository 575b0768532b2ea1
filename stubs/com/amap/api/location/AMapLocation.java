// Stand-in for the AMap location SDK (a device): a fix from the platform LocationManager, error code 0 on success.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;

/**
 * The address is the platform Geocoder's first line, empty when unrequested or when lookup fails;
 * the real SDK resolves addresses through AMap's own service.
 */
public class AMapLocation extends Location {
    private final int errorCode;
    private final String address;

    AMapLocation(Location fix, int errorCode, String address) {
        super(fix);
        this.errorCode = errorCode;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    static AMapLocation failure(int errorCode) {
        return new AMapLocation(new Location("lbs"), errorCode, "");
    }

    @SuppressWarnings("deprecation")
    static AMapLocation of(Context context, Location fix, boolean needAddress) {
        String address = "";
        if (needAddress) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                    address = found.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                address = "";
            }
        }
        return new AMapLocation(fix, 0, address);
    }
}
