/*
 * Drives the account screens end to end against the stub API server: login and auto-login,
 * registration with an emailed code, password reset and change, and the messages for empty fields,
 * refused codes and an unreachable server. Each test moves through screens with the App harness,
 * which starts activities, types into fields and waits for the next screen. ApiServer.lastCode
 * supplies the verification codes. Validation failures are read back from the latest alert dialog
 * or toast.
 */
package com.melmera.speed.management;

import android.view.View;

import com.melmera.speed.management.sccss.ui.discover.DeviceDiscoverActivity;
import com.melmera.speed.management.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void logInThenAutoLogin() throws Exception {
        // The account is made directly through server calls, so only the login screen is under
        // test here.
        App.account("login@example.com", "secret1");
        App.logIn("login@example.com", "secret1");
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("vehicleMessage", 0).getBoolean("HaveLogin", false));
        // The stored token is expected to be exactly 32 characters long.
        assertEquals(32, RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("token", "").length());
        // the password is kept only as the hash the server gets, never as typed
        assertEquals(MD5Util.encrypt("secret1"), RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("userPwd", ""));
        // With HaveLogin stored, the welcome screen finishes at once, opens login, and login then
        // goes on to discovery without typing.
        assertTrue(App.start().isFinishing());
        App.next(UserLogin.class);
        App.started(DeviceDiscoverActivity.class);
    }

    @Test
    public void registerWithMailedCode() {
        // This link on the login screen opens registration.
        App.toLogin().findViewById(R.id.deactivation_font).performClick();
        registerUser reg = App.next(registerUser.class);
        App.type(reg, R.id.mobile_numbere_data, "new@example.com");
        // Asking for a code makes the server record one for the address, and the test reads it
        // back with lastCode.
        reg.findViewById(R.id.auth_code_button).performClick();
        App.waitFor(() -> ApiServer.lastCode("new@example.com") != null);
        App.type(reg, R.id.auth_code_data, ApiServer.lastCode("new@example.com"));
        reg.findViewById(R.id.save_button_skip).performClick();
        // Once the code is accepted, the address row hides and the same button moves to the
        // password step.
        App.waitFor(() -> reg.findViewById(R.id.cell_phone_number).getVisibility() == View.GONE);
        reg.findViewById(R.id.save_button_skip).performClick();
        // Pressing again with the password still empty brings up the empty-password dialog.
        assertDialog(R.string.password_unable_empty);
        App.type(reg, R.id.nickname_data, "secret");
        App.type(reg, R.id.register_password_data, "secret");
        // Each field was set to secret and then gets 2 typed as a keyboard would, so both hold
        // secret2, the password of the final login.
        App.keyboard(reg, R.id.nickname_data, "2");
        App.keyboard(reg, R.id.register_password_data, "2");
        reg.findViewById(R.id.save_button_skip).performClick();
        App.started(DeviceDiscoverActivity.class);
        // Logging in with secret2 shows the server holds the new account.
        App.logIn("new@example.com", "secret2");
    }

    @Test
    public void codeRefusalsAndFailuresShowTheirMessage() throws Exception {
        App.account("taken@example.com", "secret5");
        App.toLogin().findViewById(R.id.deactivation_font).performClick();
        registerUser reg = App.next(registerUser.class);
        App.type(reg, R.id.mobile_numbere_data, "taken@example.com");
        reg.findViewById(R.id.auth_code_button).performClick();
        // An address that is already registered gets the account_registered toast instead of a
        // code.
        App.waitFor(() -> reg.getString(R.string.account_registered).equals(ShadowToast.getTextOfLatestToast()));
        // a code asked for one address, then the address edited before the check
        App.type(reg, R.id.mobile_numbere_data, "other@example.com");
        reg.findViewById(R.id.auth_code_button).performClick();
        App.waitFor(() -> ApiServer.lastCode("other@example.com") != null);
        App.type(reg, R.id.auth_code_data, ApiServer.lastCode("other@example.com"));
        App.type(reg, R.id.mobile_numbere_data, "other2@example.com");
        // The code was issued for other@ but the field now holds other2@, so the app rejects it;
        // no wait is needed because the toast is there as soon as the click returns.
        reg.findViewById(R.id.save_button_skip).performClick();
        assertEquals(reg.getString(R.string.verify_failure), ShadowToast.getTextOfLatestToast());
        reg.findViewById(R.id.auth_code_button).performClick();
        App.waitFor(() -> ApiServer.lastCode("other2@example.com") != null);
        // the check cannot reach the server
        App.type(reg, R.id.auth_code_data, ApiServer.lastCode("other2@example.com"));
        // With the server stopped, the code check cannot connect and shows registration_failed.
        ApiServer.stop();
        reg.findViewById(R.id.save_button_skip).performClick();
        App.waitFor(() -> reg.getString(R.string.registration_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the restart a new code for the same address still arrives, so the screen keeps
        // working after a failed check.
        ApiServer.start();
        reg.findViewById(R.id.auth_code_button).performClick();
        App.waitFor(() -> ApiServer.lastCode("other2@example.com") != null);

        // the same on the forgotten-password screen: a check that cannot reach the server says so
        reg.findViewById(R.id.register_rollback).performClick();
        App.next(UserLogin.class).findViewById(R.id.forget_the_password_font).performClick();
        ForgetPassword fp = App.next(ForgetPassword.class);
        App.type(fp, R.id.forget_password_name_data, "other2@example.com");
        // This code was never issued; with the server down, only the connection failure matters.
        App.type(fp, R.id.auth_code_forget_data, "123456");
        // Cleared so an earlier registration_failed toast cannot satisfy the wait below.
        ShadowToast.reset();
        ApiServer.stop();
        fp.findViewById(R.id.forget_password_button_skip).performClick();
        App.waitFor(() -> fp.getString(R.string.registration_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Restarted so later tests in the same JVM find the server running.
        ApiServer.start();
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        App.account("forgot@example.com", "old1");
        App.toLogin().findViewById(R.id.forget_the_password_font).performClick();
        ForgetPassword fp = App.next(ForgetPassword.class);
        App.type(fp, R.id.forget_password_name_data, "forgot@example.com");
        // Creating the account already issued a code; keeping it lets the wait below tell when a
        // new code has been issued.
        String registration = ApiServer.lastCode("forgot@example.com");
        fp.findViewById(R.id.auth_code_forget_button).performClick();
        App.waitFor(() -> !registration.equals(ApiServer.lastCode("forgot@example.com")));
        App.type(fp, R.id.auth_code_forget_data, ApiServer.lastCode("forgot@example.com"));
        // A code issued for one address is checked against a different address in the field and
        // fails at once, as on registration.
        App.type(fp, R.id.forget_password_name_data, "forgot2@example.com");
        fp.findViewById(R.id.forget_password_button_skip).performClick();
        assertEquals(fp.getString(R.string.verify_failure), ShadowToast.getTextOfLatestToast());
        App.type(fp, R.id.forget_password_name_data, "forgot@example.com");
        fp.findViewById(R.id.forget_password_button_skip).performClick();
        // Once the code is accepted, the account section hides and the button moves to the
        // new-password step.
        App.waitFor(() -> fp.findViewById(R.id.forget_pwd).getVisibility() == View.GONE);
        fp.findViewById(R.id.forget_password_button_skip).performClick();
        assertDialog(R.string.password_unable_empty);
        App.type(fp, R.id.install_pwd_new, "new3");
        App.type(fp, R.id.install_pwd_data, "new3");
        fp.findViewById(R.id.forget_password_button_skip).performClick();
        // Saving returns to login, where only the new password is then used.
        App.next(UserLogin.class);
        App.logIn("forgot@example.com", "new3");
    }

    @Test
    public void changePassword() throws Exception {
        App.account("change@example.com", "old4");
        App.logIn("change@example.com", "old4");
        // the main screen as discovery opens it for an identified vehicle (no vehicle needed for this job)
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.my_information).performClick();
        // The information tab fills in asynchronously, so the test waits for the change-password
        // view before clicking it.
        App.waitFor(() -> main.get().findViewById(R.id.change_password) != null);
        main.get().findViewById(R.id.change_password).performClick();
        ChangePasswordActivity cp = App.next(ChangePasswordActivity.class);
        // The main screen is torn down once the password screen is up.
        main.pause().stop().destroy();
        App.type(cp, R.id.account_info, "change@example.com");
        cp.findViewById(R.id.save_button_skip).performClick();
        cp.findViewById(R.id.save_button_skip).performClick();
        assertDialog(R.string.password_unable_empty);
        App.type(cp, R.id.cell_old_password_data, "old5");
        App.type(cp, R.id.new_password, "new4");
        App.type(cp, R.id.register_password_data, "new4");
        cp.findViewById(R.id.save_button_skip).performClick();
        // A wrong old password gets account_number_mistake at once, with no wait on the server.
        assertEquals(cp.getString(R.string.account_number_mistake), ShadowToast.getTextOfLatestToast());
        App.type(cp, R.id.cell_old_password_data, "old");
        App.type(cp, R.id.new_password, "new");
        App.type(cp, R.id.register_password_data, "new");
        // The fields hold old, new and new; typing 4 by keyboard makes them old4, new4 and new4.
        App.keyboard(cp, R.id.cell_old_password_data, "4");
        App.keyboard(cp, R.id.new_password, "4");
        App.keyboard(cp, R.id.register_password_data, "4");
        cp.findViewById(R.id.save_button_skip).performClick();
        // Success finishes the screen; logging in with new4 confirms the server took the change.
        App.waitFor(cp::isFinishing);
        App.logIn("change@example.com", "new4");
    }

    @Test
    public void emptyFieldsShowTheirMessage() {
        UserLogin login = App.toLogin();
        // With both fields empty, the login name is checked first.
        login.findViewById(R.id.login_button_skip).performClick();
        assertDialog(R.string.number_unable_empty);
        App.type(login, R.id.user_name_data, "someone@example.com");
        login.findViewById(R.id.login_button_skip).performClick();
        assertDialog(R.string.password_unable_empty);

        login.findViewById(R.id.deactivation_font).performClick();
        registerUser reg = App.next(registerUser.class);
        reg.findViewById(R.id.auth_code_button).performClick();
        assertDialog(R.string.number_unable_empty);
        // Registering with no address shows a toast, while asking for a code shows a dialog.
        reg.findViewById(R.id.save_button_skip).performClick();
        assertEquals(reg.getString(R.string.number_unable_empty), ShadowToast.getTextOfLatestToast());
        App.type(reg, R.id.mobile_numbere_data, "someone@example.com");
        reg.findViewById(R.id.save_button_skip).performClick();
        // An address without a code brings up the auth_code_vacancy dialog.
        assertDialog(R.string.auth_code_vacancy);

        reg.findViewById(R.id.register_rollback).performClick();
        App.next(UserLogin.class).findViewById(R.id.forget_the_password_font).performClick();
        ForgetPassword fp = App.next(ForgetPassword.class);
        fp.findViewById(R.id.auth_code_forget_button).performClick();
        assertDialog(R.string.number_unable_empty);
        // Reset so the toast left by registration cannot match here.
        ShadowToast.reset();
        fp.findViewById(R.id.forget_password_button_skip).performClick();
        assertEquals(fp.getString(R.string.number_unable_empty), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Compares the latest alert dialog's message with the string resource, then dismisses the
     * dialog so the screen is in front again for the next click.
     */
    private static void assertDialog(int message) {
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}
