/*
 * Clips the image to a rounded rectangle rather than a circle. It keeps the parent's masking and
 * outline drawing and swaps only the shape, whose corner radius is read from a dimension resource
 * at construction.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.dravizo.androidutils.R;

/**
 * Rounded rectangle Image View (rounded rectangle version of RoundImageView)
 */
public class RoundedImageView extends RoundImageView {
    private float radius;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        radius = getResources().getDimension(R.dimen.rounded_rect_radius);
    }

    /**
     * Ignores the centre and circle radius it is given, so the mask and any outline always span
     * the whole view from 0,0 to width,height.
     */
    @Override
    protected void drawRoundedShape(@NonNull Canvas canvas, int x, int y, int radi, Paint myPaint) {
        RectF rectangle = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectangle, radius, radius, myPaint);
    }

    /**
     * Applies from the next draw; this setter requests no redraw itself.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }
}
