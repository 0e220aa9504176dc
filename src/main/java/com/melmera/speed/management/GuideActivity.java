/*
 * Shows a swipeable guide of sixteen images, one GuideFragment per drawable, through a
 * FragmentPagerAdapter. After setting the adapter it reads the ViewPager's private edge-effect
 * fields by reflection and keeps the right one. A page listener then finishes the activity when a
 * scroll state change occurs while that right-edge effect is still running.
 */
package com.melmera.speed.management;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;

import com.melmera.speed.management.fragment.GuideFragment;

import java.lang.reflect.Field;

public class GuideActivity extends FragmentActivity {

    /**
     * Page order follows this array; getCount and getItem both index it, so adding an entry adds a
     * page.
     */
    private final int[] imgs = new int[]{
            R.drawable.greenhands1,
            R.drawable.greenhands2,
            R.drawable.greenhands3,
            R.drawable.greenhands4,
            R.drawable.greenhands5,
            R.drawable.greenhands6,
            R.drawable.greenhands7,
            R.drawable.greenhands8,
            R.drawable.greenhands9,
            R.drawable.greenhands10,
            R.drawable.greenhands11,
            R.drawable.greenhands12,
            R.drawable.greenhands13,
            R.drawable.greenhands14,
            R.drawable.greenhands15,
            R.drawable.greenhands16,
    };

    /**
     * Stays null when the reflective lookup fails, and then the listener below never closes the
     * guide.
     */
    private EdgeEffectCompat rightEdge;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);

        setViewPager();
    }

    private void setViewPager() {

        ViewPager viewpager = (ViewPager) findViewById(R.id.GuidePagerId);
        viewpager.setAdapter(new GuideAdapter(getSupportFragmentManager()));

        // getDeclaredField only finds fields declared on the runtime class itself, so the lookup
        // succeeds when the inflated view is ViewPager rather than a subclass; any exception is
        // printed and skipped.
        Class<? extends ViewPager> aClass = viewpager.getClass();
        try {
            Field mLeftEdge = aClass.getDeclaredField("mLeftEdge");
            Field mRightEdge = aClass.getDeclaredField("mRightEdge");
            if (mLeftEdge != null && mRightEdge != null) {
                mLeftEdge.setAccessible(true);
                mRightEdge.setAccessible(true);
                EdgeEffectCompat leftEdge = (EdgeEffectCompat) mLeftEdge.get(viewpager);
                rightEdge = (EdgeEffectCompat) mRightEdge.get(viewpager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // leaving the last page by over-scrolling past the right edge closes the guide
                if (rightEdge != null && !rightEdge.isFinished()) {
                    finish();
                }
            }
        });

    }

    class GuideAdapter extends FragmentPagerAdapter {
        public GuideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment for the position, 0 to 15, carrying that image id.
            GuideFragment guideFragment = new GuideFragment();
            guideFragment.setImageId(imgs[position]);
            return guideFragment;
        }
    }

}
