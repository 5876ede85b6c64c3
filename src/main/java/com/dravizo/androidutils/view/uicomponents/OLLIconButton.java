package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

/**
 * OLL's Icon Button.
 * Uses a ViewWithFlatScaledBackground to represent an icon and an OLLRippleTouchFeedbackView background for touch feedback
 */
public class OLLIconButton extends FrameLayout implements OLLRippleTouchFeedbackView {
    
    private ViewWithFlatScaledBackground iconImageView;
    private Attrs ollStyle;
    
    private boolean usingBrandingColor;
    
    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public OLLIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        this.init(context, attrs);
    }
    
    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     */
    public OLLIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.init(context, attrs);
    }
    
    /**
     * Constructor
     * 
     * @param context
     */
    public OLLIconButton(Context context) {
        super(context);
        
        this.init(context, null);
    }
    
    /**
     * Inits the icon button
     * 
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // Only paintColor is read here; the same attrs are later passed to the child view and to
        // Attrs.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewWithFlatScaledBackground, 0, 0);
        
        this.usingBrandingColor = false;
        // BLACK as the default means a missing attribute keeps branding off; only an explicit
        // transparent (0) color turns it on.
        try {
            // If the uses set the paint color to 0 then we use the branding color
            this.usingBrandingColor = ta.getColor(R.styleable.ViewWithFlatScaledBackground_paintColor, Color.BLACK) == Color.TRANSPARENT;
        } finally {
            ta.recycle();
        }
        
        // Built from the same attrs, so the child takes its icon and paint attributes from this
        // button's XML.
        this.iconImageView = new ViewWithFlatScaledBackground(this.getContext(), attrs);
        this.addView(this.iconImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        // The default style here is 2, where OLLButton passes 0.
        this.ollStyle = new Attrs(context, attrs, 2);
        this.refreshBrandingColor();
    }
    
    public ViewWithFlatScaledBackground getIconImageView() {
        return this.iconImageView;
    }
    
    /**
     * Refreshes the branding color
     * 
     * Sets the paint color for the icon image view if we are using the branding color
     */
    public void refreshBrandingColor() {
        // When not branded, the child keeps the colors from its attributes; the background is
        // refreshed either way.
        if(this.usingBrandingColor){
            int brandingColor = AppBranding.getBrandingColorForUIControl(this.getContext());
            
            this.iconImageView.setPaintColor(brandingColor);
            this.iconImageView.setPaintPressedColor(brandingColor);
            
        }
        // Refresh the background colors
        this.ollStyle.assignBackgroundDrawable(this.getContext(), this, false);
    }
    
    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The child keeps its own enabled state, so it is forwarded here to draw the disabled
        // look.
        this.iconImageView.setEnabled(enabled);
    }
    
    /** {@inheritDoc} */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Forwarded so the child's visibility always matches the button's.
        this.iconImageView.setVisibility(visibility);
    }
    
}
