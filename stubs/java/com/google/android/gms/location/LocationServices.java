// Stand-in for Google Play services location/common (the served library needs the Play services app to connect); fixes come from android.location.LocationManager.
package com.google.android.gms.location;

public final class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
