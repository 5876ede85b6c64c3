/*
 * Fills a right-pointing arrow shape in the branding color, then lets the TextView draw its
 * content on top. The paint and path are created once in init, and the path is rebuilt on every
 * draw from the current size.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravizo.androidutils.app.AppBranding;

/**
 * Custom textview that displays an arrow
 */
public class ArrowTextView extends TextView {
    private Paint wallpaint;
    private Path wallpath;
    
    
    public ArrowTextView(Context context) {
        super(context);
        this.init();
    }
    
    public ArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }
    
    public ArrowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }
    
    
    
    
    private void init() {
        this.wallpaint = new Paint();
        this.wallpaint.setColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
        this.wallpaint.setStyle(Paint.Style.FILL);
        this.wallpath = new Path();
    }
    
    @Override
    public void draw(Canvas canvas) {
        //here we draw the arrow
        
        int w = this.getWidth();
        int h = this.getHeight();
        
        // The tip is half the height deep, so the slanted edges are at 45 degrees. For a 200×40
        // view the body runs to x=180 and the tip is at (200, 20).
        int unit = h / 2;
        
        // Clears the outline from the previous draw so that shapes do not pile up in the reused
        // path.
        this.wallpath.reset(); // only needed when reusing the wallpath
        this.wallpath.moveTo(0, 0);
        this.wallpath.lineTo(w - unit, 0);
        this.wallpath.lineTo(w, unit);
        this.wallpath.lineTo(w - unit, h);
        this.wallpath.lineTo(0, h);
        
        canvas.drawPath(this.wallpath, this.wallpaint);
        
        // Called after the arrow is filled so the text is drawn on top of it.
        super.draw(canvas);
    }
}
