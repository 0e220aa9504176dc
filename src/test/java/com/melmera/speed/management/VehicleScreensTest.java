/*
 * Tests the functions tab's vehicle screens over a BLE link to a Vehicle object. Each test sets
 * fields on the vehicle and goes through open, which logs in, optionally connects and taps a
 * functions row. It then waits for the screen, or for shared preferences, to reflect the vehicle's
 * answers. Frames the app sends are read back from vehicle.heard as hex strings, which is how the
 * joystick and speed-limit tests check what was sent. The last test skips connecting and expects
 * the screens that check the link to refuse with a toast.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import stubs.vehicle.Vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The functions tab's vehicle screens, from the start, with the vehicle stand-in connected over BLE. */
@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest {
    /**
     * The frame the dashboard sends for a centred joystick, expected while idle and after release
     * and cancel.
     */
    private static final String STOP = "FF55160200006C";
    /**
     * Set by open; tap clicks its rows.
     */
    private MainActivity main;
    private Vehicle vehicle;

    @Before
    public void vehicleInRange() throws Exception {
        // A new vehicle per test, so its values and heard frames do not carry over from another
        // test.
        vehicle = App.fresh(Vehicle.MAIN_LINE);
    }

    @After
    public void closeApp() throws Exception {
        App.close();
    }

    @Test
    public void dashboardShowsLiveValuesAndTheJoystickDrives() throws Exception {
        // Thousandths shown to one decimal and rounded: 18765 becomes 18.8 and 14480 becomes 14.5,
        // while 7300 and 8400 below give 7.3 and 8.4.
        vehicle.speed = 18765;
        vehicle.battery = 64;
        vehicle.averageSpeed = 14480;
        BluetoothControlActivity dash = open(true, R.id.bluetooth_control, BluetoothControlActivity.class);
        App.waitFor(() -> text(dash, R.id.real_time_speed_data).equals("18.8") && text(dash, R.id.residue_electric_quantity).equals("64%")
                && text(dash, R.id.average_speed_per_hour_data).equals("14.5"));
        vehicle.speed = 7300;
        vehicle.battery = 31;
        vehicle.averageSpeed = 8400;
        App.waitFor(() -> text(dash, R.id.real_time_speed_data).equals("7.3") && text(dash, R.id.residue_electric_quantity).equals("31%")
                && text(dash, R.id.average_speed_per_hour_data).equals("8.4"));

        // A finger on the dot's centre drives nowhere: only X 0, Y 0 (the stop frame) is sent.
        App.waitFor(() -> vehicle.heard.contains(STOP));
        View dot = dash.findViewById(R.id.control_dot);
        int[] at = new int[2];
        // The dot's top-left in window coordinates, moved to its centre by adding half its width
        // and height.
        dot.getLocationInWindow(at);
        at[0] += dot.getWidth() / 2;
        at[1] += dot.getHeight() / 2;
        // Frames heard from this index on are the ones sent while the finger is down.
        int before = vehicle.heard.size();
        dot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // Half a second of wall time passes before the check, so frames sent during the hold are
        // in heard.
        long rest = System.currentTimeMillis() + 500;
        App.waitFor(() -> System.currentTimeMillis() > rest);
        // The set collapses repeats: everything sent during the hold must be the stop frame alone.
        assertEquals(Collections.singleton(STOP), new HashSet<>(vehicle.heard.subList(before, vehicle.heard.size())));
        dot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));

        // The dot travels r px (pad's half width less the dot's). Finger r/2 right of the dot's
        // centre and r/4 above it: X 0x3F, Y 0x1F.
        int r = dash.findViewById(R.id.bluetooth).getWidth() / 2 - dot.getWidth() / 2;
        // For example, with a 300 px pad and a 60 px dot, r is 150 - 30 = 120, so the finger moves
        // 60 px right and 30 px up.
        at[0] += r / 2;
        at[1] -= r / 4;
        dot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        App.waitFor(() -> vehicle.heard.contains("FF5516023F1FCA"));
        // For a full second after the first drive frame, no stop frame follows: holding keeps the
        // vehicle driving.
        long held = System.currentTimeMillis() + 1000;
        App.waitFor(() -> System.currentTimeMillis() > held);
        assertFalse(vehicle.heard.subList(vehicle.heard.indexOf("FF5516023F1FCA"), vehicle.heard.size()).contains(STOP));
        dot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Lifting the finger makes the stop frame the latest one sent.
        App.waitFor(() -> vehicle.heard.get(vehicle.heard.size() - 1).equals(STOP));

        // Finger r/2 right and 3r/4 above: X 0x3F, Y 0x5F, whose checksum 0x0A keeps its leading 0.
        // The system then cancels the gesture: the vehicle is told to stop.
        at[1] -= r / 2;
        // The finger now sits r/2 right and 3r/4 above the centre, since at was never moved back
        // after the last gesture.
        dot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        App.waitFor(() -> vehicle.heard.contains("FF5516023F5F0A"));
        dot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, at[0], at[1], 0));
        App.waitFor(() -> vehicle.heard.get(vehicle.heard.size() - 1).equals(STOP));
    }

    @Test
    public void basicInformationShowsTheIdPollAndLiveTemperature() throws Exception {
        // open with row 0 only logs in and connects; the wait ensures the vehicle's model and
        // version answers are stored in userInfo before the info screen opens.
        vehicle.version = "V2.7";
        vehicle.model = "X9";
        vehicle.temperature = 31;
        open(true, 0, null);
        App.waitFor(() -> prefs("userInfo").getString("model_scooter", "").equals("X9") && prefs("userInfo").getString("version_scooter", "").equals("V2.7"));
        BasicInformationActivity info = tap(R.id.basic_information, BasicInformationActivity.class);
        assertEquals("V2.7", text(info, R.id.current_version_data));
        assertEquals("X9", text(info, R.id.vehicle_models_data));
        // The activation date begins with today's date formatted as yyyy-MM-dd.
        assertTrue(text(info, R.id.activation_date_data).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        App.waitFor(() -> text(info, R.id.body_temperature_data).equals("31\u00b0C"));
        // The temperature keeps being polled while the screen is open, so a change to 44 shows
        // without reopening it.
        vehicle.temperature = 44;
        App.waitFor(() -> text(info, R.id.body_temperature_data).equals("44\u00b0C"));
    }

    @Test
    public void unitFollowsTheVehiclesEchoAndLabelsTheDashboard() throws Exception {
        UnitSettingActivity unit = open(true, R.id.speed_settings, UnitSettingActivity.class);
        // The unit preference changes only once the vehicle answers, and a newly opened dashboard
        // labels its speed to match.
        unit.findViewById(R.id.ll_American_unit).performClick();
        App.waitFor(() -> prefs("userInfo").getString("unit", "").equals("American_unit"));
        assertEquals("mp/h", text(dashboard(), R.id.real_time_speed_unit));
        unit.findViewById(R.id.ll_internation_unit).performClick();
        App.waitFor(() -> prefs("userInfo").getString("unit", "").equals("Internation_unit"));
        assertEquals("km/h", text(dashboard(), R.id.real_time_speed_unit));

        // Closed, the screen no longer listens to the vehicle.
        int listening = ReflectionHelpers.<List<?>>getField(QBlueToothManager.getInstance(), "listeners").size();
        // linear_rollback leaves the screen, and onDestroy is then run directly through
        // Instrumentation, since no controller is held for it.
        unit.findViewById(R.id.linear_rollback).performClick();
        new Instrumentation().callActivityOnDestroy(unit);
        // Two fewer listeners than before: the closed screen's two are removed from
        // QBlueToothManager.
        assertEquals(listening - 2, ReflectionHelpers.<List<?>>getField(QBlueToothManager.getInstance(), "listeners").size());
    }

    @Test
    public void speedLimitIsStoredOnceTheVehicleAnswers() throws Exception {
        TravelSpeedInstallActivity limit = open(true, R.id.speed_limit, TravelSpeedInstallActivity.class);
        // rate_limiting02 gives a limit of 6 and rate_limiting05 gives 15. The preference is
        // written only after the vehicle answers, and the frame sent is checked in heard.
        limit.findViewById(R.id.rate_limiting02).performClick();
        App.waitFor(() -> "6".equals(prefs("vehicleMessage").getString("LimitSpeed", "")));
        assertTrue(vehicle.heard.contains("FF55380000003C00"));
        limit.findViewById(R.id.rate_limiting05).performClick();
        App.waitFor(() -> "15".equals(prefs("vehicleMessage").getString("LimitSpeed", "")));
        assertTrue(vehicle.heard.contains("FF55380000009600"));
    }

    @Test
    public void selfCheckRatesEachItemFromTheVehiclesAnswersAndTheLampScreenCloses() throws Exception {
        // With the temperature at 75, the check reports one fault, found in the third of its three
        // rows.
        vehicle.temperature = 75;
        CheckActivity check = open(true, R.id.car_lamp_check, CheckActivity.class);
        App.waitFor(() -> text(check, R.id.tv_check_result).length() > 0);
        assertEquals("1 fault(s)", text(check, R.id.tv_check_result));
        ListView list = (ListView) check.findViewById(R.id.lv_check);
        // getView builds each row straight from the adapter, so results can be read without the
        // list being laid out.
        String[] results = new String[3];
        for (int i = 0; i < 3; i++)
            results[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_result)).getText().toString();
        assertEquals("[Normal, Normal, Fault]", Arrays.toString(results));

        CarLampSettingsActivity lamp = tap(R.id.car_lamp_settings, CarLampSettingsActivity.class);
        // The lamp screen's back button finishes it.
        lamp.findViewById(R.id.btn_back).performClick();
        assertTrue(lamp.isFinishing());
    }

    @Test
    public void screensThatCheckTheLinkSayNotConnected() throws Exception {
        // Not connected: open skips App.connect.
        UnitSettingActivity unit = open(false, R.id.speed_settings, UnitSettingActivity.class);
        // Clears earlier toasts, so the latest toast read next comes from this click.
        ShadowToast.reset();
        unit.findViewById(R.id.ll_American_unit).performClick();
        // The refusal shows at once, on the click itself.
        assertEquals("Not connected", ShadowToast.getTextOfLatestToast());
        CheckActivity check = tap(R.id.car_lamp_check, CheckActivity.class);
        App.waitFor(() -> "Not connected".equals(ShadowToast.getTextOfLatestToast()));
        // Unconnected, all three check items count as faults.
        App.waitFor(() -> text(check, R.id.tv_check_result).equals("3 fault(s)"));
        // The default passed equals the expected value, so this holds whether the unit was never
        // written or still holds Internation_unit; either way, American_unit was not stored.
        assertEquals("Internation_unit", prefs("userInfo").getString("unit", "Internation_unit"));
    }

    /**
     * Logs in from the start (a new account), connects the vehicle on the home tab if asked, and
     * taps a row of the functions tab (none for row 0).
     */
    private <T extends Activity> T open(boolean connect, int row, Class<T> cls) throws Exception {
        // nanoTime makes the login unique, so each call creates a new account.
        String login = "rider" + System.nanoTime() + "@example.com";
        App.account(login, "secret");
        main = App.toMain(login, "secret");
        if (connect) {
            App.connect(main);
        }
        main.findViewById(R.id.menus_information).performClick();
        // The functions tab's views appear after the tab switch; car_lamp_check is waited for as a
        // sign that they are there.
        App.waitFor(() -> main.findViewById(R.id.car_lamp_check) != null);
        // Row 0 means there is no row to tap, and the caller gets null.
        return row == 0 ? null : tap(row, cls);
    }

    private <T extends Activity> T tap(int row, Class<T> cls) {
        main.findViewById(row).performClick();
        // App.next returns the screen the click started, typed as cls.
        return App.next(cls);
    }

    private BluetoothControlActivity dashboard() {
        return tap(R.id.bluetooth_control, BluetoothControlActivity.class);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE; the app's own preference files are read directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }
}
