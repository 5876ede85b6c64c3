package com.dravizo.androidutils.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;

/**
 * Implements OLLRippleTouchFeedbackView so the button can use the
 * ripple touch feedback
 */
public class OLLButton extends Button implements OLLRippleTouchFeedbackView {
	
	/**
	 * Text color as inflated, read before any override, so styles 1 and 3 can restore it.
	 */
	private int initialTextColor;
	private Attrs ollStyle;
	private boolean usingBrandingColor = false;
	
	public OLLButton(Context context) {
        super(context);
        init(context, null);
    }
    
    public OLLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    public OLLButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public OLLButton(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}
    
    /**
     * Initializes a button. 
     */
	private void init(Context context, AttributeSet attrs) {		
		// We set the minimal size required for touch events
		this.setMinimumHeight((int) AndroidUtils.dipToPixels(getContext(), 48));
		
		// Reset the top and bottom padding to be zero
		this.setPadding(this.getPaddingLeft(), 0, this.getPaddingRight(), 0);
		// Gets the current text color and saves it for later
		this.initialTextColor = this.getTextColors().getDefaultColor();
		
		// Gets our button style attributes 
		this.ollStyle = new Attrs(context, attrs, 0);
		
		// A transparent text color from XML or style marks the button as branded;
		// refreshBrandingColor then replaces it with the branding color.
		this.usingBrandingColor = (this.initialTextColor == Color.TRANSPARENT);
		
		this.refreshBrandingColor();
		
	}
	
	/**
	 * Reapplies text color and background. When not branded, a style outside 0 to 3 keeps whatever
	 * text color is currently set.
	 */
	public void refreshBrandingColor(){
		// The branding color for texts
		// Our filled styles used to have white text color and ignore branding color
		if(this.usingBrandingColor){
			this.setTextColor(AppBranding.getBrandingColorForUIControl(this.getContext()));
		}else{
			// A default color was provided by the user
			// For styles 1 and 3 the default color given along the style is kept
			if(this.ollStyle.style == 1 || this.ollStyle.style == 3){
				this.setTextColor(this.initialTextColor);
			}else if(this.ollStyle.style == 2 || this.ollStyle.style == 0){
				// For styles 2 and 0, the text color is white
				this.setTextColor(Color.WHITE);
			}
		}
		// Refreshes the background in case the text color changed the ripple hints
		this.ollStyle.assignBackgroundDrawable(this.getContext(), this);
	}
	
	/**
	 * Assigns a style to the button
	 * 
	 * @param ollStyle
	 */
	public void setOllStyle(Attrs ollStyle){
		// A new style takes effect at once, text color and background included.
		this.ollStyle = ollStyle;
		this.refreshBrandingColor();
	}

	/**
	 * Set if this button should using brand color
	 * useBrandingColor boolean
	 */
	public void setUsingBrandingColor(boolean useBrandingColor) {
		// Only stores the flag; it takes effect at the next refreshBrandingColor or setOllStyle
		// call.
		this.usingBrandingColor = useBrandingColor;
	}

}
