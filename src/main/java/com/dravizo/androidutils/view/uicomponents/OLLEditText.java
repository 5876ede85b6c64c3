/*
 * Edit text that paints a branding-colored bar under its content: init converts the bar's side
 * padding, bottom padding and thickness from dp to pixels once, and draw fills that rectangle
 * before the normal drawing runs, so text and background are painted over it.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;

/**
 * EditText that draws a custom bottom line bar
 */
public class OLLEditText extends AppCompatEditText {
    
    private Paint paint;
    
    private int bottomLineSidePadding;
    private int bottomLineBottomPadding;
    private int bottomLineThickness;
    
    public OLLEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }
    
    public OLLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }
    
    public OLLEditText(Context context) {
        super(context);
        this.init();
    }
    
    private void init(){
        this.paint = new Paint();
        this.bottomLineSidePadding = (int) AndroidUtils.dipToPixels(this.getContext(), 6);
        this.bottomLineBottomPadding = (int) AndroidUtils.dipToPixels(this.getContext(), 8);
        this.bottomLineThickness = (int) AndroidUtils.dipToPixels(this.getContext(), 2);
    }
    
    @Override
    public void draw(Canvas canvas) {
        // The color is read on each draw, so a branding change shows on the next redraw.
        this.paint.setColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
        // The bar is inset by the side padding on both sides and ends bottomLineBottomPadding
        // above the bottom; in a 300x100 px view with 12, 16 and 4 px it covers x 12..288, y
        // 80..84.
        Rect bottomLine = new Rect(this.bottomLineSidePadding, this.getMeasuredHeight() - this.bottomLineThickness - this.bottomLineBottomPadding, this.getMeasuredWidth() - this.bottomLineSidePadding, this.getMeasuredHeight() - this.bottomLineBottomPadding);
        canvas.drawRect(bottomLine, this.paint);
        
        super.draw(canvas);
    }
    
}
