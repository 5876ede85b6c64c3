/*
 * Paints the text itself at the largest whole size that fits the view's inner width, up to the
 * text size from the layout. The normal TextView text is hidden by setting its color to
 * transparent. The original colors are saved first, and draw uses them to pick the color for the
 * current state. computeOptimalTextSize caches its result by width, height and text, so repeated
 * draws skip the search.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravizo.androidutils.Fonts;

/**
 * TextView which selects the optimal TEXT size automatically
 */
public class AdaptiveTextSizeTextView extends TextView {
    
    /**
     * Upper limit for the chosen size: the text size in pixels when the view is built, truncated
     * to an int.
     */
    private int maximumTextSize = 0;
    private int lastWidth = 0;
    private int lastHeight = 0;
    private String lastText = null;
    /**
     * Cached result; valid only while lastWidth, lastHeight and lastText match the current values.
     */
    private int optimalTextSize = 1;
    private ColorStateList textColors;
    
    
    /**
     * Constructor
     * 
     * @param context
     * @see TextView#TextView(Context)
     */
    public AdaptiveTextSizeTextView(Context context) {
        super(context);
        this.initGraphicProps();
    }
    
    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     * @see TextView#TextView(Context, AttributeSet)
     */
    public AdaptiveTextSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initGraphicProps();
    }
    
    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     * @param defStyle
     * @see TextView#TextView(Context, AttributeSet, int)
     */
    public AdaptiveTextSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initGraphicProps();
    }
    
    
    
    
    
    @SuppressWarnings("boxing")
    private int computeOptimalTextSize(int width, int height) {
        // Returns the cached size when the size and text have not changed since the last search.
        if (this.lastWidth == width && this.lastHeight == height
                && this.getText().toString().equals(this.lastText)) {
            return this.optimalTextSize;
        }
        this.lastWidth = width;
        this.lastHeight = height;
        this.lastText = this.getText().toString();
        
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(1);
        
        String text = this.getText().toString();
        Rect r = new Rect(0, 0, 0, 0);
        textPaint.getTextBounds(text, 0, text.length(), r);
        int textSize = 1;
        //grow the text size until the text no longer fits the available width
        while (r.right < width - this.getPaddingLeft() - this.getPaddingRight()
                && textSize <= this.maximumTextSize + 1) {
            textSize++;
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), r);
        }
        // Steps back to the last size that fit (20 in the example above). If the text is too wide
        // even at size 1, the result would be 0, so it is clamped to 1.
        textSize--;
        if (textSize < 1) {
            textSize = 1;
        }
        
        
        // Caps the result at maximumTextSize, because the loop can go up to two steps past it.
        this.optimalTextSize = Math.min(textSize, this.maximumTextSize);
        return this.optimalTextSize;
    }
    
    
    /**
     * Init graphic props
     */
    private void initGraphicProps() {
        //get the maximum text size used in the provided layout xml as this will be used as the maximum text size of the view
        this.maximumTextSize = (int) this.getTextSize();
        
        this.textColors = this.getTextColors();
        // super.draw still renders the text, but invisibly; draw then paints the visible text over
        // it.
        this.setTextColor(Color.TRANSPARENT);
    }
    
    
    
    
    
    
    @Override
    public void draw(Canvas canvas) {
        // The TextView draws first, so the text painted here appears on top of its background.
        super.draw(canvas);
        
        int width = this.getWidth();
        int height = this.getHeight();
        
        int optimalTextSize = this.computeOptimalTextSize(width, height);
        
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(optimalTextSize);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Uses the saved color for the current drawable state, or black if the list has no match
        // for that state.
        textPaint.setColor(this.textColors.getColorForState(this.getDrawableState(), Color.BLACK));
        
        String text = this.getText().toString();
        Rect r = new Rect(0, 0, 0, 0);
        textPaint.getTextBounds(text, 0, text.length(), r);
        // r.top is negative (the height above the baseline), so bottom is the height of the text's
        // ink. The baseline at height - (height - bottom) / 2 centers it: height 40 and bottom 20
        // give a baseline of 30, so the text spans 10 to 30.
        int bottom = Math.abs(r.top);
        
        textPaint.setTypeface(Fonts.getLatoRegular(this.getContext()));
        
        int textWidth = r.right;
        // Centered, then kept inside the padding: width 100 and text width 60 give left 20. If the
        // text is wider than the view, the right-padding limit wins.
        int left = (width - textWidth) / 2;
        left = Math.max(left, this.getPaddingLeft());
        left = Math.min(left, width - textWidth - this.getPaddingRight());
        canvas.drawText(text, left, height - (height - bottom) / 2, textPaint);
    }
    
}
