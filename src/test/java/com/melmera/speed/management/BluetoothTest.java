package com.melmera.speed.management;

import android.Manifest;
import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ApiServer;
import stubs.vehicle.Vehicle;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private Vehicle vehicle;
    private MainActivity main;
    private String token;

    @Before
    public void vehicleInRange() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        vehicle = new Vehicle(Vehicle.MAIN_LINE);
        ApiServer.start();
    }

    @After
    public void closeApp() throws Exception {
        // The Bluetooth manager is a singleton: drop the link and the screens listening to it.
        QBlueToothManager.getInstance().disconnect();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        if (main != null) {
            new Instrumentation().callActivityOnStop(main);
            new Instrumentation().callActivityOnDestroy(main);
        }
    }

    @Test
    public void discoveryIdentifiesTheVehicleAndOpensTheMainScreen() throws Exception {
        toMain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HcitoolScanTraditionFragment);
    }

    @Test
    public void homeTabConnectsAndTheServerRecordsTheConnection() throws Exception {
        toMain();
        tap(vehicle);
        await(() -> main.findViewById(R.id.vehicle).getVisibility() == View.GONE);
        assertTrue(QBlueToothManager.getInstance().isConnected());
        assertTrue(call("GET", "user/getCommonCartList", token).contains("\"cart_id_\":\"95270123\""));
    }

    @Test
    public void vehiclePasswordPanelChecksThePassword() throws Exception {
        toMain();
        Vehicle locked = new Vehicle("95270999");
        String owner = account("owner" + System.nanoTime() + "@example.com");
        call("POST", "user/handleConnet?cart_id_=95270999&version_=android&name_=locked&password_=" + MD5Util.encrypt("2468"), owner);
        ShadowToast.reset();
        tap(locked);
        await(() -> ShadowToast.shownToastCount() > 0);
        password("1357");
        await(() -> "fail".equals(ShadowToast.getTextOfLatestToast()));
        password("2468");
        await(() -> main.findViewById(R.id.vehicle).getVisibility() == View.GONE);
        assertTrue(call("GET", "user/getCommonCartList", token).contains("\"cart_id_\":\"95270999\""));
    }

    @Test
    public void aDropReturnsToDiscovery() throws Exception {
        toMain();
        tap(vehicle);
        await(QBlueToothManager.getInstance()::isConnected);
        vehicle.drop();
        await(main::isFinishing);
        App.next(DeviceDiscoverActivity.class);
    }

    /** Logs in from the app's start, finds the vehicle by classic discovery and taps it. */
    private void toMain() throws Exception {
        String login = "rider" + System.nanoTime() + "@example.com";
        token = account(login);
        RuntimeEnvironment.getApplication().getSharedPreferences("vehicleMessage", 0).edit().putBoolean("HaveUse", true).commit();
        App.start();
        UserLogin screen = App.next(UserLogin.class);
        ((EditText) screen.findViewById(R.id.user_name_data)).setText(login);
        ((EditText) screen.findViewById(R.id.login_password_data)).setText("secret");
        screen.findViewById(R.id.login_button_skip).performClick();
        DeviceDiscoverActivity discover = App.next(DeviceDiscoverActivity.class);
        discover.findViewById(R.id.btn_discover).performClick();
        RecyclerView list = (RecyclerView) discover.findViewById(R.id.list);
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(discover::isFinishing);
        main = App.next(MainActivity.class);
    }

    /** On the home tab: scans over BLE and taps the vehicle in the list. */
    private void tap(Vehicle v) {
        main.findViewById(R.id.hcitoolscan_image).performClick();
        ListView list = main.findViewById(R.id.hcitoolscan_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.device_name_data)).getText().toString().equals(v.device.getName())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        fail(v.device.getName() + " not listed");
    }

    private void password(String password) {
        ((EditText) main.findViewById(R.id.vehicle_password_data)).setText(password);
        main.findViewById(R.id.right_confirm).performClick();
    }

    /** Runs the app, its clock five times faster than real time, until cond holds. */
    private static void await(BooleanSupplier cond) {
        App.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    /** A new account made through the server's calls; returns its token. */
    private String account(String login) throws Exception {
        call("GET", "account/registCode?login_=" + login, null);
        call("POST", "account/checkRegistCode?login_=" + login + "&code_=" + ApiServer.lastCode(login), null);
        Matcher m = Pattern.compile("\"token_\":\"(\\w+)\"").matcher(
                call("POST", "account/buildUserInfo?login_=" + login + "&password_=" + MD5Util.encrypt("secret"), null));
        assertTrue(m.find());
        return m.group(1);
    }

    private String call(String method, String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.2:9050/v1/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        try (InputStream in = c.getInputStream()) {
            String body = new Scanner(in).useDelimiter("\\A").next();
            assertTrue(body, body.startsWith("{\"status\":1"));
            return body;
        }
    }
}
