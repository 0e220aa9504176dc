/*
 * Checks the app's opening: on a first start, paging the welcome pager to its third page closes
 * the welcome screen and the login screen follows, and a later start closes at once and goes
 * straight to login.
 */
package com.melmera.speed.management;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunPagesLeadToLoginAndLaterRunsGoStraightThere() {
        Activity welcome = App.start();
        ViewPager pager = welcome.findViewById(R.id.welcomePagerId);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        // Runs the main-looper tasks that fall due within a second, so the finishing check sees
        // what the last page scheduled.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(welcome.isFinishing());
        App.next(UserLogin.class);

        Activity second = App.start();
        assertTrue(second.isFinishing());
        App.next(UserLogin.class);
    }
}
