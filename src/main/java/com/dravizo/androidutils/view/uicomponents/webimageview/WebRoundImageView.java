/*
 * Wraps a RoundImageView as the inner view and loads web images into it through
 * AbstractWebImageView.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravizo.androidutils.view.uicomponents.RoundImageView;

public class WebRoundImageView extends AbstractWebImageView<RoundImageView> {

	
	public WebRoundImageView(Context context) {
		super(context);
	}

	public WebRoundImageView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	@Override
	protected RoundImageView createImageView(Context context, AttributeSet attributes) {
		RoundImageView roundImageView;
		if(attributes == null){
			roundImageView = new RoundImageView(context);
		}
		else{
			roundImageView = new RoundImageView(context, attributes);
		}
		
		// Center-crop scaling is set on each created view, so images fill the shape and are
		// cropped rather than letterboxed; a later setScaleType on the wrapper overrides it.
		roundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		return roundImageView;
	}
}
