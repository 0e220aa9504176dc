/*
 * Tests the server-backed screens of the mine and functions tabs. Each test starts from a new
 * account whose token lets it call the server directly through App.call, to seed data or to check
 * what the app stored. Screens are reached through mine or toMain and driven by clicks and typed
 * text. Results are awaited as toasts, list counts or server answers. Native graphics mode lets
 * frame draw the screen, which advances the real view animations that pull turns on for
 * swipe-to-refresh.
 */
package com.melmera.speed.management;

import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmera.speed.management.utils.MD5Util;
import com.melmera.speed.management.utils.dialog.BaseDialogManager;
import com.melmera.speed.management.utils.dialog.YunBaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import stubs.server.ApiServer;
import stubs.vehicle.Vehicle;

import static com.melmera.speed.management.App.call;
import static com.melmera.speed.management.App.type;
import static com.melmera.speed.management.App.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vehicles and trips on the server, from the app's start; real graphics so that frames can be drawn (see frame). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehiclesTest {
    /**
     * nanoTime gives each test instance a login of its own.
     */
    private final String login = "cars" + System.nanoTime() + "@example.com";
    private MainActivity main;
    /**
     * Returned when the account is created, and passed to App.call for authenticated requests.
     */
    private String token;

    @Before
    public void loggedIn() throws Exception {
        App.fresh(Vehicle.MAIN_LINE);
        token = App.account(login, "secret");
    }

    @After
    public void closeApp() throws Exception {
        // Turns off the real view animations that pull may have turned on, before the app closes.
        ShadowView.setUseRealViewAnimations(false);
        App.close();
    }

    @Test
    public void bindAndUnbindVehicles() throws Exception {
        mine().findViewById(R.id.car_manager).performClick();
        CarManagerActivity screen = App.next(CarManagerActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        bind(screen, "A100");
        bind(screen, "A200");
        // The two different ids both bind, and the list shows both once it has reloaded.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        bind(screen, "A100");
        // Binding A100 again is refused with this toast, and the list keeps its two rows.
        waitFor(() -> "This vehicle is already bound".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Deleting row 0 (A100) asks for confirmation in a dialog, and but_right confirms.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_right).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("ID:A200", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_content));
        // The server no longer lists A100 among this account's bound vehicles.
        assertFalse(call("GET", "user/getBindingCartList", token).contains("A100"));

        // the add dialog's builder, used again to show the dialog once more
        YunBaseDialog.Builder again = BaseDialogManager.getInstance().getBuilder(screen).haveTitle(true)
                .setTitle(screen.getString(R.string.add_car))
                .setMessageView(LayoutInflater.from(screen).inflate(R.layout.view_dialog_add_car, null))
                .setLeftButtonText(screen.getString(R.string.cancel)).setRightButtonText(screen.getString(R.string.confirm));
        // The dialog is shown and dismissed, then created and shown again from the same builder;
        // the second dialog must still show its input field.
        again.create().show();
        ShadowDialog.getLatestDialog().dismiss();
        Dialog second = again.create();
        second.show();
        assertTrue(second.isShowing());
        assertEquals(View.VISIBLE, second.findViewById(R.id.edt_input).getVisibility());
        second.dismiss();
    }

    @Test
    public void renameOtherEquipment() throws Exception {
        // Two devices named First and Second are seeded directly on the server, to be listed under
        // other equipment.
        call("POST", "user/handleConnet?cart_id_=B1&version_=android&name_=First", token);
        call("POST", "user/handleConnet?cart_id_=B2&version_=android&name_=Second", token);
        mine().findViewById(R.id.other_equipment).performClick();
        OtherEquipmentActivity screen = App.next(OtherEquipmentActivity.class);
        ListView list = screen.findViewById(R.id.mListview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 1 is Second; clicking it fills the rename field with its current name.
        list.performItemClick(null, 1, 1);
        assertEquals("Second", ((EditText) screen.findViewById(R.id.modification)).getText().toString());
        // An empty name is rejected with the failure toast.
        type(screen, R.id.modification, "");
        screen.findViewById(R.id.linear_save).performClick();
        waitFor(() -> screen.getString(R.string.amend_name_failure).equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.modification, "Renamed");
        screen.findViewById(R.id.linear_save).performClick();
        // A saved name hides the rename panel; reopening the screen shows the new name as read
        // back from the server.
        waitFor(() -> screen.findViewById(R.id.amend_name_layout).getVisibility() == View.GONE);
        main.findViewById(R.id.other_equipment).performClick();
        ListView again = App.next(OtherEquipmentActivity.class).findViewById(R.id.mListview);
        waitFor(() -> again.getAdapter().getCount() == 2);
        assertEquals("Renamed", text(again.getAdapter().getView(1, null, again), R.id.name_data));
    }

    @Test
    public void tripsPageRefreshAndShare() throws Exception {
        // Creates 23 trips, at minutes 10 through 32, so the list loads pages of 10 as it scrolls
        // to each last row: 10, then 20, then 23.
        for (int i = 10; i < 33; i++) trip(i);
        // the unit screen stores this when the vehicle reports miles
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("unit", "American_unit").commit();
        // With American_unit stored, a mileage of 10 shows as 6.2 mp, which is 10 × 0.6214 rounded
        // to one decimal.
        mine().findViewById(R.id.ll_my_track).performClick();
        Travel_record_activity screen = App.next(Travel_record_activity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.id_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_huaxinlicheng).endsWith(": 6.2 mp"));
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 23);
        // The trip at minute 33 appears only after a refresh, which reloads page one with the
        // newest trip first.
        trip(33);
        list.scrollToPosition(0);
        // Waits until the list is scrolled to its top, because SwipeRefreshLayout starts a pull
        // only when its child cannot scroll up.
        waitFor(() -> !list.canScrollVertically(-1));
        pull((SwipeRefreshLayout) screen.findViewById(R.id.layout_swipe_refresh));
        // frame() draws on each poll so the refresh animation advances. The list then drops back
        // to 10 rows, with the minute-33 trip first.
        waitFor(() -> frame() && list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(0) != null
                && text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_shijina).endsWith(":33"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The details screen is built from the intent that the row click started.
        Intent details = App.started(TravelDetailsActivity.class);
        TravelDetailsActivity page = Robolectric.buildActivity(TravelDetailsActivity.class, details).setup().get();
        page.findViewById(R.id.tv_share).performClick();
        // Share starts an ACTION_SEND intent whose text carries the share link with the trip id
        // taken from the details intent.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/#/shareRecord?id_=" + details.getStringExtra("id")));
    }

    @Test
    public void setTheVehiclePassword() throws Exception {
        toMain();
        App.connect(main);
        main.findViewById(R.id.menus_information).performClick();
        waitFor(() -> main.findViewById(R.id.vehicle_password) != null);
        main.findViewById(R.id.vehicle_password).performClick();
        VehiclePasswordActivity screen = App.next(VehiclePasswordActivity.class);
        // Saving without a code shows an alert asking for one.
        screen.findViewById(R.id.save_button_skip).performClick();
        assertEquals(screen.getString(R.string.auth_code_vacancy), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Requests a reset code so the server holds one for this login, read back through
        // ApiServer.lastCode.
        call("GET", "account/resetCode?login_=" + login, null);
        // The x prefix makes the code wrong, which gives the toast below.
        type(screen, R.id.auth_code_data, "x" + ApiServer.lastCode(login));
        screen.findViewById(R.id.save_button_skip).performClick();
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.auth_code_data, ApiServer.lastCode(login));
        screen.findViewById(R.id.save_button_skip).performClick();
        // The right code reveals the password fields.
        waitFor(() -> screen.findViewById(R.id.affirm_pwd).getVisibility() == View.VISIBLE);
        // Sets the vehicle password on the server to 1357, hashed with MD5Util as in the later
        // checks, so the old password 0000 typed next is wrong.
        call("POST", "user/updateCartPassword?cart_id_=" + Vehicle.MAIN_LINE + "&password_=" + MD5Util.encrypt("1357"), token);
        type(screen, R.id.cell_old_password_data, "0000");
        type(screen, R.id.new_password, "246");
        type(screen, R.id.register_password_data, "246");
        // Each new-password field gets 246 set and a final 8 typed as a key, ending as 2468, which
        // is what the last check expects.
        App.keyboard(screen, R.id.new_password, "8");
        App.keyboard(screen, R.id.register_password_data, "8");
        screen.findViewById(R.id.save_button_skip).performClick();
        // With the wrong old password, the failure toast shows, the screen stays open and the
        // server still accepts 1357.
        waitFor(() -> screen.getString(R.string.amend_password_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(call("POST", "user/checkCartPassword?cart_id_=" + Vehicle.MAIN_LINE + "&password_=" + MD5Util.encrypt("1357"), token).contains("\"data\":\"success\""));
        type(screen, R.id.cell_old_password_data, "1357");
        screen.findViewById(R.id.save_button_skip).performClick();
        // With 1357 as the old password, the save succeeds, the screen finishes and the server now
        // accepts 2468.
        waitFor(screen::isFinishing);
        assertTrue(call("POST", "user/checkCartPassword?cart_id_=" + Vehicle.MAIN_LINE + "&password_=" + MD5Util.encrypt("2468"), token).contains("\"data\":\"success\""));
    }

    private void toMain() {
        main = App.toMain(login, "secret");
    }

    /** The main screen's "mine" tab. */
    private MainActivity mine() {
        toMain();
        main.findViewById(R.id.my_information).performClick();
        waitFor(() -> main.findViewById(R.id.car_manager) != null);
        return main;
    }

    private void trip(int minute) throws Exception {
        // Posts one trip whose start minute is the argument, with mileage 10, time 600 and top
        // speed 20; the list's time column ends with that minute.
        call("POST", "user/handleTravelRecord?cart_=0&type_=1&start_time_=2024-05-01+10:" + minute
                + "&total_mileage_=10&total_time_=600&top_speed_=20", token);
    }

    private static void bind(CarManagerActivity screen, String id) {
        screen.findViewById(R.id.tv_add).performClick();
        // The add dialog is the latest one shown; its edt_input takes the id, and but_right
        // confirms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_input)).setText(id);
        dialog.findViewById(R.id.but_right).performClick();
    }

    /** Drags down on the list's top, as a pull to refresh; its animation runs as frames are drawn. */
    private static void pull(SwipeRefreshLayout layout) {
        // The refresh spinner's animation needs real view animations; closeApp turns them off
        // again.
        ShadowView.setUseRealViewAnimations(true);
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 40, 200 and 600, each 20 ms apart, then up at 600 after 100 ms: a
        // 590 px drag, which the refresh wait in the test relies on triggering.
        int[] ys = {10, 40, 200, 600};
        for (int i = 0; i < ys.length; i++)
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Draws the screen as the display would, which moves view animations on. */
    private static boolean frame() {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().getUiAutomation().takeScreenshot();
        // Returns true so that it can lead a waitFor condition, drawing one frame on each poll.
        return true;
    }

    private static String text(View row, int id) {
        // Text of the TextView with this id inside a row view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
