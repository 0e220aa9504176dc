// Stand-in for Google Play services location/common (the served library needs the Play services app to connect); fixes come from android.location.LocationManager.
// High accuracy asks the GPS provider, anything else the network provider; the last location is the newest of the enabled providers'.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    public LocationAvailability getLocationAvailability(GoogleApiClient client) {
        return new LocationAvailability(!client.locationManager.getProviders(true).isEmpty());
    }

    public Location getLastLocation(GoogleApiClient client) {
        Location last = null;
        for (String provider : client.locationManager.getProviders(true)) {
            Location l = client.locationManager.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
        }
        return last;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = listener::onLocationChanged;
        client.updates.put(listener, forward);
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        client.locationManager.requestLocationUpdates(provider, Math.min(request.interval, request.fastestInterval), 0, forward, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = client.updates.remove(listener);
        if (forward != null) client.locationManager.removeUpdates(forward);
    }
}
