/*
 * Static helpers with no state: the great-circle distance between two coordinates on a spherical
 * earth, and a check of the current network connection.
 */
package app.motion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class GeoUtils {

    private static final double EARTH_RADIUS = 6371000.0;

    private GeoUtils() {
    }

    /** Great-circle distance in metres between two points given in degrees (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // a is the haversine of the central angle; from 0,0 to 0,1 it is sin²(0.5°), and the
        // return then gives about 111195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /** True when the active network is connected. */
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no network is active, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
