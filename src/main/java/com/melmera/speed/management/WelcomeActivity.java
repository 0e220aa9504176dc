/*
 * Runs the first-launch tour: a ViewPager of WelcomeFragment pages, one per drawable in imgs.
 * Afterwards it writes "HaveUse" to "vehicleMessage" and starts UserLogin. Reaching the last page
 * schedules that hand-off for one second later. A scroll-state change while the pager's right-edge
 * effect is still running triggers it at once; that effect is taken from the private mRightEdge
 * field by reflection. On later launches onCreate finds HaveUse and goes to UserLogin without
 * inflating the layout.
 */
package com.melmera.speed.management;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.widget.Button;

import com.melmera.speed.management.fragment.WelcomeFragment;
import com.melmera.speed.management.model.Appinfo;
import com.melmera.speed.management.utils.BasePagerChangerListener;

import java.lang.reflect.Field;

public class WelcomeActivity extends FragmentActivity {

    private ViewPager viewPager;
    /**
     * The pager's own right-edge effect, read in readEdgeEffects. It stays null if reflection
     * fails, and then only the delayed last-page path leaves the tour.
     */
    private EdgeEffectCompat rightEdge;
    private SharedPreferences sharedPreferences;
    private final int[] imgs = {
            R.drawable.welcome01, R.drawable.welcome02, R.drawable.welcome03
    };
    /**
     * With three images the last index is 2, so selecting page 2 starts the one-second countdown
     * in setNextPager.
     */
    private ViewPager.OnPageChangeListener lastPageListener = new BasePagerChangerListener() {
        @Override
        public void onPageSelected(int position) {
            Button button = (Button) findViewById(R.id.welcome);
            if (position == imgs.length - 1) {
                setNextPager();
            }
        }
    };

    /*
     * start new acticity
     * set saved data for welcom activity has used
     */
    private void goNextPager() {
        // commit writes synchronously, so HaveUse is saved before UserLogin starts and this
        // activity finishes.
        sharedPreferences.edit().putBoolean("HaveUse", true).commit();
        startActivity(new Intent(this, UserLogin.class));
        finish();
    }

    // read the ViewPager's private edge effects by reflection
    private void readEdgeEffects() {
        // getDeclaredField searches only the runtime class itself. Any exception, including a
        // failed cast, is caught and printed, which leaves rightEdge null.
        Class clazz = viewPager.getClass();
        try {
            Field leftEdge = clazz.getDeclaredField("mLeftEdge");
            Field rightEdge = clazz.getDeclaredField("mRightEdge");
            if (leftEdge != null && rightEdge != null) {
                leftEdge.setAccessible(true);
                rightEdge.setAccessible(true);
                EdgeEffectCompat leftEdge2 = (EdgeEffectCompat) leftEdge.get(viewPager);
                this.rightEdge = (EdgeEffectCompat) rightEdge.get(viewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // this function can delay 1000 to execute the task to goNextPager
    private void setNextPager() {
        // The Runnable runs on the main looper 1000 ms after the last page is selected.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                goNextPager();
            }
        }, 1000);
    }

    // initial ViewPager
    private void setViewPager() {
        viewPager = (ViewPager) findViewById(R.id.welcomePagerId);
        viewPager.setAdapter(new WelcomeAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(lastPageListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // A right-edge effect that has not finished means the user is pulling past the
                // final page, so the tour ends without waiting for the delay.
                if (rightEdge != null && !rightEdge.isFinished()) {
                    goNextPager();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    /**
     * get the App version
     */
    public String getVersion() {
        // Returns the versionName from the package manager, or "1.0" if the lookup throws.
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0";
    }

    /**
     * Called when the activity is first created. get the shared preferneces
     * values HaveUse initial the ViewPager, Adapter(WelcomeAdapter),
     * PageChangeListener(rightEdge) of ViewPager
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("vehicleMessage", Context.MODE_PRIVATE);
        // Set before the branch, so Appinfo.app_version is filled on both first and later
        // launches.
        Appinfo.app_version = getVersion();
        if (sharedPreferences.getBoolean("HaveUse", false)) {
            startActivity(new Intent(this, UserLogin.class));
            finish();
        } else {
            setContentView(R.layout.welcome_activity);
            setViewPager();
            // Must follow setViewPager, which assigns viewPager; readEdgeEffects calls
            // viewPager.getClass().
            readEdgeEffects();
        }
    }

    /**
     * viewPager adapter class
     */
    class WelcomeAdapter extends FragmentPagerAdapter {

        public WelcomeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per drawable, so three pages with the current imgs array.
            return imgs.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a fresh WelcomeFragment showing imgs[position]; FragmentPagerAdapter
            // calls getItem only when it holds no fragment for that position.
            WelcomeFragment welcomeFragment = new WelcomeFragment();
            welcomeFragment.setImageId(imgs[position]);
            return welcomeFragment;
        }
    }
}
