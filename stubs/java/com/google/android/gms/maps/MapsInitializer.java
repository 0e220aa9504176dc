// Stand-in for Google Maps (a renderer; no registry serves a version for the support library).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static void initialize(Context context) {
    }
}
