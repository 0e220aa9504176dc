/*
 * Implements all three ViewPager page-change callbacks as empty methods, so a subclass overrides
 * only the callbacks it needs.
 */
package com.melmera.speed.management.utils;

import android.support.v4.view.ViewPager;

public  class BasePagerChangerListener implements ViewPager.OnPageChangeListener {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
