package com.melmera.speed.management;

import android.Manifest;
import android.app.Instrumentation;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmera.speed.management.fragment.HcitoolScanTraditionFragment;
import com.melmera.speed.management.http.HttpUrlFormat;
import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;
import com.melmera.speed.management.sccss.ui.discover.DeviceDiscoverActivity;
import com.melmera.speed.management.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.server.ApiServer;
import stubs.vehicle.Vehicle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private final String login = "rider" + System.nanoTime() + "@example.com";
    private Vehicle vehicle;
    private MainActivity main;
    private String token;

    @Before
    public void vehicleInRange() throws Exception {
        // As a new process: the app's statics as they start (screens of other tests may still be
        // listening to the Bluetooth manager) and a fresh server (the main line's cart id is one
        // for all vehicles, and other tests may have given it a password).
        ReflectionHelpers.<List<?>>getField(QBlueToothManager.getInstance(), "listeners").clear();
        QBlueToothManager.getInstance().disconnect();
        HttpUrlFormat.hidden = true;
        ApiServer.stop();
        ApiServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        vehicle = new Vehicle(Vehicle.MAIN_LINE);
        token = App.account(login, "secret");
    }

    @After
    public void closeApp() throws Exception {
        // The Bluetooth manager outlives the test: drop the link and the screens listening to it.
        QBlueToothManager.getInstance().disconnect();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        if (main != null) {
            new Instrumentation().callActivityOnStop(main);
            new Instrumentation().callActivityOnDestroy(main);
        }
    }

    @Test
    public void discoveryIdentifiesTheVehicleAndOpensTheMainScreen() {
        main = App.toMain(login, "secret");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HcitoolScanTraditionFragment);
    }

    @Test
    public void homeTabConnectsAndTheServerRecordsTheConnection() throws Exception {
        main = App.toMain(login, "secret");
        tap(vehicle);
        App.waitFor(() -> main.findViewById(R.id.vehicle).getVisibility() == View.GONE);
        assertTrue(QBlueToothManager.getInstance().isConnected());
        assertTrue(App.call("GET", "user/getCommonCartList", token).contains("\"cart_id_\":\"95270123\""));
    }

    @Test
    public void vehiclePasswordPanelChecksThePassword() throws Exception {
        main = App.toMain(login, "secret");
        Vehicle locked = new Vehicle("95270999");
        String owner = App.account("owner" + System.nanoTime() + "@example.com", "secret");
        App.call("POST", "user/handleConnet?cart_id_=95270999&version_=android&name_=locked&password_=" + MD5Util.encrypt("2468"), owner);
        ShadowToast.reset();
        tap(locked);
        App.waitFor(() -> ShadowToast.shownToastCount() > 0);
        password("1357");
        App.waitFor(() -> "fail".equals(ShadowToast.getTextOfLatestToast()));
        password("2468");
        App.waitFor(() -> main.findViewById(R.id.vehicle).getVisibility() == View.GONE);
        assertTrue(App.call("GET", "user/getCommonCartList", token).contains("\"cart_id_\":\"95270999\""));
    }

    @Test
    public void aDropReturnsToDiscovery() {
        main = App.toMain(login, "secret");
        tap(vehicle);
        App.waitFor(() -> main.findViewById(R.id.vehicle).getVisibility() == View.GONE);
        vehicle.drop();
        App.waitFor(main::isFinishing);
        App.next(DeviceDiscoverActivity.class);
    }

    /** On the home tab: scans over BLE and taps the vehicle once it is listed. */
    private void tap(Vehicle v) {
        main.findViewById(R.id.hcitoolscan_image).performClick();
        ListView list = main.findViewById(R.id.hcitoolscan_listview);
        int[] row = {-1};
        App.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.device_name_data)).getText().toString().equals(v.device.getName()))
                    row[0] = i;
            return row[0] >= 0;
        });
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
    }

    private void password(String password) {
        App.type(main, R.id.vehicle_password_data, password);
        main.findViewById(R.id.right_confirm).performClick();
    }
}
