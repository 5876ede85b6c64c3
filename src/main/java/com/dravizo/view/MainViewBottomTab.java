/*
 * Renders one bottom tab by inflating the tab layout into itself and taking its active and
 * inactive icon backgrounds from XML attributes. Selecting the tab switches between those
 * backgrounds and paints the icon in the branding color, or gray when unselected. The selected
 * state is remembered so refreshBrandingColor can reapply the current look after the branding
 * color changes, and the counter text view and progress bar are exposed to callers.
 */
package com.dravizo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;

/**
 * This class is used for each of the tab ui components in the main activity
 * 
 * 
 *
 */
public class MainViewBottomTab extends FrameLayout {
	
	private ViewWithFlatScaledBackground tabIconView;
	private TextView counterTextView;
	private View progressBar;
	
	
	/**
	 * Last value passed to setSelectedRendering; it starts false so a new tab renders as
	 * unselected.
	 */
	private boolean currentlySelectedState = false;
	
	/**
	 * Stays null when its attribute is absent, and null is then passed as that state's background.
	 */
	@Nullable
	private Drawable activeBackgroundDrawable = null;
	@Nullable
	private Drawable inactiveBackgroundDrawable = null;
	
	

	/**
	 * Constructor
	 */
	public MainViewBottomTab(Context context) {
		super(context);
		init(context, null);
	}

	public MainViewBottomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MainViewBottomTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	
	private void init(Context context, AttributeSet attrs) {
		
		int activeBackgroundResourceId = 0;
		int inactiveBackgroundResourceId = 0;
		
		// Index 0 is the active background drawable, index 1 the inactive one
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainViewBottomTab, 0, 0);
	    try {
	    	activeBackgroundResourceId = a.getResourceId(0, 0);
	    	inactiveBackgroundResourceId = a.getResourceId(1, 0);
	    } finally {
	        // Recycled in finally so the TypedArray is released even if a read throws.
	        a.recycle();
	    }
		
	    
	    AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_main_view_tab, this, true);
	    
	    this.tabIconView = (ViewWithFlatScaledBackground) this.findViewById(R.id.main_view_bottom_tab_icon);
	    this.counterTextView = (TextView) this.findViewById(R.id.main_view_bottom_tab_counter_textview);
	    this.progressBar = this.findViewById(R.id.main_view_bottom_tab_progressbar);
	    
	    // Each resource is set on the icon view only to obtain its Drawable through getBackground;
	    // an id of 0 means the attribute was missing.
	    if (activeBackgroundResourceId > 0) {
	    	this.tabIconView.setBackgroundResource(activeBackgroundResourceId);
	    	this.activeBackgroundDrawable = tabIconView.getBackground();
	    }
		   
	    if (inactiveBackgroundResourceId > 0) {
	    	this.tabIconView.setBackgroundResource(inactiveBackgroundResourceId);
	    	this.inactiveBackgroundDrawable = tabIconView.getBackground();
	    }
	    
	    
	    OLLRFBGDrawable.createSquareLightBgNoBorder(this);
	    
	    // Applies the unselected rendering with the current branding color over whatever
	    // background the steps above left.
	    this.refreshBrandingColor();
	}
	
	
	public TextView getCounterTextView() {
		return counterTextView;
	}
	
	
	public void refreshBrandingColor() {
		this.setSelectedRendering(this.currentlySelectedState);
	}
	
	public void setProgressBarVisible(boolean _visible) {
		this.progressBar.setVisibility(_visible ? View.VISIBLE : View.GONE);
	}
	
	
	
	/**
	 * Changes the rendering of the tab to reflect whether it is the one currently selected
	 * 
	 * @param _selected - true if it is the one selected
	 */
	public void setSelectedRendering(boolean _selected) {
		
		// The pressed color is always the branding color, while the normal paint is branding when
		// selected and gray otherwise.
		AndroidUtils.setBackgroundDrawable(this.tabIconView, _selected ? activeBackgroundDrawable : inactiveBackgroundDrawable);
	    
	    int brandingColor = AppBranding.getBrandingColorForUIControl(this.getContext());
	    
	    int paintColor = _selected ? brandingColor : AndroidUtils.getColor(this.getContext(), R.color.gray);
	    tabIconView.setPaintColor(paintColor);
	    tabIconView.setPaintPressedColor(brandingColor);
	    
	    this.currentlySelectedState =  _selected;
	}
	
	
	
}
