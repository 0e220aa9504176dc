package app.motion;

import android.location.Location;

/** One fix for MotionTracker: its time in milliseconds and its location. */
public final class LocationSample {

    final long time;
    final Location location;

    /** The fix as a location source delivers it; its time is the fix's own. */
    public LocationSample(Location location) {
        this.time = location.getTime();
        this.location = new Location(location);
    }

    LocationSample(LocationSample other) {
        this.time = other.time;
        this.location = new Location(other.location);
    }
}
