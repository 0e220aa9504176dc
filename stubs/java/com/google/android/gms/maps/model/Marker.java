// Stand-in for Google Maps (a renderer; no registry serves a version for the support library).
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    public final String title;
    public final String snippet;
    public final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
