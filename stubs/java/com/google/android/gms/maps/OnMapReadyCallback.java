// Stand-in for Google Maps (a renderer; no registry serves a version for the support library).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
