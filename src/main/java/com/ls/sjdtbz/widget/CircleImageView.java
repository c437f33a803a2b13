/*
 * Clips all drawing to the largest circle that fits centred in the view, then lets the image view
 * draw inside that clip.
 */
package com.ls.sjdtbz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形 ImageView：按视图内切圆裁剪后再画图片（头像用）。
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * One Path is reused and reset on every draw, so no new object is allocated per frame.
     */
    private final Path path = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        path.reset();
        // The radius is the smaller half-size: a 100x60 view gets a circle of radius 30 centred at
        // (50,30).
        path.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // Save and restore keep the clip from affecting later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
