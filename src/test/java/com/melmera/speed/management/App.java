package com.melmera.speed.management;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;

import com.melmera.speed.management.http.HttpUrlFormat;
import com.melmera.speed.management.sccss.buletooth.QBlueToothManager;
import com.melmera.speed.management.sccss.ui.discover.DeviceDiscoverActivity;
import com.melmera.speed.management.utils.MD5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.ApiServer;
import stubs.vehicle.Vehicle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test harness: runs the app from its launcher and follows the screens it opens. */
public final class App {

    static {
        ApiServer.start();
    }

    /** The screens brought up in this test, closed by close(). */
    private static final List<Activity> shown = new ArrayList<>();

    private App() {
    }

    /**
     * As a new process of the app: no screen listening to the Bluetooth link, a fresh server,
     * location granted; then the vehicle stand-in with this id in range.
     */
    public static Vehicle fresh(String id) throws IOException {
        ReflectionHelpers.<List<?>>getField(QBlueToothManager.getInstance(), "listeners").clear();
        QBlueToothManager.getInstance().disconnect();
        HttpUrlFormat.hidden = true;
        ApiServer.stop();
        ApiServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return new Vehicle(id);
    }

    /** Ends the test's run of the app: drops the link, closes the screens it showed. */
    public static void close() throws InterruptedException {
        QBlueToothManager.getInstance().disconnect();
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        Instrumentation system = new Instrumentation();
        for (Activity a : shown) {
            if (!a.isDestroyed()) {
                a.finish();
                system.callActivityOnStop(a);
                system.callActivityOnDestroy(a);
            }
        }
        shown.clear();
    }

    /** Starts the launcher, WelcomeActivity, as the system would. */
    public static Activity start() {
        return shown(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    }

    /** Counts a screen the test brought up itself among those close() closes. */
    public static <T extends Activity> T shown(T activity) {
        shown.add(activity);
        return activity;
    }

    /** Runs the app, its clock five times faster than real time, until cond holds. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the app starts an activity of the given class and returns its intent. */
    public static Intent started(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start an activity of the given class and brings it up. */
    public static <T extends Activity> T next(Class<T> cls) {
        return shown(Robolectric.buildActivity(cls, started(cls)).setup().get());
    }

    /** A later run of the app, logged out: WelcomeActivity goes straight to UserLogin. */
    public static UserLogin toLogin() {
        RuntimeEnvironment.getApplication().getSharedPreferences("vehicleMessage", 0)
                .edit().putBoolean("HaveUse", true).putBoolean("HaveLogin", false).commit();
        start();
        return next(UserLogin.class);
    }

    /** Logs in on the login screen from the app's start; the discovery screen then opens. */
    public static DeviceDiscoverActivity logIn(String login, String password) {
        UserLogin screen = toLogin();
        type(screen, R.id.user_name_data, login);
        type(screen, R.id.login_password_data, password);
        screen.findViewById(R.id.login_button_skip).performClick();
        return next(DeviceDiscoverActivity.class);
    }

    /** Logs in, finds the vehicle stand-in by classic discovery and taps it: the main screen. */
    public static MainActivity toMain(String login, String password) {
        DeviceDiscoverActivity discover = logIn(login, password);
        discover.findViewById(R.id.btn_discover).performClick();
        RecyclerView list = (RecyclerView) discover.findViewById(R.id.list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(discover::isFinishing);
        return next(MainActivity.class);
    }

    /** On the home tab: scans over BLE, taps the first vehicle listed and waits for the link. */
    public static void connect(MainActivity main) {
        main.findViewById(R.id.hcitoolscan_image).performClick();
        ListView list = (ListView) main.findViewById(R.id.hcitoolscan_listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        waitFor(() -> main.findViewById(R.id.vehicle).getVisibility() == View.GONE);
    }

    /** Types at the end of the field as a keyboard does: the word composed letter by letter, then committed. */
    public static void keyboard(Activity screen, int id, String text) {
        EditText field = (EditText) screen.findViewById(id);
        field.setSelection(field.length());
        InputConnection keys = field.onCreateInputConnection(new EditorInfo());
        for (int i = 1; i <= text.length(); i++) {
            keys.setComposingText(text.substring(0, i), 1);
        }
        keys.finishComposingText();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A new account made through the server's own calls (code read from its mail); its token. */
    public static String account(String login, String password) throws Exception {
        call("GET", "account/registCode?login_=" + login, null);
        call("POST", "account/checkRegistCode?login_=" + login + "&code_=" + ApiServer.lastCode(login), null);
        Matcher m = Pattern.compile("\"token_\":\"(\\w+)\"").matcher(call("POST",
                "account/buildUserInfo?login_=" + login + "&password_=" + MD5Util.encrypt(password), null));
        assertTrue(m.find());
        return m.group(1);
    }

    /** Calls the server stand-in as the app does (path after /v1/); returns the body of a success. */
    public static String call(String method, String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.1:9050/v1/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (InputStream in = c.getInputStream()) {
            String body = new Scanner(in).useDelimiter("\\A").next();
            assertTrue(body, body.startsWith("{\"status\":1"));
            return body;
        }
    }
}
