/*
 * Drives the two-wheel screens end to end against a Vehicle object. Setup logs in a new account,
 * discovers the vehicle and opens TwoWheelActivity. Each test then sets fields on the vehicle and
 * waits for the dashboard or the settings list to show them. Setting tests go through choose,
 * which uses tap to open a row's screen and pick an option, waits for the vehicle's echo, and
 * hands the screen's result back before reading the row's value. Setting vehicle.refuse makes the
 * next choice fail: the helpers then wait for refuse to clear, and the value stays as it was.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmera.speed.management.sccss.ui.TwoWheelActivity;
import com.melmera.speed.management.sccss.ui.bean.SettingItem;
import com.melmera.speed.management.sccss.ui.discover.DeviceDiscoverActivity;
import com.melmera.speed.management.sccss.ui.setting.SettingFragment;
import com.melmera.speed.management.sccss.ui.setting.content.ElectPressureSettingActivity;
import com.melmera.speed.management.sccss.ui.setting.content.RideModeSettingActivity;
import com.melmera.speed.management.sccss.ui.setting.content.SettingContentActivity;
import com.melmera.speed.management.sccss.ui.setting.content.SpeedExtSettingActivity;
import com.melmera.speed.management.sccss.ui.setting.content.StartModeSettingActivity;
import com.melmera.speed.management.sccss.ui.setting.content.WheelWidthSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.vehicle.Vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The two-wheel line: from the start to the dashboard and the settings, against the vehicle stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwoWheelTest {
    /**
     * New for each test from App.fresh; tests set its live values and its refuse flag.
     */
    private Vehicle vehicle;
    private DeviceDiscoverActivity discover;
    private TwoWheelActivity twoWheel;
    private ListView settings;

    /** Logs in, finds the two-wheel vehicle by classic discovery and taps it. */
    @Before
    public void toTwoWheel() throws Exception {
        vehicle = App.fresh(Vehicle.TWO_WHEEL);
        // nanoTime keeps the login unique, so every test starts with an account of its own.
        String login = "rider" + System.nanoTime() + "@example.com";
        App.account(login, "secret");
        discover = App.logIn(login, "secret");
        discover.findViewById(R.id.btn_discover).performClick();
        RecyclerView list = (RecyclerView) discover.findViewById(R.id.list);
        // The discovered vehicle arrives asynchronously, so row 0 gets a view holder only after a
        // wait; clicking before that would fail.
        App.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        twoWheel = App.next(TwoWheelActivity.class);
        settings = (ListView) twoWheel.findViewById(R.id.listView);
    }

    /** The screen goes: its link and its receivers on the app-wide LocalBroadcastManager with it. */
    @After
    public void closeApp() throws Exception {
        App.close();
    }

    @Test
    public void dashboardShowsTheLiveValues() {
        // Per these assertions, speed is in thousandths shown to one decimal: 12500 shows as 12.5
        // and 20000 as 20.0.
        vehicle.speed = 12500;
        vehicle.battery = 64;
        vehicle.temperature = 31;
        App.waitFor(() -> text(R.id.tv_speed).equals("12.5") && text(R.id.tv_elect).equals("64%") && text(R.id.tv_temperature).equals("31"));
        vehicle.speed = 20000;
        vehicle.battery = 63;
        App.waitFor(() -> text(R.id.tv_speed).equals("20.0") && text(R.id.tv_elect).equals("63%"));
    }

    @Test
    public void speedUnit() {
        // Row 0 is the speed unit. Option 1 gives MP/H. A refused option 0 keeps MP/H, and the
        // retry after the refusal clears switches to KM/H, with the dashboard's unit label
        // following in lower case.
        assertEquals("MP/H", choose(0, SpeedExtSettingActivity.class, 1));
        vehicle.refuse = true;
        assertEquals("MP/H", choose(0, SpeedExtSettingActivity.class, 0));
        assertEquals("KM/H", choose(0, SpeedExtSettingActivity.class, 0));
        assertEquals("km/h", text(R.id.tv_speed_ext));
    }

    @Test
    public void startMode() {
        // Row 1 follows the same pattern: the refused Push start leaves Zero start, and the same
        // option accepted then takes.
        assertEquals("Zero start", choose(1, StartModeSettingActivity.class, 0));
        vehicle.refuse = true;
        assertEquals("Zero start", choose(1, StartModeSettingActivity.class, 1));
        assertEquals("Push start", choose(1, StartModeSettingActivity.class, 1));
    }

    @Test
    public void batteryVoltage() {
        // Row 2: option 1 is 36V and option 3 is 60V, and it takes only once it is not refused.
        assertEquals("36V", choose(2, ElectPressureSettingActivity.class, 1));
        vehicle.refuse = true;
        assertEquals("36V", choose(2, ElectPressureSettingActivity.class, 3));
        assertEquals("60V", choose(2, ElectPressureSettingActivity.class, 3));
    }

    /**
     * The second echo comes after the screen is left: the settings list alone follows it, and
     * re-reading the stored settings shows the same width.
     */
    @Test
    public void wheelWidth() {
        assertEquals("6 inch", choose(3, WheelWidthSettingActivity.class, 2));
        vehicle.refuse = true;
        assertEquals("6 inch", choose(3, WheelWidthSettingActivity.class, 4));
        // The accepted attempt's screen is torn down without going back, so no result reaches
        // TwoWheelActivity; the row can change only from the vehicle's late echo.
        tap(3, WheelWidthSettingActivity.class, 4).pause().stop().destroy();
        App.waitFor(() -> "8 inch".equals(value(3)));
        ((SettingFragment) ReflectionHelpers.getField(twoWheel, "mSettingFragment")).refreshValues();
        // Re-reading the stored settings through the fragment in mSettingFragment still gives the
        // echoed width.
        assertEquals("8 inch", value(3));
    }

    /** The discovery screen that identified the vehicle, once closed, asks it for nothing more. */
    @Test
    public void discoveryStopsPollingWhenClosed() throws Exception {
        // Taken before closing so its queue can be inspected afterwards; after close nothing may
        // be pending on it.
        Handler poll = ReflectionHelpers.getField(discover, "mHandler");
        App.close();
        assertFalse(poll.hasMessagesOrCallbacks());
    }

    @Test
    public void rideMode() {
        assertEquals("Assisted", choose(4, RideModeSettingActivity.class, 1));
        vehicle.refuse = true;
        assertEquals("Assisted", choose(4, RideModeSettingActivity.class, 2));
        assertEquals("Pedal", choose(4, RideModeSettingActivity.class, 2));
    }

    @Test
    public void constantSpeedSwitch() {
        // Turns the switch on, has the next tap refused so it stays on, then taps again (accepted)
        // to turn it off.
        flip(true);
        vehicle.refuse = true;
        flip(true);
        flip(false);
    }

    /** The settings list's self check rates the vehicle from its answers on this line's link. */
    @Test
    public void selfCheck() {
        // At 12% battery the self check reports one fault, and at 64% none.
        assertEquals("1 fault(s)", check(12));
        assertEquals("0 fault(s)", check(64));
    }

    private String check(int battery) {
        vehicle.battery = battery;
        // Wait until the dashboard shows the new battery value, so the check does not run against
        // the old one.
        App.waitFor(() -> text(R.id.tv_elect).equals(battery + "%"));
        twoWheel.findViewById(R.id.tab_setting).performClick();
        // Row 7 of the settings list opens the self check in CheckActivity.
        settings.performItemClick(null, 7, 7);
        TextView result = (TextView) App.next(CheckActivity.class).findViewById(R.id.tv_check_result);
        App.waitFor(() -> result.length() > 0);
        return result.getText().toString();
    }

    /** Taps the constant-speed row; the switch and the dashboard's icon then show on. */
    private void flip(boolean on) {
        // Read before tapping, because a refusal clears refuse and the wait below needs the state
        // from before.
        boolean refused = vehicle.refuse;
        twoWheel.findViewById(R.id.tab_setting).performClick();
        settings.performItemClick(null, 5, 5);
        // Refused: wait for refuse to clear. Accepted: wait for row 5 to show the wanted state.
        // Either way, row 5 and the dashboard icon must then match on, so a refused tap after on
        // leaves on.
        App.waitFor(() -> refused ? !vehicle.refuse : value(5).equals(on ? "1" : "0"));
        assertEquals(on ? "1" : "0", value(5));
        assertEquals(on ? View.VISIBLE : View.GONE, twoWheel.findViewById(R.id.iv_start_mode).getVisibility());
    }

    /** Chooses an option on a row's screen, waits for the vehicle's echo (or refusal) and goes back: the row's value. */
    private String choose(int row, Class<? extends SettingContentActivity> cls, int option) {
        // Captured before the tap, as in flip, because the refusal clears the flag.
        boolean refused = vehicle.refuse;
        ActivityController<? extends SettingContentActivity> c = tap(row, cls, option);
        Activity screen = c.get();
        // A refused choice leaves no RESULT_OK, so in that case the wait is on refuse instead.
        App.waitFor(() -> refused ? !vehicle.refuse : shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        screen.onBackPressed();
        // The screen was built by hand rather than launched by the two-wheel screen, so its result
        // code and intent are delivered explicitly; without this the row would not change.
        shadowOf(twoWheel).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Ends the row screen's lifecycle so it does not linger into the next choice.
        c.pause().stop().destroy();
        return value(row);
    }

    /** On the settings tab: opens the row's screen and taps the option. */
    private ActivityController<? extends SettingContentActivity> tap(int row, Class<? extends SettingContentActivity> cls, int option) {
        twoWheel.findViewById(R.id.tab_setting).performClick();
        settings.performItemClick(null, row, row);
        // The settings list only records the start of the row's screen; the intent from
        // App.started is used to build and set up that screen with Robolectric.
        Intent intent = App.started(cls);
        ActivityController<? extends SettingContentActivity> c = Robolectric.buildActivity(cls, intent).setup();
        RecyclerView list = (RecyclerView) c.get().findViewById(R.id.list);
        // The options list fills asynchronously; wait until the wanted option has a view holder
        // before clicking it.
        App.waitFor(() -> list.findViewHolderForAdapterPosition(option) != null);
        list.findViewHolderForAdapterPosition(option).itemView.performClick();
        return c;
    }

    private String value(int row) {
        // The value of the row's SettingItem in the settings list's adapter, which is what the row
        // shows.
        return ((SettingItem) settings.getAdapter().getItem(row)).getValue();
    }

    private String text(int id) {
        return ((TextView) twoWheel.findViewById(id)).getText().toString();
    }
}
