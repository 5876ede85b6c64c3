/*
 * Drives one picture slot of a post editor through a small state machine: the add button starts
 * picture selection, the page's image-selected event starts an upload, and the upload result moves
 * the slot to showing the image or back to empty. Every state change goes through currentState and
 * then updateUI, which repaints the views on the main thread. Listeners set with setOnStateChanged
 * hear false when an upload starts and true when the slot settles, whether it was cleared, the
 * upload failed or it succeeded. The slot starts disabled, and only setCurrentState can move it to
 * ENABLED_EMPTY.
 */
package com.dravizo.view.uidatainfo;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uicomponents.PicturesUploadsView;

public class UIPostPictureInfo {
	
	/**
	 * Alpha for the whole rootView: 0.4 in DISABLED_EMPTY and 1.0 in the other painted states.
	 */
	private static final float VIEW_DISABLED_ALPHA = 0.4f;
	private static final float VIEW_ENABLED_ALPHA = 1.0f;
	
	public enum UIPostPictureInfoState {
		DISABLED_EMPTY,
		ENABLED_EMPTY,
		PENDING_IMAGE_SELECTION,
		/**
		 * Entered from the change button while an image is already shown, so that cancelling the
		 * picker can restore WITH_IMAGE.
		 */
		PENDING_IMAGE_RE_SELECTION,
		UPLOADING,
		WITH_IMAGE
	}
	

	private final OLLController controller;
	
	//rootView contains the add button and view image
	private final View rootView;
	private final View addPictureButton;
	
	private final WebImageView imageView;
	private final View progressBar;
	
	private final View changePictureButton;
	
	@NonNull
	private final PicturesUploadsView.PicturesUploadsViewParams viewParams;
	
	//state
	@NonNull
	private UIPostPictureInfoState currentState;
	/**
	 * Set when an upload returns a resource or by setSelectedImage, and cleared only by
	 * setMessageImage(null); during an upload it still holds the previous value.
	 */
	@Nullable
	private UploadedImage currentImage = null;
	@Nullable
	private Callback<Boolean> onStateChangedRunnable = null;
	
	
	public UIPostPictureInfo(OLLController controller, AbstractPage currentPage, View rootView, @NonNull PicturesUploadsView.PicturesUploadsViewParams viewParams) {
		this.controller = controller;
		this.rootView = rootView;

		this.viewParams = viewParams;
		
		//get subcontainer and set layout params depending on viewParams
		View subcontainer = rootView.findViewById(R.id.component_pictures_upload_view__sub_container);
		// Top margin comes from getTopMargin, and left, right and bottom all use the same base
		// margin.
		ViewGroup.MarginLayoutParams subcontainerMarginLayoutParams = (ViewGroup.MarginLayoutParams) subcontainer.getLayoutParams();
		subcontainerMarginLayoutParams.topMargin = this.viewParams.getTopMargin();
		subcontainerMarginLayoutParams.leftMargin = this.viewParams.getBaseMargin();
		subcontainerMarginLayoutParams.rightMargin = this.viewParams.getBaseMargin();
		subcontainerMarginLayoutParams.bottomMargin = this.viewParams.getBaseMargin();
		subcontainer.setLayoutParams(subcontainerMarginLayoutParams);
		
		this.addPictureButton = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_add_picture_button);
		
		this.imageView = (WebImageView) rootView.findViewById(R.id.component_pictures_upload_view__picture_button_image);
		this.progressBar = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_progressbar);
		
		WebImageView xImageView = (WebImageView) rootView.findViewById(R.id.component_pictures_upload_view__close_imageview);
		this.changePictureButton = rootView.findViewById(R.id.component_pictures_upload_view__picture_button_change_picture_button);
				
		// The same flag also switches the change button to a delete-only confirmation dialog.
		if (this.viewParams.isUsesTopRightXButton()) {
			xImageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_scanclose));
		} else {
			xImageView.setVisibility(View.GONE);
		}
		
		
		//listeners
		//when clicking on add button or change picture
		this.addPictureButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NEW_FEED_MESSAGE_ADD_PHOTO_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				//an upload is still in progress: the action is not completed
				if (performAddImageAction()) {
					return;
				}
				uiActionListenerCallback.onUIActionCompleted();
			}
		});
		
		this.changePictureButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NEW_FEED_MESSAGE_EDIT_PHOTO_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// With the X button, the only choice offered is to delete the image, after a
				// yes/cancel confirmation.
				if (UIPostPictureInfo.this.viewParams.isUsesTopRightXButton()) {
					//in this case, we only ask if they want to delete the photo
					AndroidUtils.OLLDialogParams dialogParams = new AndroidUtils.OLLDialogParams(UIPostPictureInfo.this.controller.getMainActivity());
					//the message
					dialogParams.setMessage(R.string.delete_question);
					//the Yes option
					dialogParams.setYesOptionText(R.string.yes);
					//set the runnable for the Yes option
					dialogParams.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							UIPostPictureInfo.this.setMessageImage(null);
						}
					});
					//no option
					dialogParams.setCancelOptionText(R.string.cancel);
					AndroidUtils.showOLLDialog(dialogParams);
				} else {
					// The delete choice is added to the dialog params, which are then handed to
					// the picker call.
					AndroidUtils.OLLMultiChoiceDialogParams dialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(UIPostPictureInfo.this.controller.getMainActivity(), 2);
					//create the delete photo option
					dialogParams.addChoice(OLLAAppAction.NEW_FEED_MESSAGE_DELETE_PHOTO_BUTTON)
							.setName(R.string.delete_photo)
							.setRunnable(new Runnable() {
								@Override
								public void run() {
									UIPostPictureInfo.this.setMessageImage(null);
								}
							});
					// Set before opening the picker so that the imageSelected listener accepts the
					// result.
					UIPostPictureInfo.this.currentState = UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION;
					//select new photo
					UIPostPictureInfo.this.controller.selectPictureFromCameraOrGalery(dialogParams, 0, false);
				}
				uiActionListenerCallback.onUIActionCompleted();
			}
		});
		
		// Starts disabled; the add button stays unusable until a caller sets ENABLED_EMPTY.
		this.currentState = UIPostPictureInfoState.DISABLED_EMPTY;
		this.updateUI();
		
		//listen to image selection
		currentPage.addActivityListener(new OLLActivityAdapter() {
			@Override
			public void imageSelected(@NonNull OLLActivityListener.SelectedImageInfo info) {
				// Images arriving in any other state are ignored, so selections started by other
				// components don't land here.
				if ((UIPostPictureInfo.this.currentState == UIPostPictureInfoState.PENDING_IMAGE_SELECTION) || (UIPostPictureInfo.this.currentState == UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION)) {
					// A null bitmap during re-selection means the picker returned nothing, so the
					// existing image and upload result are kept and only the state is restored.
					if ((info.selectedBitmap == null) && (UIPostPictureInfo.this.currentState == UIPostPictureInfoState.PENDING_IMAGE_RE_SELECTION)) {
						UIPostPictureInfo.this.currentState = UIPostPictureInfoState.WITH_IMAGE;
						UIPostPictureInfo.this.updateUI();
					} else if (info.pictureType == 0) {
						UIPostPictureInfo.this.setMessageImage(info.selectedBitmap);
					}
				}
			}
		});
	}
	
	private void fireOnStateChanged(boolean actionCompleted) {
		// Read once so that the null check and the call use the same reference.
		Callback<Boolean> callback = this.onStateChangedRunnable;
		if (callback  != null) {
			callback.result(actionCompleted);
		}
	}
	
	
	private void updateUI() {
		//make sure the function is run in the main thread
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UIPostPictureInfo.this.updateUIRun();
			}
		});
	}
	
	private void updateUIRun() {
		// PENDING_IMAGE_SELECTION and PENDING_IMAGE_RE_SELECTION match no branch, so the views
		// keep whatever the previous state showed.
		if (this.currentState == UIPostPictureInfoState.DISABLED_EMPTY) {
			// The root is hidden or shown only when empty slots are not meant to stay visible;
			// otherwise its visibility is never touched here.
			if (!this.viewParams.isEmptyImagesVisible()) {
				this.rootView.setVisibility(View.GONE);
			}
			
			this.addPictureButton.setVisibility(View.VISIBLE);
			this.addPictureButton.setEnabled(false);
			
			AndroidUtils.setViewAlpha(this.rootView, VIEW_DISABLED_ALPHA);
			
			this.imageView.setVisibility(View.GONE);
			
			this.progressBar.setVisibility(View.GONE);
			this.changePictureButton.setVisibility(View.GONE);
			this.changePictureButton.setEnabled(false);
			
			
		} else if (this.currentState == UIPostPictureInfoState.ENABLED_EMPTY) {
			if (!this.viewParams.isEmptyImagesVisible()) {
				this.rootView.setVisibility(View.GONE);
			}
			
			this.addPictureButton.setVisibility(View.VISIBLE);
			this.addPictureButton.setEnabled(true);
			
			AndroidUtils.setViewAlpha(this.rootView, VIEW_ENABLED_ALPHA);
			
			this.imageView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.GONE);
			this.changePictureButton.setVisibility(View.GONE);
			this.changePictureButton.setEnabled(false);
		} else if (this.currentState == UIPostPictureInfoState.UPLOADING) {
			if (!this.viewParams.isEmptyImagesVisible()) {
				this.rootView.setVisibility(View.VISIBLE);
			}
			
			this.addPictureButton.setVisibility(View.GONE);
			this.addPictureButton.setEnabled(false);
			
			AndroidUtils.setViewAlpha(this.rootView, VIEW_ENABLED_ALPHA);
			
			this.imageView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.VISIBLE);
			this.changePictureButton.setVisibility(View.VISIBLE);
			// The change button is visible but disabled, so the picture can't be changed while it
			// uploads.
			this.changePictureButton.setEnabled(false);
		} else if (this.currentState == UIPostPictureInfoState.WITH_IMAGE) {
			if (!this.viewParams.isEmptyImagesVisible()) {
				this.rootView.setVisibility(View.VISIBLE);
			}
			
			this.addPictureButton.setVisibility(View.GONE);
			this.addPictureButton.setEnabled(false);
			
			AndroidUtils.setViewAlpha(this.rootView, VIEW_ENABLED_ALPHA);
			
			this.imageView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
			this.changePictureButton.setVisibility(View.VISIBLE);
			this.changePictureButton.setEnabled(true);
		}
	}
	
	@NonNull
	public UIPostPictureInfoState getCurrentState() {
		return this.currentState;
	}
	
	/**
	 * Returns null until an upload succeeds or setSelectedImage is called.
	 */
	public UploadedImage getSelectedImage() {
		return this.currentImage;
	}
	
	/**
	 * Returns true when the action was refused because an upload is running; otherwise it enters
	 * PENDING_IMAGE_SELECTION and opens the picker.
	 */
	public boolean performAddImageAction() {
		if (this.controller.hasUploadTaskProgress()) {
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.waiting_for_image_upload);
			return true;
		}
		
		this.currentState = UIPostPictureInfoState.PENDING_IMAGE_SELECTION;
		this.controller.selectPictureFromCameraOrGalery(0);
		return false;
	}
	
	public void setCurrentState(@NonNull UIPostPictureInfoState currentState) {
		this.currentState = currentState;
		
		this.updateUI();
	}
	
	public void setMessageImage(@Nullable Bitmap img) {
		// A null image clears the slot, going to DISABLED_EMPTY rather than ENABLED_EMPTY, and
		// reports a finished action.
		if (img == null) {
			this.currentImage = null;
			
			this.imageView.setImage(null);
			
			this.currentState = UIPostPictureInfoState.DISABLED_EMPTY;
			
			this.updateUI();
			
			this.fireOnStateChanged(true);
			
		} else {
			// The local bitmap is shown at once, while the upload runs, and listeners are told the
			// action is not finished.
			this.imageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(img));
			
			this.currentState = UIPostPictureInfoState.UPLOADING;
			
			this.updateUI();
			
			this.fireOnStateChanged(false);
			
			this.controller.getWebserviceAPISubController().postImage(1, img, 0, false, new PostRequestCallBack<UploadedImage>() {
				@Override
				public void requestResult(final UploadedImage resource, int responseCode, String responseMessage) {
					// The result is moved to the main thread so that the state and view changes
					// happen there, whatever thread delivers it.
					UIPostPictureInfo.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null resource counts as a failed upload and resets the slot as if
							// the image had been deleted.
							if (resource == null) {
								UIPostPictureInfo.this.setMessageImage(null);
							} else {
								UIPostPictureInfo.this.currentImage = resource;
								UIPostPictureInfo.this.currentState = UIPostPictureInfoState.WITH_IMAGE;
								
								UIPostPictureInfo.this.updateUI();
								UIPostPictureInfo.this .fireOnStateChanged(true);
							}
						}});
				}
			});
		}
	}
	
	public void setOnStateChanged(@Nullable Callback<Boolean> onStateChangedRunnable) {
		this.onStateChangedRunnable = onStateChangedRunnable;
	}
	
	/**
	 * Shows an image that already has a URL, with no upload; currentState is left as it is and no
	 * listener is notified.
	 */
	public void setSelectedImage(@NonNull String selectedImageURL) {
		this.imageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(selectedImageURL));
		// The same URL is passed as both constructor arguments.
		this.currentImage = new UploadedImage(selectedImageURL, selectedImageURL);
	}
	
}
