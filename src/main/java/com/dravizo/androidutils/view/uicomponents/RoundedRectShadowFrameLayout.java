/*
 * Paints a soft dark shadow inside its padding before the normal frame layout drawing, so children
 * and background sit on top of it. The smaller of the bottom and right paddings sets the shadow
 * depth. Stroked rounded rectangles are stacked inward with rising alpha, then one filled
 * rectangle at full shadow alpha covers the inner area.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dravizo.androidutils.R;

/**
 * Rounded rectangle shaped frame layout for adding shadow
 */
public class RoundedRectShadowFrameLayout extends FrameLayout
{

    /**
     * Alpha reached by the innermost ring and the final fill, on the 0 to 255 scale.
     */
    private static final int SHADOW_MAX_ALPHA = 40;
    private Paint drawingPaint;
    private float cornerRadius;

    public RoundedRectShadowFrameLayout(Context context)
    {
        super(context);
        init();
    }

    public RoundedRectShadowFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public RoundedRectShadowFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedRectShadowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    /**
     * Rectangle i is inset by i more than the padding. For example, w 100, h 80, paddingX 4,
     * paddingY 2, paddingY2 6 and i 1 give the rect 5, 9, 95, 79.
     */
    private void drawRoundedRect(Canvas c, int w, int h, int paddingX, int paddingY, int paddingY2, int i)
    {
        RectF mainRect = new RectF(paddingX + i, paddingY + paddingY2 + i, w - i - paddingX, h - i);
        c.drawRoundRect(mainRect, cornerRadius, cornerRadius, drawingPaint);
    }

    private void init()
    {
        // Without this, the layout skips its own draw pass and the shadow code would not run.
        setWillNotDraw(false);
        cornerRadius = getContext().getResources().getDimension(R.dimen.rounded_rect_radius);
        drawingPaint = new Paint();
        drawingPaint.setColor(Color.BLACK);
        drawingPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int paddingX = getPaddingLeft();
        int paddingX2 = getPaddingRight();
        int paddingY = getPaddingTop();
        int paddingY2 = getPaddingBottom();

        // With zero padding on either side, no rings are drawn and only the fill at inset 0
        // remains.
        int minPadding = Math.min(paddingY2, paddingX2);
        drawingPaint.setStyle(Paint.Style.STROKE);
        for(int i=0; i<minPadding; ++i)
        {
            // Alpha rises linearly from 0. With minPadding 4, the rings get 0, 10, 20 and 30.
            drawingPaint.setAlpha((int) ((i / ((float) minPadding) * SHADOW_MAX_ALPHA)));
            drawRoundedRect(canvas, w,h,paddingX,paddingY,paddingY2,i);
        }
        drawingPaint.setAlpha(SHADOW_MAX_ALPHA);
        drawingPaint.setStyle(Paint.Style.FILL);
        // The fill starts at the innermost ring's inset, so the fading rings stay visible around
        // it.
        drawRoundedRect(canvas, w,h,paddingX,paddingY,paddingY2,minPadding);

        super.draw(canvas);

    }
}
