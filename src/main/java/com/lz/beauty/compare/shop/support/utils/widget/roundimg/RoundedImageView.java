/*
 * Image view that clips its drawn content to a rectangle with rounded corners, using a radius read
 * once from layout attributes.
 */
package com.lz.beauty.compare.shop.support.utils.widget.roundimg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torverio.baadi.R;

/** 圆角图片：圆角半径取 riv_corner_radius（默认不圆角） */
public class RoundedImageView extends ImageView {
    private final float radius;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        // An absent attribute gives 0, which turns clipping off in onDraw.
        radius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            path.reset();
            // The clip uses the view's current full size, so a 100x100 view with radius 8 trims
            // each corner by an 8-pixel quarter circle.
            rect.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        // Drawing after the clip keeps image pixels outside the rounded corners off screen.
        super.onDraw(canvas);
    }
}
