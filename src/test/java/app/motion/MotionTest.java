/*
 * Checks, under Robolectric, how MotionExample reports connectivity, GPS update intervals and
 * heading, and how the shared MotionTracker classifies and drops fixes. Fixes come from location,
 * which uses the run counter to place each test's points on a new day and latitude. Main-looper
 * work is run by hand in fix and waitFor, so broadcasts and location callbacks reach the example
 * before its fields are read.
 */
package app.motion;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MotionTest {

    /** MotionTracker is one per JVM: each test's fixes lie a day and a degree past the last test's, so it drops the older ones. */
    private static int run;
    private final Context context = RuntimeEnvironment.getApplication();
    private final MotionExample example = new MotionExample(context);

    @Before
    public void nextRun() {
        // @Before runs ahead of every test, so every fix built inside a test already sees the new
        // run value.
        run++;
    }

    @Test
    public void connectivityIsReportedAsOneZeroOrMinusOne() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        example.start();
        broadcast(true);
        // A broadcast with no connectivity set to true is expected to read as -1.
        waitFor(() -> example.connectivity == -1);
        // A connected Wi-Fi network with the flag false is expected to read as 1; clearing the
        // active network then gives 0.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        broadcast(false);
        waitFor(() -> example.connectivity == 1);
        shadowOf(manager).setActiveNetworkInfo(null);
        broadcast(false);
        waitFor(() -> example.connectivity == 0);
        example.stop();
    }

    @Test
    public void fixesAreAskedEvery30sUnknownOrMovingAnd90sStatic() {
        example.start();
        // First fix, with no history: 30 s. Ten seconds and 100 m on counts as moving, still 30 s.
        // At 70 s, still 100 m north, the last leg is 60 s without movement, so the interval
        // becomes 90 s.
        assertEquals(30000, fix(0, 0));
        assertEquals(30000, fix(10, 100));
        assertEquals(90000, fix(70, 100));
        example.stop();
    }

    @Test
    public void headingIsTheRotationAzimuthInDegreesAndNaNWhenStopped() {
        // RotationSensor is one per JVM and keeps the sensor manager of the first context it saw.
        SensorManager sensors = ReflectionHelpers.getField(RotationSensor.getInstance(context), "sensorManager");
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(sensor);
        example.start();
        // Turned 90 degrees clockwise about the vertical axis: facing east.
        float half = (float) Math.sin(Math.toRadians(-45));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{0, 0, half}).build());
        assertEquals(90.0, example.heading(), 0.01);
        example.stop();
        // After stop the heading is NaN, not the last reading.
        assertTrue(Double.isNaN(example.heading()));
    }

    @Test
    public void aSlowLegIsStaticWithinAMinuteOnlyFromTheSeventhFix() {
        MotionTracker tracker = MotionTracker.getInstance();
        for (int i = 0; i < 5; i++) {
            // Five fixes 10 s apart, 40 m each: from 0 to 160 m over 40 s.
            tracker.addPoint(sample(i * 10, i * 40));
        }
        // Sixth fix, only 10 m in 10 s: the interval is still 30 s.
        tracker.addPoint(sample(50, 170));
        assertEquals(30000, tracker.getUpdateInterval());
        // Seventh fix, again 10 m in 10 s: now static, 90 s.
        tracker.addPoint(sample(60, 180));
        assertEquals(90000, tracker.getUpdateInterval());
    }

    @Test
    public void anOldFixIsDroppedOnlyWhenOver3MinutesOldAndOver500mAway() {
        MotionTracker tracker = MotionTracker.getInstance();
        // addPoint returns the number of fixes kept. At 240 s the first fix is over 3 minutes old
        // but only 100 m away, so both stay (2). At 480 s and 1000 m, the first fix (480 s, 1000
        // m) and the second (240 s, 900 m) are both dropped, leaving 1.
        assertEquals(1, tracker.addPoint(sample(0, 0)));
        assertEquals(2, tracker.addPoint(sample(240, 100)));
        assertEquals(1, tracker.addPoint(sample(480, 1000)));
    }

    private void broadcast(boolean noConnectivity) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
    }

    /** Sends a GPS fix to the example and returns the interval it then asks for. */
    private long fix(long seconds, double northMetres) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Idling the main looper delivers the simulated location to the example before interval is
        // read.
        shadowOf(manager).simulateLocation(location(seconds, northMetres));
        shadowOf(Looper.getMainLooper()).idle();
        return example.interval;
    }

    private static LocationSample sample(long seconds, double northMetres) {
        return new LocationSample(location(seconds, northMetres));
    }

    private static Location location(long seconds, double northMetres) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // 111195 m is about one degree of latitude (6371 km × π/180), so northMetres becomes a
        // fraction of a degree; run adds whole degrees.
        location.setLatitude(run + northMetres / 111195.0);
        location.setLongitude(0);
        // Example: run 3, seconds 10 gives 3 × 86400000 + 10000 = 259210000 ms.
        location.setTime(run * 86400000L + seconds * 1000);
        return location;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Five seconds of real time; each pass runs posted main-looper tasks and then sleeps 10 ms
        // so other threads can post their results.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
