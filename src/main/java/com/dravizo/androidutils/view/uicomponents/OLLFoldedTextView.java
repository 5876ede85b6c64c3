package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * This component draws a scalable text view. If the text was ellipsized, it
 * will display a small box at bottom right corner with a click handler to show
 * the full text by changing the number of lines
 */
public class OLLFoldedTextView extends OLLScalableTextView {
    
    /**
     * Empty means no label; draw skips the overlay until setShowMoreText is called.
     */
    private String showMoreText = "";
    
    /*
     * makes it possible to know if showMore has been clicked until it is
     * actually displayed.
     */
    private boolean showMoreClicked = false;
    
    private TextPaint myTextPaint;
    
    public OLLFoldedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(attrs);
    }
    
    public OLLFoldedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }
    
    public OLLFoldedTextView(Context context) {
        super(context);
        this.init(null);
    }
    
    private void init(AttributeSet attrs){
        this.setEllipsize(TextUtils.TruncateAt.END);
        
        this.myTextPaint = new TextPaint();
        this.myTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }
    
    @Override
    public void draw(Canvas canvas) {
        // The text is drawn first so the label box covers its last characters.
        super.draw(canvas);
        
        if(Utils.isStringNullOrEmpty(this.showMoreText)){
            return;
        }
        
        // area where we draw
        int startX = this.getPaddingLeft();
        int startY = this.getPaddingTop();
        int endX = this.getMeasuredWidth() - this.getPaddingRight();
        int endY = this.getMeasuredHeight() - this.getPaddingBottom();
        
        this.myTextPaint.setTextSize(this.getTextSize());
        
        // Only the text size is copied from the view's paint, and the check is redone on every
        // draw.
        boolean isTextScaled = AndroidUtils.isMultiLineTextEllipsized(this.myTextPaint, startX, startY, endX, endY, this.getText().toString());
        
        // Once clicked, the label is never drawn again; nothing resets showMoreClicked.
        if(!this.showMoreClicked && isTextScaled){
            float padding = AndroidUtils.dipToPixels(this.getContext(), 6);
            
            // Right-aligns the label at endX. Example: endX 500 and a label 80 px wide give 420.
            float minShowMoreStartX = endX - this.myTextPaint.measureText(this.showMoreText);
            
            // Background
            this.myTextPaint.setColor(Color.WHITE);
            // Set after setColor, because setColor also replaces the alpha.
            this.myTextPaint.setAlpha(220);
            
            // measure the real height of the label to size its background box
            Rect rect = new Rect(0, 0, 0, 0);
            this.myTextPaint.getTextBounds(this.showMoreText, 0, this.showMoreText.length(), rect);
            float realTextHeight = rect.bottom - rect.top;
            
            // A label with empty bounds, such as whitespace, gets no background box.
            if(realTextHeight > 0){
                // The box reaches 2 * padding left of and above the label and ends flush at endX
                // and endY. With padding 6 and the 420 above, its left edge is 408.
                Rect bgRect = new Rect((int) (minShowMoreStartX - 2 * padding), (int) (endY - realTextHeight - 2 * padding), endX, endY);
                canvas.drawRect(bgRect, this.myTextPaint);
            }
            
            // Text
            this.myTextPaint.setColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
            // setColor brought back the branding color's own alpha; this forces the label fully
            // opaque.
            this.myTextPaint.setAlpha(255);
            
            // Shifted by padding so the label sits inside the box, with its baseline padding above
            // endY.
            canvas.drawText(this.showMoreText, minShowMoreStartX - padding, endY - padding, this.myTextPaint);
            
        }
        
    }
    
    /**
     * Set the label that will be displayed at the bottom right corner
     * 
     * @param showMoreTextResId
     * @param analyticsAppAction
     */
    public void setShowMoreText(int showMoreTextResId, IAnalyticsAppAction analyticsAppAction){
        this.showMoreText = this.getContext().getString(showMoreTextResId);
        
        // The whole view is the click target, not just the box, and this replaces any earlier
        // click listener.
        this.setOnClickListener(new OLLAOnClickListener(analyticsAppAction) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                // show more has been clicked, we show the full text
                OLLFoldedTextView.this.showMoreClicked = true;
                // Integer.MAX_VALUE removes the line limit so the full text is laid out.
                OLLFoldedTextView.this.setMaxLines(Integer.MAX_VALUE);
                callback.onUIActionCompleted();
            }
        });
    }
    
}
