/*
 * Wraps a PhotoView, the zoomable view from the PhotoView library, as the target for web image
 * loading.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

public class WebPhotoView extends AbstractWebImageView<PhotoView> {

	
	public WebPhotoView(Context context) {
		super(context);
	}

	public WebPhotoView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

	@Override
	protected PhotoView createImageView(Context context, AttributeSet attributes) {
		// Unlike the sibling classes, this passes the attributes even when null, using the
		// two-argument constructor in both cases.
		return new PhotoView(context, attributes);
	}
}
