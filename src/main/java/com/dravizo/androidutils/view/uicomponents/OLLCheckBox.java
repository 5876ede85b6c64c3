/*
 * Checkbox whose colors are set once at construction: each of the three constructors calls init
 * after the superclass has built the view, and init passes a base color from resources and the
 * app's branding color for UI controls to AndroidUtils.setAppCompatCheckBoxColors.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

/**
 * Checkbox that uses the AppBranding
 */
public class OLLCheckBox extends AppCompatCheckBox {
    
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
    public OLLCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }
    
    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     */
    public OLLCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }
    
    /**
     * Constructor
     * 
     * @param context
     */
    public OLLCheckBox(Context context) {
        super(context);
        this.init();
    }
    
    /**
     * Style the checkbox
     */
    private void init(){        
        // init is only called from the constructors, so a branding color changed later is not
        // picked up by an existing checkbox.
        AndroidUtils.setAppCompatCheckBoxColors(this, AndroidUtils.getColor(this.getContext(), R.color.ui_control_base_color), AppBranding.getBrandingColorForUIControl(this.getContext()));
    }
    
}
