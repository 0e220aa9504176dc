/*
 * Clips the image to a circle centred in the view. The path is rebuilt on every draw from the
 * current size, so a resize needs no extra handling.
 */
package com.melmera.speed.management.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image inside the largest circle that fits its bounds.
 */
public class RoundImageView extends ImageView {

    /**
     * Reused across draws so onDraw allocates nothing.
     */
    private final Path clip = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // Example: a 200x100 view gives a circle centred at (100, 50) with radius 50.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving first and restoring afterwards keeps the clip limited to this view's own drawing.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
