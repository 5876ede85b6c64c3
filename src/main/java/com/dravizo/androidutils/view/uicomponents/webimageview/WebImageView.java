/*
 * Plain ImageView version of the web image wrapper, with all loading done by AbstractWebImageView.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WebImageView extends AbstractWebImageView<ImageView> {

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	@Override
	protected ImageView createImageView(Context context, AttributeSet attributes) {
		// Null attributes come from the parent's context-only constructor and select ImageView's
		// matching constructor.
		if(attributes == null){
			return new ImageView(context);
		}
		return new ImageView(context, attributes);
	}
}
