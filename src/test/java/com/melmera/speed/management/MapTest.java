/*
 * Robolectric tests cover the map screen that locates the user's vehicles. Setup registers an
 * account and records a vehicle through handleConnet, reading its numeric id_ from the reply. It
 * then posts a one-point travel record for that id, binds carts A100 and MAIN_LINE in that order,
 * and reaches MainActivity. Each test opens MapActivity from tv_find_car and polls the text of the
 * map view's first child. That text lists the camera and one line per marker. The device position
 * is simulated through the LocationManager shadow, and permission answers are delivered by calling
 * onRequestPermissionsResult between pause and resume.
 */
package com.melmera.speed.management;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.vehicle.Vehicle;

import static com.melmera.speed.management.App.call;
import static com.melmera.speed.management.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private final String login = "map" + System.nanoTime() + "@example.com";
    /**
     * The application is shared by the permission shadow, the location service shadow and the
     * lookup of started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void loggedInWithTwoBoundVehicles() throws Exception {
        App.fresh(Vehicle.MAIN_LINE);
        String token = App.account(login, "secret");
        // The regex captures the digits after "id_":, and the first match is the record id the
        // travel record is posted against.
        Matcher id = Pattern.compile("\"id_\":(\\d+)").matcher(call("POST", "user/handleConnet?cart_id_=" + Vehicle.MAIN_LINE + "&version_=android&name_=Mine", token));
        // find must succeed before group(1) can be read; if it fails, setup fails here.
        assertTrue(id.find());
        // a trip that ends at the vehicle's last position
        call("POST", "user/handleTravelRecord?cart_=" + id.group(1) + "&travelInfo="
                + URLEncoder.encode("[{\"latitude_\":22.5431,\"longitude_\":114.0579,\"speed_\":0}]", "UTF-8"), token);
        // The later list check expects MAIN_LINE at adapter position 1, after A100, which is bound
        // first.
        call("POST", "user/bindingCart?cart_id_=A100", token);
        call("POST", "user/bindingCart?cart_id_=" + Vehicle.MAIN_LINE, token);
        main = App.toMain(login, "secret");
    }

    @After
    public void closeApp() throws Exception {
        App.close();
    }

    @Test
    public void findTheConnectedVehicleOnTheMap() {
        App.connect(main);
        // The GPS fix at 22.54,114.05 is stamped with the current time and becomes the user's own
        // position.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.05);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

        main.findViewById(R.id.tv_find_car).performClick();
        MapActivity screen = App.next(MapActivity.class);
        ViewGroup map = (ViewGroup) screen.findViewById(R.id.map);
        TextView shown = (TextView) map.getChildAt(0);
        // addMark shifts both markers by 0.0011111 degrees
        waitFor(() -> shown.getText().toString().equals("camera 22.540000,114.050000 zoom 14\n"
                + "icon_search_car_4 title (desc) 22.541111,114.051111\n"
                + "icon_search_car_3 title (desc) 22.544211,114.059011\n"));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // RecyclerView binds its rows asynchronously, so the test waits until a holder exists at
        // position 1 before reading it.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("ID:" + Vehicle.MAIN_LINE + "(Locating)", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content)).getText().toString());

        // Clicking the map's second child starts a service. The test takes that intent and runs
        // FetchAddressIntentService on it by hand.
        map.getChildAt(1).performClick();
        Intent asked = shadowOf(app).getNextStartedService();
        IntentServiceController<FetchAddressIntentService> service = Robolectric.buildIntentService(FetchAddressIntentService.class, asked).create();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Harbour Road");
        address.setAddressLine(1, "Shenzhen");
        // The geocoder shadow returns one address with two lines, and the screen's log message
        // must join them with a newline.
        shadowOf(service.get().geocoder).setFromLocation(Collections.singletonList(address));
        service.handleIntent();
        waitFor(() -> ShadowLog.getLogsForTag("MapsActivity").stream().anyMatch(l -> l.msg.equals("mAddressOutput-->1 Harbour Road\nShenzhen")));
    }

    @Test
    public void refusedLocationPermissionShowsTheDeniedDialog() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(R.id.tv_find_car).performClick();
        // The MapActivity is built from the intent that App.started returned for it; setup takes
        // it through create, start and resume.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, App.started(MapActivity.class)).setup();
        MapActivity screen = controller.get();
        // Idling the main looper runs the tasks the screen posted while opening, including its
        // permission request.
        ShadowLooper.idleMainLooper();
        // with no own position, the vehicle the list selects still gets its marker
        TextView shown = (TextView) ((ViewGroup) screen.findViewById(R.id.map)).getChildAt(0);
        // Only the marker prefix is checked, because without an own position the coordinates come
        // from the vehicle selected in the list.
        waitFor(() -> shown.getText().toString().contains("icon_search_car_3 title (desc) "));
        int code = shadowOf(screen).getLastRequestedPermission().requestCode;
        // The result is delivered between pause and resume, the way the system returns from its
        // permission dialog.
        controller.pause();
        screen.onRequestPermissionsResult(code, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        // The dialog message is expected to be the literal text "location_permission_denied".
        assertEquals("location_permission_denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissing the dialog and idling the looper must finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void grantingTheAskedLocationPermissionShowsMyPosition() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(R.id.tv_find_car).performClick();
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, App.started(MapActivity.class)).setup();
        MapActivity screen = App.shown(controller.get());
        ShadowLooper.idleMainLooper();
        // Permissions are granted and a fix is simulated before the grant is delivered, so the
        // screen can read a position when it handles the result.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.05);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        // the user grants the request that the screen made as it opened
        int code = ReflectionHelpers.getStaticField(MapActivity.class, "PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION");
        controller.pause();
        screen.onRequestPermissionsResult(code, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        ViewGroup map = (ViewGroup) screen.findViewById(R.id.map);
        TextView shown = (TextView) map.getChildAt(0);
        // 22.54 + 0.0011111 gives 22.541111 and 114.05 + 0.0011111 gives 114.051111, so the
        // own-position marker appears once the grant is handled.
        waitFor(() -> shown.getText().toString().contains("icon_search_car_4 title (desc) 22.541111,114.051111\n"));
        assertEquals(View.VISIBLE, map.getChildAt(1).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
