/*
 * The image content drawn by ImageView.onDraw is cut to a rounded rectangle the size of the view.
 * The radius defaults to 6 dp.
 */
package com.lt.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with rounded corners.
 */
public class RoundImageView extends ImageView {
    /**
     * The path and rect are reused on every draw instead of being allocated in onDraw.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int radiusDp = 6;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The radius of all four corners, in dp.
     */
    public void setAllRadius(int radiusDp) {
        this.radiusDp = radiusDp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Converted on each draw with the system density: 6 dp at density 2 gives 12 px.
        float radius = SizeUtils.dp2px(radiusDp);
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore keep the clip to this image's drawing and leave the canvas as it was
        // afterwards.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
