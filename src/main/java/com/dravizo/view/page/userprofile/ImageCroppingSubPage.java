package com.dravizo.view.page.userprofile;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ImageCroppingView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Page where the user crops a picture he has just chosen.
 * The validate button closes the page and hands the cropped bitmap to bitmapCroppingSelected.
 */
public abstract class ImageCroppingSubPage extends AbstractSubPage {
	
	@NonNull
	private final Bitmap bitmap;
	
	private ImageCroppingView imageCroppingView;
	
	/**
	 * Constructor
	 * @param mainView
	 * @param bitmap - the picture to crop
	 */
	public ImageCroppingSubPage(MainView mainView, @NonNull Bitmap bitmap) {
		super(mainView);
		this.bitmap = bitmap;
	}
	
	/**
	 * Called with the cropped bitmap when the user validates the cropping
	 */
	protected abstract void bitmapCroppingSelected(Bitmap croppedBitmap);
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.IMAGE_CROPPING;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_image_cropping;
	}
	
	@Override
	protected void initComponents(View view) {
		this.imageCroppingView = (ImageCroppingView) view.findViewById(R.id.subpage_image_cropping_view);
		this.imageCroppingView.setBitmap(this.bitmap);
	}
	
	/**
	 * Crops the picture to the selection (the whole picture if the selection can't be applied)
	 */
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		Bitmap croppedBitmap = this.imageCroppingView.getCroppedBitmap();
		
		this.closeSubPage();
		this.bitmapCroppingSelected(croppedBitmap == null ? this.bitmap : croppedBitmap);
		
		callback.onUIActionCompleted();
	}
}
