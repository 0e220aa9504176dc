package com.melmera.speed.management;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melmera.speed.management.sccss.ui.discover.DeviceDiscoverActivity;
import com.melmera.speed.management.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void logInThenAutoLogin() throws Exception {
        account("login@example.com", "secret1");
        logIn("login@example.com", "secret1");
        assertEquals(32, RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("token", "").length());
        assertTrue(App.start().isFinishing());
        App.next(UserLogin.class);
        started(DeviceDiscoverActivity.class);
    }

    @Test
    public void registerWithMailedCode() {
        UserLogin login = toLogin();
        login.findViewById(R.id.deactivation_font).performClick();
        registerUser reg = App.next(registerUser.class);
        type(reg, R.id.mobile_numbere_data, "new@example.com");
        reg.findViewById(R.id.auth_code_button).performClick();
        App.waitFor(() -> ApiServer.lastCode("new@example.com") != null);
        type(reg, R.id.auth_code_data, ApiServer.lastCode("new@example.com"));
        reg.findViewById(R.id.save_button_skip).performClick();
        App.waitFor(() -> reg.findViewById(R.id.cell_phone_number).getVisibility() == View.GONE);
        type(reg, R.id.nickname_data, "secret2");
        type(reg, R.id.register_password_data, "secret2");
        reg.findViewById(R.id.save_button_skip).performClick();
        started(DeviceDiscoverActivity.class);
        logIn("new@example.com", "secret2");
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        account("forgot@example.com", "old1");
        toLogin().findViewById(R.id.forget_the_password_font).performClick();
        ForgetPassword fp = App.next(ForgetPassword.class);
        type(fp, R.id.forget_password_name_data, "forgot@example.com");
        String registration = ApiServer.lastCode("forgot@example.com");
        fp.findViewById(R.id.auth_code_forget_button).performClick();
        App.waitFor(() -> !registration.equals(ApiServer.lastCode("forgot@example.com")));
        type(fp, R.id.auth_code_forget_data, ApiServer.lastCode("forgot@example.com"));
        fp.findViewById(R.id.forget_password_button_skip).performClick();
        App.waitFor(() -> fp.findViewById(R.id.forget_pwd).getVisibility() == View.GONE);
        type(fp, R.id.install_pwd_new, "new3");
        type(fp, R.id.install_pwd_data, "new3");
        fp.findViewById(R.id.forget_password_button_skip).performClick();
        App.next(UserLogin.class);
        logIn("forgot@example.com", "new3");
    }

    @Test
    public void changePassword() throws Exception {
        account("change@example.com", "old4");
        logIn("change@example.com", "old4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.my_information).performClick();
        App.waitFor(() -> main.findViewById(R.id.change_password) != null);
        main.findViewById(R.id.change_password).performClick();
        ChangePasswordActivity cp = App.next(ChangePasswordActivity.class);
        type(cp, R.id.account_info, "change@example.com");
        cp.findViewById(R.id.save_button_skip).performClick();
        type(cp, R.id.cell_old_password_data, "old4");
        type(cp, R.id.new_password, "new4");
        type(cp, R.id.register_password_data, "new4");
        cp.findViewById(R.id.save_button_skip).performClick();
        App.waitFor(cp::isFinishing);
        logIn("change@example.com", "new4");
    }

    @Test
    public void emptyFieldsShowTheirMessage() {
        UserLogin login = toLogin();
        login.findViewById(R.id.login_button_skip).performClick();
        assertDialog(R.string.number_unable_empty);
        type(login, R.id.user_name_data, "someone@example.com");
        login.findViewById(R.id.login_button_skip).performClick();
        assertDialog(R.string.password_unable_empty);

        registerUser reg = Robolectric.buildActivity(registerUser.class).setup().get();
        reg.findViewById(R.id.auth_code_button).performClick();
        assertDialog(R.string.number_unable_empty);
        reg.findViewById(R.id.save_button_skip).performClick();
        assertEquals(reg.getString(R.string.number_unable_empty), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.mobile_numbere_data, "someone@example.com");
        reg.findViewById(R.id.save_button_skip).performClick();
        assertDialog(R.string.auth_code_vacancy);

        ForgetPassword fp = Robolectric.buildActivity(ForgetPassword.class).setup().get();
        fp.findViewById(R.id.auth_code_forget_button).performClick();
        assertDialog(R.string.number_unable_empty);
        ShadowToast.reset();
        fp.findViewById(R.id.forget_password_button_skip).performClick();
        assertEquals(fp.getString(R.string.number_unable_empty), ShadowToast.getTextOfLatestToast());

        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("userPhone", "someone@example.com").commit();
        ChangePasswordActivity cp = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(cp, R.id.account_info, "someone@example.com");
        cp.findViewById(R.id.save_button_skip).performClick();
        cp.findViewById(R.id.save_button_skip).performClick();
        assertDialog(R.string.password_unable_empty);
    }

    /** A later run of the app: WelcomeActivity goes straight to UserLogin. */
    private static UserLogin toLogin() {
        RuntimeEnvironment.getApplication().getSharedPreferences("vehicleMessage", Context.MODE_PRIVATE)
                .edit().putBoolean("HaveUse", true).putBoolean("HaveLogin", false).commit();
        App.start();
        return App.next(UserLogin.class);
    }

    /** Logs in from the app's start on the login screen and sees the discovery screen open. */
    private static void logIn(String login, String password) {
        UserLogin screen = toLogin();
        type(screen, R.id.user_name_data, login);
        type(screen, R.id.login_password_data, password);
        screen.findViewById(R.id.login_button_skip).performClick();
        started(DeviceDiscoverActivity.class);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("vehicleMessage", 0).getBoolean("HaveLogin", false));
    }

    /** Waits until the app starts an activity of this class, without bringing it up. */
    private static void started(Class<? extends Activity> cls) {
        App.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName());
        });
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void assertDialog(int message) {
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** An account made through the server's own calls (registration code read from its mail log). */
    private static void account(String login, String password) throws Exception {
        ApiServer.start();
        call("GET", "registCode?login_=" + login);
        call("POST", "checkRegistCode?login_=" + login + "&code_=" + ApiServer.lastCode(login));
        call("POST", "buildUserInfo?login_=" + login + "&password_=" + MD5Util.encrypt(password));
    }

    private static void call(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:9050/v1/account/" + path).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            assertTrue(new Scanner(in).useDelimiter("\\A").next().startsWith("{\"status\":1"));
        }
    }
}
