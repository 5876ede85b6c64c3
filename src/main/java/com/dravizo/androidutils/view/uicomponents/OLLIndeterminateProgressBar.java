/*
 * Progress bar that is always indeterminate and tints its indeterminate drawable with the branding
 * color in every constructor. Call refreshBrandingColor again when that color changes.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dravizo.androidutils.app.AppBranding;

/**
 * Indeterminate progress bar (spinning wheel) drawn in the branding color.
 */
public class OLLIndeterminateProgressBar extends ProgressBar {

	public OLLIndeterminateProgressBar(Context context) {
		super(context);
		this.init();
	}

	public OLLIndeterminateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public OLLIndeterminateProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	private void init() {
		this.setIndeterminate(true);
		this.refreshBrandingColor();
	}

	/**
	 * Draws the wheel in the current branding color.
	 */
	public void refreshBrandingColor() {
		Drawable drawable = this.getIndeterminateDrawable();
		if (drawable != null) {
			// mutate() gives this bar its own drawable state, so the filter does not tint other
			// bars that share the drawable. SRC_IN keeps the drawable's shape and replaces its
			// color.
			drawable.mutate().setColorFilter(AppBranding.getBrandingColorForUIControl(this.getContext()), PorterDuff.Mode.SRC_IN);
		}
	}
}
