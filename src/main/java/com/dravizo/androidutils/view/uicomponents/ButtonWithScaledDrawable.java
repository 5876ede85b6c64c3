/*
 * Image button that shows a drawable scaled to fit its centre, using a
 * ViewWithFlatScaledBackground as the image view supplied through the base class hooks. Both
 * constructors finish with init, which passes the XML attributes to that image view and sets a
 * ripple touch-feedback background; image resources are loaded through AndroidImageLoaderUtils
 * rather than set directly.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

/**
 * Button which displays an image scaled according to some custom behavior
 *
 */
public class ButtonWithScaledDrawable extends AbstractButtonWithScaledDrawable<ViewWithFlatScaledBackground> implements OLLRippleTouchFeedbackView {

	public ButtonWithScaledDrawable(Context context) {
		super(context);
		this.init(context, null);
	}

	public ButtonWithScaledDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context, attrs);
	}


	private void init(Context context, AttributeSet attrs) {
		this.getImageView().initWithAttrs(context, attrs);

		new OLLRippleTouchFeedbackView.Attrs(context, attrs, 1).assignBackgroundDrawable(context, this);
	}


	@Override
	protected ViewWithFlatScaledBackground createImageView(Context context) {
		ViewWithFlatScaledBackground imageView = new ViewWithFlatScaledBackground(this.getContext());
		// FIT_CENTER keeps the drawable's aspect ratio and centres it inside the view.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}


	@Override
	protected void setImageResourceResId(ViewWithFlatScaledBackground imageView, int resId) {
		AndroidImageLoaderUtils.loadImageIntoImageView(this.getContext(), imageView, resId);
	}

}
