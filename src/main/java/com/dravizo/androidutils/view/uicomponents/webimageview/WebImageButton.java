/*
 * Uses an ImageButton as the wrapped view, so the loaded picture is shown inside a button.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class WebImageButton extends AbstractWebImageView<ImageButton> {

	public WebImageButton(Context context) {
		super(context);
	}

	public WebImageButton(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	@Override
	protected ImageButton createImageView(Context context, AttributeSet attributes) {
		if(attributes == null){
			return new ImageButton(context);
		}
		return new ImageButton(context, attributes);
	}
	
	/**
	 * The listener goes to the inner button rather than this layout, because the clickable
	 * ImageButton fills the layout and receives the taps.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		this.imageView.setOnClickListener(l);
	}
}
