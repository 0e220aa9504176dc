/*
 * Robolectric tests drive vehicle discovery and connection against a stub vehicle and a stub API
 * server. Before each test, vehicleInRange creates a fresh vehicle and registers an account with a
 * login unique to that test instance, and App.close runs after each test. Most tests reach
 * MainActivity with App.toMain and then use tap. tap starts a BLE scan on the home tab and clicks
 * the row whose name matches the vehicle's device name. The tests then poll views, toasts or the
 * QBlueToothManager singleton, and check the server's records through App.call with the account
 * token. tap and password read the main field, so it must be assigned first.
 */
package com.melmera.speed.management;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmera.speed.management.fragment.HcitoolScanTraditionFragment;
import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;
import com.melmera.speed.management.sccss.ui.discover.DeviceDiscoverActivity;
import com.melmera.speed.management.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubs.server.ApiServer;
import stubs.vehicle.Vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * System.nanoTime gives each test instance its own login, so the account registered in
     * vehicleInRange is new for every test.
     */
    private final String login = "rider" + System.nanoTime() + "@example.com";
    private Vehicle vehicle;
    private MainActivity main;
    private String token;

    @Before
    public void vehicleInRange() throws Exception {
        // Rows are compared against this vehicle's device name, both in tap and in the row-name
        // assertions.
        vehicle = App.fresh(Vehicle.MAIN_LINE);
        // This session token is used later to read the server's common cart list for this account.
        token = App.account(login, "secret");
    }

    @After
    public void closeApp() throws Exception {
        App.close();
    }

    @Test
    public void discoveryIdentifiesTheVehicleAndOpensTheMainScreen() {
        main = App.toMain(login, "secret");
        // Reaching the main screen counts as success only when the scan fragment fills
        // main_content.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HcitoolScanTraditionFragment);
    }

    /** Location refused with "don't ask again": discovery asks once and not again at the refusal. */
    @Test
    public void discoveryDoesNotAskAgainAfterALastingRefusal() {
        DeviceDiscoverActivity discover = App.logIn(login, "secret");
        // Both location permissions are denied before the click, so discovery has to request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        discover.findViewById(R.id.btn_discover).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(discover).getLastRequestedPermission();
        // The refusal answers every permission the activity asked for with PERMISSION_DENIED,
        // reusing its own request code.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        discover.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        // assertSame passes only if the last recorded request is still the same object, so the
        // refusal handler made no second request.
        assertSame(asked, shadowOf(discover).getLastRequestedPermission());
    }

    @Test
    public void homeTabConnectsAndTheServerRecordsTheConnection() throws Exception {
        main = App.toMain(login, "secret");
        tap(vehicle);
        // The vehicle view turning GONE is taken as the end of the connection; waitFor polls until
        // the condition holds.
        App.waitFor(() -> main.findViewById(R.id.vehicle).getVisibility() == View.GONE);
        assertTrue(QBlueToothManager.getInstance().isConnected());
        // The connection must be stored on the server: the account's common cart list must contain
        // cart id 95270123 as a JSON string.
        assertTrue(App.call("GET", "user/getCommonCartList", token).contains("\"cart_id_\":\"95270123\""));
    }

    @Test
    public void scanKeepsOtherPairingsAndNamesEachRowAfresh() {
        main = App.toMain(login, "secret");
        BluetoothAdapter phone = BluetoothAdapter.getDefaultAdapter();
        // A headset at a different address is bonded in the adapter shadow, so the test can see
        // whether scanning touches unrelated pairings.
        BluetoothDevice headset = phone.getRemoteDevice("00:22:33:44:55:66");
        shadowOf(headset).setCreatedBond(true);
        shadowOf(headset).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(phone).setBondedDevices(Collections.singleton(headset));
        main.findViewById(R.id.hcitoolscan_image).performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, headset.getBondState());

        // A device that advertises no name, listed after the vehicle, in the row view the vehicle's row leaves.
        ListView list = main.findViewById(R.id.hcitoolscan_listview);
        // The test waits for the first row before injecting the second result, so the unnamed
        // device is listed after the vehicle.
        App.waitFor(() -> list.getAdapter().getCount() > 0);
        BluetoothDevice unnamed = phone.getRemoteDevice("00:22:33:44:55:77");
        // The result is delivered to every LE scan callback registered on the shadow scanner, with
        // a null scan record, rssi -60 and timestamp 0.
        for (ScanCallback scan : shadowOf(phone.getBluetoothLeScanner()).getScanCallbacks())
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(unnamed, null, -60, 0));
        // Exactly two rows are expected: the vehicle and the unnamed device.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(vehicle.device.getName(), ((TextView) row.findViewById(R.id.device_name_data)).getText().toString());
        // Row 0's view is passed back as convertView for position 1. The adapter must therefore
        // overwrite the name field, and the test expects "" rather than the vehicle's name left
        // over from row 0.
        assertEquals("", ((TextView) list.getAdapter().getView(1, row, list).findViewById(R.id.device_name_data)).getText().toString());
        // a main screen opened again keeps them too
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building a second MainActivity through setup must also leave the headset bonded.
        assertEquals(BluetoothDevice.BOND_BONDED, headset.getBondState());
    }

    @Test
    public void aServerFailureWhileConnectingSaysSoAndDrops() {
        main = App.toMain(login, "secret");
        // With the API server stopped, the server call made while connecting fails.
        ApiServer.stop();
        // Toasts are reset so the check below sees only toasts raised by this connection attempt.
        ShadowToast.reset();
        tap(vehicle);
        App.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.connect_device_error)));
        // After the error toast, the "share" fragment must be gone and the manager disconnected;
        // both are polled together.
        App.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("share") == null
                && !QBlueToothManager.getInstance().isConnected());
    }

    @Test
    public void vehiclePasswordPanelChecksThePassword() throws Exception {
        main = App.toMain(login, "secret");
        // A second account registers cart 95270999 through handleConnet, with the MD5 of "2468" as
        // the vehicle password. This account must then enter that password to connect.
        Vehicle locked = new Vehicle("95270999");
        String owner = App.account("owner" + System.nanoTime() + "@example.com", "secret");
        App.call("POST", "user/handleConnet?cart_id_=95270999&version_=android&name_=locked&password_=" + MD5Util.encrypt("2468"), owner);
        ShadowToast.reset();
        tap(locked);
        App.waitFor(() -> ShadowToast.shownToastCount() > 0);
        // A wrong password, 1357, must produce a toast reading "fail"; only then is the right one
        // typed.
        password("1357");
        App.waitFor(() -> "fail".equals(ShadowToast.getTextOfLatestToast()));
        password("2468");
        // The right password connects, and the server then lists cart 95270999 for this account.
        App.waitFor(() -> main.findViewById(R.id.vehicle).getVisibility() == View.GONE);
        assertTrue(App.call("GET", "user/getCommonCartList", token).contains("\"cart_id_\":\"95270999\""));
    }

    @Test
    public void aDropReturnsToDiscovery() {
        main = App.toMain(login, "secret");
        tap(vehicle);
        App.waitFor(() -> main.findViewById(R.id.vehicle).getVisibility() == View.GONE);
        // When the vehicle drops the link, main must finish and the next activity started must be
        // DeviceDiscoverActivity.
        vehicle.drop();
        App.waitFor(main::isFinishing);
        App.next(DeviceDiscoverActivity.class);
    }

    /** On the home tab: scans over BLE and taps the vehicle once it is listed. */
    private void tap(Vehicle v) {
        main.findViewById(R.id.hcitoolscan_image).performClick();
        ListView list = main.findViewById(R.id.hcitoolscan_listview);
        // A one-element array lets the lambda store the found position; -1 means no match yet. If
        // several rows match, the last one wins.
        int[] row = {-1};
        App.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.device_name_data)).getText().toString().equals(v.device.getName()))
                    row[0] = i;
            return row[0] >= 0;
        });
        // The item click passes the row index as both position and id.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
    }

    /**
     * This only works while the vehicle password panel is shown: it types into
     * vehicle_password_data and taps right_confirm.
     */
    private void password(String password) {
        App.type(main, R.id.vehicle_password_data, password);
        main.findViewById(R.id.right_confirm).performClick();
    }
}
