/*
 * Supplies a ViewWithFlatScaledBackground as the view that AbstractWebImageView wraps and loads
 * images into.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;

public class WebFlatScaledImageView extends AbstractWebImageView<ViewWithFlatScaledBackground> {

	public WebFlatScaledImageView(Context context) {
		super(context);
	}

	public WebFlatScaledImageView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	@Override
	protected ViewWithFlatScaledBackground createImageView(Context context, AttributeSet attributes) {
		// The parent's context-only constructor passes null attributes, which selects the matching
		// constructor; otherwise the layout's attributes are also given to the inner view.
		if(attributes == null){
			return new ViewWithFlatScaledBackground(context);
		}
		return new ViewWithFlatScaledBackground(context, attributes);
	}
}
