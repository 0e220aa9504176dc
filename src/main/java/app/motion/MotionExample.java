package app.motion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Example of a caller of app.motion: keeps the last connectivity report, feeds each GPS fix to
 * MotionTracker and asks for the next fix after the interval it gives, and reads the heading.
 */
public final class MotionExample implements LocationListener {

    private final LocationManager locationManager;
    private final ConnectivityReceiver receiver;
    private final RotationSensor rotation;
    /** The last connectivity report: 1, 0 or -1. */
    volatile int connectivity;
    /** The interval between fixes now asked for, in milliseconds. */
    long interval;

    public MotionExample(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        rotation = RotationSensor.getInstance(context);
        receiver = new ConnectivityReceiver(new ConnectivityHost(context) {
            @Override
            public void onConnectivityChanged(int state) {
                connectivity = state;
            }
        });
    }

    public void start() {
        receiver.register();
        rotation.start(new Handler(Looper.getMainLooper()));
        requestFixes(MotionTracker.getInstance().getUpdateInterval());
    }

    public void stop() {
        receiver.unregister();
        rotation.stop();
        locationManager.removeUpdates(this);
    }

    /** Heading in degrees, NaN when stopped. */
    public double heading() {
        return rotation.getAzimuth();
    }

    @Override
    public void onLocationChanged(Location location) {
        MotionTracker.getInstance().addPoint(new LocationSample(location));
        requestFixes(MotionTracker.getInstance().getUpdateInterval());
    }

    @SuppressLint("MissingPermission")
    private void requestFixes(long interval) {
        this.interval = interval;
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, this, Looper.getMainLooper());
    }
}
