// Stand-in for Google Maps (a renderer; no registry serves a version for the support library).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
