/*
 * Wraps a RoundedImageView as the inner view and loads web images into it through
 * AbstractWebImageView.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravizo.androidutils.view.uicomponents.RoundedImageView;

public class WebRoundedImageView extends AbstractWebImageView<RoundedImageView> {

	
	public WebRoundedImageView(Context context) {
		super(context);
	}

	public WebRoundedImageView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	@Override
	protected RoundedImageView createImageView(Context context, AttributeSet attributes) {
		RoundedImageView roundedImageView;
		if(attributes == null){
			roundedImageView = new RoundedImageView(context);
		}
		else{
			roundedImageView = new RoundedImageView(context, attributes);
		}
		
		// Each new view is set to center-crop, so pictures fill the rounded shape and their
		// overflow is cut off; calling setScaleType on the wrapper afterwards replaces this.
		roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		return roundedImageView;
	}
}
