/*
 * Robolectric tests cover the "mine" tab and the screens it opens: settings, service centre,
 * guide, ranking and logout. loggedInOnTheMineTab registers an account with a unique login,
 * reaches MainActivity and opens the tab, waiting until write_off is inflated. Tests click rows
 * and either take the resulting activity with App.next or check only the started intent with
 * App.started. GlowingEdges is a Robolectric shadow applied to a single test through @Config, and
 * swipeLeft drives the guide pager with raw touch events.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmera.speed.management.http.HttpUrlFormat;
import com.melmera.speed.management.view.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.vehicle.Vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    private MainActivity main;
    private String login;

    @Before
    public void loggedInOnTheMineTab() throws Exception {
        App.fresh(Vehicle.MAIN_LINE);
        // The login is kept in a field because mineTab logs in again with it after the logout in
        // logOutFromSettingsAndFromTheMineTab.
        login = "menus" + System.nanoTime() + "@example.com";
        App.account(login, "secret");
        mineTab();
    }

    private void mineTab() {
        main = App.toMain(login, "secret");
        main.findViewById(R.id.my_information).performClick();
        // The tab counts as shown once write_off is in the view hierarchy.
        App.waitFor(() -> main.findViewById(R.id.write_off) != null);
    }

    @After
    public void closeApp() throws Exception {
        App.close();
    }

    @Test
    public void mineTabShowsTheUserAndOpensEachRow() {
        // The shown name must start with "menus", the prefix of this test's login.
        assertTrue(((TextView) main.findViewById(R.id.electric_quantity_name)).getText().toString().startsWith("menus"));
        // The avatar drawable arrives asynchronously, so the test polls until it is set.
        App.waitFor(() -> ((ImageView) main.findViewById(R.id.electric_quantity)).getDrawable() != null);
        // rows and screens are paired by index and both hold eight entries. Clicking rows[i] must
        // start screens[i], and asSubclass throws if a class is not an Activity.
        int[] rows = {R.id.car_manager, R.id.ll_find_car, R.id.ll_my_track, R.id.change_password, R.id.serve_centre,
                R.id.other_equipment, R.id.ranking, R.id.my_setting};
        Class<?>[] screens = {CarManagerActivity.class, MapActivity.class, Travel_record_activity.class, ChangePasswordActivity.class,
                ServeCentreActivity.class, OtherEquipmentActivity.class, RankingActivity.class, MySettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            App.started(screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void settingsMenuOpensItsRows() {
        main.findViewById(R.id.my_setting).performClick();
        MySettingActivity settings = App.next(MySettingActivity.class);
        settings.findViewById(R.id.change_password).performClick();
        // Each settings row is checked only through the intent it starts; the settings activity
        // stays the one clicked on.
        App.started(ChangePasswordActivity.class);
        settings.findViewById(R.id.serve_centre).performClick();
        App.started(ServeCentreActivity.class);
        settings.findViewById(R.id.other_equipment).performClick();
        App.started(OtherEquipmentActivity.class);
    }

    @Test
    @Config(shadows = GlowingEdges.class)
    public void serviceCentreRowsAndTheGuide() {
        main.findViewById(R.id.serve_centre).performClick();
        ServeCentreActivity centre = App.next(ServeCentreActivity.class);
        // Each triple holds the row to click, the centre's TextView whose text must become the
        // info screen's headline, and the info view that must be visible.
        int[][] rows = {{R.id.phone_customer_service, R.id.phone, R.id.linear_phone},
                {R.id.official_wechat, R.id.wechat, R.id.linear_wechat}, {R.id.official_website, R.id.website, R.id.webView}};
        for (int[] row : rows) {
            centre.findViewById(row[0]).performClick();
            OfficialInformationActivity info = App.next(OfficialInformationActivity.class);
            assertEquals(((TextView) centre.findViewById(row[1])).getText(), ((TextView) info.findViewById(R.id.headline)).getText());
            assertEquals(View.VISIBLE, info.findViewById(row[2]).getVisibility());
            // the volume keys stay the system's on this screen
            assertFalse(info.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            // rollback leads back to the service centre, and centre is reassigned so the next row
            // is clicked on the current instance.
            info.findViewById(R.id.rollback).performClick();
            centre = App.next(ServeCentreActivity.class);
        }
        centre.findViewById(R.id.official_common_issue).performClick();
        WebViewActivity faq = App.next(WebViewActivity.class);
        // The FAQ web view must have loaded HttpUrlFormat.HTTP_URL and must hide its share button.
        assertEquals(HttpUrlFormat.HTTP_URL, shadowOf((WebView) faq.findViewById(R.id.baseweb_webview)).getLastLoadedUrl());
        assertEquals(View.GONE, faq.findViewById(R.id.tv_share).getVisibility());
        // After the FAQ closes, the centre kept from the loop also opens a WebViewActivity from
        // official__issue.
        faq.findViewById(R.id.rollback_layout).performClick();
        centre.findViewById(R.id.official__issue).performClick();
        App.next(WebViewActivity.class);
        centre.findViewById(R.id.ll_new_guide).performClick();
        GuideActivity guide = App.next(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.GuidePagerId);
        // There are 16 pages, so index 15 is the last. Dragging left from there goes past the end,
        // and that must finish the guide.
        assertEquals(16, pager.getAdapter().getCount());
        pager.setCurrentItem(15, false);
        swipeLeft(pager);
        assertTrue(guide.isFinishing());

        // The guide must also open from the menus_information tab of main.
        main.findViewById(R.id.menus_information).performClick();
        App.waitFor(() -> main.findViewById(R.id.ll_new_guide) != null);
        main.findViewById(R.id.ll_new_guide).performClick();
        // The guide is built from its started intent, so recreate can replay that intent.
        ActivityController<GuideActivity> turned = Robolectric.buildActivity(GuideActivity.class, App.started(GuideActivity.class)).setup();
        App.shown(turned.get());
        // a page the system brings back after a turn of the device still shows its picture
        turned.recreate();
        App.shown(turned.get());
        ImageView page = turned.get().findViewById(R.id.guideImageId);
        assertEquals(R.drawable.greenhands1, shadowOf(page.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rankingListWeekAndTotal() {
        main.findViewById(R.id.ranking).performClick();
        RankingActivity ranking = App.next(RankingActivity.class);
        ListView list = ranking.findViewById(R.id.ranking_list);
        // The ranking shows 15 rows, the first ranked "1" with 50km.
        assertEquals(15, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) first.findViewById(R.id.serial_number)).getText().toString());
        assertEquals("50km", ((TextView) first.findViewById(R.id.always_journey)).getText().toString());
        Button week = ranking.findViewById(R.id.week_ranking), total = ranking.findViewById(R.id.always_ranking);
        // The selected button's text turns #00eafa and the other turns #33776B, so switching to
        // total restores week's colour.
        week.performClick();
        assertEquals(Color.parseColor("#00eafa"), week.getCurrentTextColor());
        total.performClick();
        assertEquals(Color.parseColor("#00eafa"), total.getCurrentTextColor());
        assertEquals(Color.parseColor("#33776B"), week.getCurrentTextColor());
    }

    @Test
    public void logOutFromSettingsAndFromTheMineTab() {
        main.findViewById(R.id.my_setting).performClick();
        // Logging out from settings and from the mine tab must both land on the login screen.
        App.next(MySettingActivity.class).findViewById(R.id.write_off).performClick();
        asksForTheLogin();
        mineTab();
        main.findViewById(R.id.write_off).performClick();
        assertTrue(main.isFinishing());
        asksForTheLogin();
    }

    /** The log out opened UserLogin, and a later start of the app stays there too. */
    private static void asksForTheLogin() {
        assertFalse(App.next(UserLogin.class).isFinishing());
        App.start();
        assertFalse(App.next(UserLogin.class).isFinishing());
    }

    /** As on a device with animations on: Robolectric's own EdgeEffect shadow turns edge effects off. */
    @Implements(EdgeEffect.class)
    public static class GlowingEdges {
        @Implementation
        protected int getCurrentEdgeEffectBehavior() {
            return 0; // EdgeEffect.TYPE_GLOW
        }
    }

    /** A finger drags the pager leftwards across most of its width. */
    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at 90% of the width and mid-height, and each of the five moves goes 15%
        // further left, 10 ms apart. Worked through for a width of 1000: 900 to 825, 750, 675, 600
        // and 525, lifting at 525 at t+60.
        float y = v.getHeight() / 2f, x = v.getWidth() * 0.9f, step = v.getWidth() * 0.15f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - step * i, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - step * 5, y, 0));
    }
}
