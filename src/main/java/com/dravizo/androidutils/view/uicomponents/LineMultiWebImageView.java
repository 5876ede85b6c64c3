/*
 * Shows a horizontal row of round web images, one per URL, each a square whose side is this
 * layout's own layout-params height, and overlays a star icon on the first starredCount of them.
 * setImagesUrls defers building the row with post(), so the children are created later from the
 * view's message queue. Each child reads the shared star drawable and count whenever it draws.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;

import java.util.List;

public class LineMultiWebImageView extends LinearLayout {
	
	@Nullable
	private Drawable starIconDrawable = null;
	private int starredCount = 0;
	
	public LineMultiWebImageView(Context context) {
		super(context);
	}
	
	public LineMultiWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Replaces all existing children on each call.
	 */
	private void setImagesUrlsRun(final List<String> _urlsList) {
		this.removeAllViews();
		// The layout-params height is used as-is for both child dimensions, so a fixed pixel
		// height yields square images.
		int viewHeight = this.getLayoutParams().height;
		int inter = this.getContext().getResources().getDimensionPixelSize(R.dimen.LineMultiCachedImageView_inter_image_margin);
		
		for(int i=0; i<_urlsList.size(); i++){
			String url = _urlsList.get(i);
			final int index = i;
			WebRoundImageView image = new WebRoundImageView(this.getContext()){
				@Override
				public void draw(Canvas canvas) {
					super.draw(canvas);
					
					// index is the child's position, so stars show on positions below
					// starredCount; a count of 0 shows none.
					if((LineMultiWebImageView.this.starredCount > index)){
						if(LineMultiWebImageView.this.starIconDrawable != null){
							// Bounds cover the top-right third: for a 90 px image, 60..90
							// horizontally and 0..30 vertically.
							LineMultiWebImageView.this.starIconDrawable.setBounds(this.getWidth()/3*2, 0, this.getWidth(), this.getHeight()/3);
							LineMultiWebImageView.this.starIconDrawable.draw(canvas);
						}
					}
					
				}
			};
			// Clears the will-not-draw flag so the draw override that paints the star is called.
			image.setWillNotDraw(false);
			LayoutParams params = new LayoutParams(viewHeight, viewHeight);
			// Half the inter-image margin on each side gives a full margin between neighbours and
			// half a margin at the row's ends.
			params.leftMargin = params.rightMargin = (inter / 2);
			this.addView(image, params);
			image.setBitmapUrl(url);
		}
	}
	
	public void setImagesUrls(final List<String> _urlsList) {
		this.post(new Runnable() {
			@Override
			public void run() {
				LineMultiWebImageView.this.setImagesUrlsRun(_urlsList);
			}
		});
	}
	
	/**
	 * Only stored; images show the new star when they next draw.
	 */
	public void setStarIconDrawable(@Nullable Drawable _starIconDrawable){
		this.starIconDrawable = _starIconDrawable;
	}
	
	public void setStarredAvatarsCount(int _starredCount){
		this.starredCount = _starredCount;
		this.postInvalidate();
	}
	
	
}
