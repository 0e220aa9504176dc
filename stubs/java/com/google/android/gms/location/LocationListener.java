// Stand-in for Google Play services location/common (the served library needs the Play services app to connect); fixes come from android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
