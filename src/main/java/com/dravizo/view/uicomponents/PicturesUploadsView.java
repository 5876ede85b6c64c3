package com.dravizo.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.utils.Callback;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uidatainfo.UIPostPictureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of the pictures attached to a message being written: each picture is picked, then uploaded,
 * and can be changed or deleted. The first empty picture of the row takes the next added picture.
 */
public class PicturesUploadsView extends LinearLayout {
	
	/**
	 * How many pictures a message can have
	 */
	private static final int MAX_PICTURES_COUNT = 4;
	
	private final List<UIPostPictureInfo> picturesInfos = new ArrayList<>();
	
	@Nullable
	private Runnable onStateChangedRunnable = null;
	
	
	/**
	 * Parameters of the pictures of the view
	 */
	public static final class PicturesUploadsViewParams {
		
		private boolean emptyImagesVisible = true;
		private boolean usesTopRightXButton = false;
		private int baseMargin = 0;
		private int topMargin = 0;
		
		/**
		 * @param emptyImagesVisible whether the pictures not chosen yet are shown (with their add button)
		 */
		public PicturesUploadsViewParams setEmptyImagesVisible(boolean emptyImagesVisible) {
			this.emptyImagesVisible = emptyImagesVisible;
			return this;
		}
		
		/**
		 * @param usesTopRightXButton whether a picture shows an X at its top right corner, a click on it offering to delete it
		 */
		public PicturesUploadsViewParams setUsesTopRightXButton(boolean usesTopRightXButton) {
			this.usesTopRightXButton = usesTopRightXButton;
			return this;
		}
		
		public boolean isEmptyImagesVisible() {
			return this.emptyImagesVisible;
		}
		
		public boolean isUsesTopRightXButton() {
			return this.usesTopRightXButton;
		}
		
		/**
		 * @return the margin around a picture, in pixels
		 */
		public int getBaseMargin() {
			return this.baseMargin;
		}
		
		/**
		 * @return the margin above a picture (room for the X button), in pixels
		 */
		public int getTopMargin() {
			return this.topMargin;
		}
	}
	
	
	public PicturesUploadsView(Context context) {
		super(context);
	}
	
	public PicturesUploadsView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * Should be called to initialize this view when it's created
	 * @param controller
	 * @param parentPage the page the view is in
	 * @param params
	 */
	public void init(OLLController controller, AbstractPage parentPage, @NonNull PicturesUploadsViewParams params) {
		params.baseMargin = (int) AndroidUtils.dipToPixels(this.getContext(), 4);
		params.topMargin = params.usesTopRightXButton ? (int) AndroidUtils.dipToPixels(this.getContext(), 12) : params.baseMargin;
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.removeAllViews();
		this.picturesInfos.clear();
		
		LayoutInflater layoutInflater = AndroidUtils.getLayoutInflaterFromContext(this.getContext());
		for (int i = 0; i < MAX_PICTURES_COUNT; i++) {
			View pictureView = layoutInflater.inflate(R.layout.component_pictures_upload_view__picture_button, this, false);
			this.addView(pictureView);
			
			UIPostPictureInfo pictureInfo = new UIPostPictureInfo(controller, parentPage, pictureView, params);
			pictureInfo.setOnStateChanged(new Callback<Boolean>() {
				
				@Override
				public void result(@Nullable Boolean actionCompleted) {
					PicturesUploadsView.this.picturesChanged();
				}
			});
			this.picturesInfos.add(pictureInfo);
		}
		
		this.updateEmptyPicturesStates();
	}
	
	/**
	 * Enables the add button of the first empty picture only
	 */
	private void updateEmptyPicturesStates() {
		boolean emptyPictureEnabled = false;
		for (UIPostPictureInfo pictureInfo : this.picturesInfos) {
			UIPostPictureInfo.UIPostPictureInfoState state = pictureInfo.getCurrentState();
			if ((state != UIPostPictureInfo.UIPostPictureInfoState.DISABLED_EMPTY) && (state != UIPostPictureInfo.UIPostPictureInfoState.ENABLED_EMPTY)) {
				continue;
			}
			
			UIPostPictureInfo.UIPostPictureInfoState emptyState = emptyPictureEnabled ? UIPostPictureInfo.UIPostPictureInfoState.DISABLED_EMPTY : UIPostPictureInfo.UIPostPictureInfoState.ENABLED_EMPTY;
			emptyPictureEnabled = true;
			if (state != emptyState) {
				pictureInfo.setCurrentState(emptyState);
			}
		}
	}
	
	private void picturesChanged() {
		this.updateEmptyPicturesStates();
		
		Runnable runnable = this.onStateChangedRunnable;
		if (runnable != null) {
			runnable.run();
		}
	}
	
	@Nullable
	private UIPostPictureInfo getEnabledEmptyPicture() {
		for (UIPostPictureInfo pictureInfo : this.picturesInfos) {
			if (pictureInfo.getCurrentState() == UIPostPictureInfo.UIPostPictureInfoState.ENABLED_EMPTY) {
				return pictureInfo;
			}
		}
		return null;
	}
	
	/**
	 * Picks a picture for the first empty picture (when there is one)
	 */
	public void addImageClicked(Activity activity) {
		UIPostPictureInfo pictureInfo = this.getEnabledEmptyPicture();
		if (pictureInfo == null) {
			return;
		}
		
		AndroidUtils.hideSoftKeyboard(activity, this);
		pictureInfo.performAddImageAction();
	}
	
	/**
	 * @return whether a picture can be added
	 */
	public boolean isAddImageEnabled() {
		return this.getEnabledEmptyPicture() != null;
	}
	
	/**
	 * @return whether a picture is being uploaded
	 */
	public boolean hasUploadTaskProgress() {
		for (UIPostPictureInfo pictureInfo : this.picturesInfos) {
			if (pictureInfo.getCurrentState() == UIPostPictureInfo.UIPostPictureInfoState.UPLOADING) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @return the URLs of the uploaded pictures
	 */
	@NonNull
	public List<String> getImagesUrls() {
		List<String> imagesUrls = new ArrayList<>();
		for (UIPostPictureInfo pictureInfo : this.picturesInfos) {
			UploadedImage image = pictureInfo.getSelectedImage();
			if ((image != null) && (pictureInfo.getCurrentState() == UIPostPictureInfo.UIPostPictureInfoState.WITH_IMAGE)) {
				imagesUrls.add(image.image_url);
			}
		}
		return imagesUrls;
	}
	
	/**
	 * Removes all the pictures (must be called on the UI thread)
	 */
	public void clearAllPicturesRun() {
		for (UIPostPictureInfo pictureInfo : this.picturesInfos) {
			pictureInfo.setMessageImage(null);
		}
	}
	
	/**
	 * Shows the pictures already uploaded at these URLs (a message being edited)
	 */
	public void setMessageImagesURLs(OLLController controller, @NonNull final List<String> messageImagesURLs) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; (i < messageImagesURLs.size()) && (i < PicturesUploadsView.this.picturesInfos.size()); i++) {
					UIPostPictureInfo pictureInfo = PicturesUploadsView.this.picturesInfos.get(i);
					pictureInfo.setSelectedImage(messageImagesURLs.get(i));
					pictureInfo.setCurrentState(UIPostPictureInfo.UIPostPictureInfoState.WITH_IMAGE);
				}
				PicturesUploadsView.this.picturesChanged();
			}
		});
	}
	
	/**
	 * @param onStateChangedRunnable run when a picture is added, uploaded or removed
	 */
	public void setOnStateChangedRunnable(@Nullable Runnable onStateChangedRunnable) {
		this.onStateChangedRunnable = onStateChangedRunnable;
	}
	
}
