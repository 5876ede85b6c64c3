/*
 * Wraps an image view of type T, made by the subclass in createImageView and added to fill this
 * layout. It sets that view's picture from a web URL, resource id, bitmap or drawable. A
 * normal-quality URL load waits until the layout has a non-zero size: setBitmapUrl stores a
 * runnable that onSizeChanged runs. Each later request replaces or clears that runnable, so only
 * the newest deferred URL is loaded. Full-quality loads and null URLs start at once.
 */
package com.dravizo.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.utils.Utils;

public abstract class AbstractWebImageView<T extends ImageView> extends RelativeLayout{
	
	/**
	 * Set from createImageView while the superclass constructor runs, so a subclass's
	 * createImageView cannot use that subclass's own fields, which are not yet initialised.
	 */
	final T imageView;
	private Runnable onSizeChangedRunnable = null;
	
	
	public AbstractWebImageView(Context context) {
		super(context);
		this.imageView = this.createImageView(context, null);
		this.addView(this.imageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public AbstractWebImageView(Context context, AttributeSet attributes) {
		super(context, attributes);
		this.imageView = this.createImageView(context, attributes);
		this.addView(this.imageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	protected abstract T createImageView(Context context, AttributeSet attributes);
	
	/**
	 * @return the imageView
	 */
	public T getImageView() {
		return this.imageView;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The runnable is not cleared after running, so each later change to a non-zero size loads
		// the same URL again until a new request replaces it.
		if (w != 0 && h != 0 && this.onSizeChangedRunnable != null){
			this.onSizeChangedRunnable.run();
		}
	}
	
	
	private void setBitmapUrl(final String imageUrl, boolean fullSize){
		
		if (imageUrl != null && fullSize == false){
			// Not laid out yet: defer loading until the view has a size
			if (this.getWidth() == 0 || this.getHeight() == 0){
				this.onSizeChangedRunnable = new Runnable() {
					@Override
					public void run() {
						AbstractWebImageView.this.setBitmapUrlRun(imageUrl, false);
					}
				};
				return;
			}
		}
		// Clearing here drops any earlier deferred load, so it cannot later overwrite this newer
		// image.
		this.onSizeChangedRunnable = null;
		
		this.setBitmapUrlRun(imageUrl, fullSize);
	}
	
	private void setBitmapUrlRun(String imageUrl, boolean fullSize){
		
		// The old image is cleared first, so a null or empty URL leaves the view blank.
		this.imageView.setImageBitmap(null);
		if(Utils.isStringNullOrEmpty(imageUrl)){
			return;
		}
		
		AndroidImageLoaderUtils.loadImageIntoImageView(this.getContext(), this.imageView, imageUrl, fullSize);
	}
	
	private void setImageBitmap(Bitmap bitmap) {
		this.imageView.setImageBitmap(bitmap);
	}

	public void setBitmapUrl(String imageUrl) {
		this.setBitmapUrl(imageUrl, false);
	}
	
	public void setBitmapUrlFullQuality(String imageUrl) {
		this.setBitmapUrl(imageUrl, true);
	}
	
	public void setImage(@Nullable AndroidImageLoaderUtils.OLLLoadableImage image) {
		if(image == null){
			this.setBitmapUrl(null);
			return;
		}
		//Else check image type
		if(image.drawable != null){
			this.setBackgroundDrawable(image.drawable);
		}
		else if(Utils.isStringNullOrEmpty(image.imageWebUrl) == false) {
			this.setBackgroundDrawable(null);
			this.setBitmapUrl(image.imageWebUrl);
			return;
		}
		else if(image.drawableResId != -1) {
			this.setBackgroundDrawable(null);
			this.setImageResource(image.drawableResId);
			return;
		}
		else if(image.bitmap != null) {
			this.setBackgroundDrawable(null);
			this.setImageBitmap(image.bitmap);
			return;
		}
		else{
			this.setBackgroundDrawable(null);
		}
		this.setBitmapUrl(null);
	}
	
	public void setImageDrawable(Drawable drawable) {
		try{
			this.imageView.setImageDrawable(drawable);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}

	public void setImageResource(int resId) {
		try{
			AndroidImageLoaderUtils.loadImageIntoImageView(this.getContext(), this.imageView, resId);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.imageView.setScaleType(scaleType);
	}
}
