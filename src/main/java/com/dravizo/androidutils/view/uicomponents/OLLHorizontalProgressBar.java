package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

/**
 * OLL's Horizontal Progress Bar component.
 * This is meant as a simple replacement to the standard Android Progress Bar.
 * 
 * This can be used like any other View component in the Android ecosystem. Size/Padding can be set as you wish.
 * 
 * You can set progress to any value between 0 and 1.0f.
 * 
 * Note: Currently only horizontal rounded progress bars are supported.
 */
public class OLLHorizontalProgressBar extends View {
    
    // The two colors that make up this horizontal progress bar
    private Paint outterColorPaint;
    private Paint innerColorPaint;
    
    // The current progress
    private float progress = 0.0f;
    
    // The dimensions
    private int preferredHeight;
    private int outlineThickness;
    
    /**
     * Constructs a progress bar
     * 
     * @param context
     */
    public OLLHorizontalProgressBar(Context context) {
        super(context);
        this.init();
    }
    
    /**
     * Constructs a progress bar
     * 
     * @param context
     * @param attrs
     */
    public OLLHorizontalProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }
    
    /**
     * Constructs a progress bar
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public OLLHorizontalProgressBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }
    
    /**
     * Configures the progress bar.
     */
    private void init(){
        final int OUTLINE_THICKNESS_DIP = 2;
        final int PREFERRED_HEIGHT_DIP = 12;
        
        // Converts the dimensions to pixels
        this.outlineThickness = (int) AndroidUtils.dipToPixels(this.getContext(), OUTLINE_THICKNESS_DIP);
        // Used only when drawing; the view's measured size comes from its layout, not from this
        // height.
        this.preferredHeight = (int) AndroidUtils.dipToPixels(this.getContext(), PREFERRED_HEIGHT_DIP);
        
        // Creates our inner and outter colors
        this.innerColorPaint = OLLHorizontalProgressBar.createPaintWithColor(Color.WHITE);
        this.outterColorPaint = OLLHorizontalProgressBar.createPaintWithColor(AndroidUtils.getColor(this.getContext(), R.color.dark_gray3));
    }
    
    /**
     * Creates a simple paint with the given Color.
     * 
     * @param color
     * @return the paint
     */
    private static Paint createPaintWithColor(int color){
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        return paint;
    }
    
    /** {@inheritDoc} */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        // Computes the outter progress bar.
        // We want it to be right in the middle of the view
        int yStart = (this.getHeight() - this.preferredHeight) / 2;
        // Example with 1 dp = 1 px: view height 40 and preferredHeight 12 give yStart 14, yEnd 26
        // and radius 6. A view shorter than 12 gets a negative yStart and the bar is clipped.
        int yEnd = yStart + this.preferredHeight;
        int cornerRadius = this.preferredHeight / 2;
        RectF outterProgressBar = new RectF(0, yStart, this.getWidth(), yEnd);
        
        // Renders the outter progress bar
        canvas.drawRoundRect(outterProgressBar, cornerRadius, cornerRadius, this.outterColorPaint);
        
        // Computes the inner progress bar
        // It has no longer radius than the outter progress bar
        int maxInnerRadius = this.preferredHeight - this.outlineThickness * 2;
        // maxInnerRadius (12 - 4 = 8 here) is the inner bar's minimum length, so progress 0 still
        // draws a short bar. With width 200 and outline 2: progress 0 gives x = 10, and progress 1
        // gives 10 + 188 = 198, which is width minus the outline.
        int progressBarX = (int) (this.outlineThickness + maxInnerRadius + this.progress * (this.getWidth() - maxInnerRadius - this.outlineThickness * 2));
        RectF innerProgressBar = new RectF(this.outlineThickness, yStart + this.outlineThickness, progressBarX, yEnd - this.outlineThickness);
        
        // Renders the inner progress bar
        canvas.drawRoundRect(innerProgressBar, cornerRadius, cornerRadius, this.innerColorPaint);
    }
    
    /**
     * Sets a new progress and invalidate the view
     * 
     * @param progress
     *            between 0 and 1.0f
     */
    public void setProgress(float progress) {
        // Not clamped: values outside 0 to 1 draw the inner bar past the right edge or shorter
        // than its minimum.
        this.progress = progress;
        
        // postInvalidate lets progress be set from threads other than the UI thread.
        this.postInvalidate();
    }
    
}
