/*
 * Feeds a ViewPager with one ImageView per page, built from a list of drawable ids that repeats
 * across pages. When the list has items it reports 1000 pages, and page n shows item n modulo the
 * list size, so swiping keeps cycling through the images. Each page view is the key the pager
 * tracks, added to and removed from the container as pages come and go.
 */
package com.melmera.speed.management.sccss.ui.setting;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmera.speed.management.sccss.util.Lists;
import com.melmera.speed.management.sccss.util.Objects;

public class ImagePagerAdapter extends PagerAdapter{
    private Context context;
    private Lists<Integer> lists;

    ImagePagerAdapter(Context context, Lists<Integer> lists) {
        this.context = context;
        // A null list is swapped for a new empty one, so size() is always safe to call.
        this.lists=Objects.getIfNull(lists, Lists.newInstance());
    }

    private ImageView createImageView(int res) {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(res));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
    @Override
    public int getCount() {
        // An empty list reports 0 pages, so instantiateItem never takes a modulo by zero.
        return lists.size()==0?0:1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 images, page 4 shows item 1 and page 999 shows item 0.
        ImageView view = createImageView(lists.get(position % lists.size()));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

}
