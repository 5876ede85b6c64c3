/*
 * Drives the profile-photo setup page: it starts image selection, keeps the chosen bitmap and
 * switches the page between its no-photo and has-photo states. Tapping the picture circle, the
 * take-photo button or the retake button asks the controller for a picture of type 2; the activity
 * listener receives the result, stores the bitmap, reports it through selectedValueChanged and
 * refreshes the UI. updateUI needs a current user, because the greeting uses the first name, and
 * posts the actual view changes to the UI thread. A one-shot layout listener caps the picture
 * circle at 200dp in height.
 */
package com.dravizo.view.page.onboarding.setup;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.CircleDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class SetupProfilePictureHandler extends AbstractSetupHandler<Bitmap> {

	private View pictureImageViewContainer;
	private WebRoundImageView pictureImageView;
	private TextView hiTextView;
	private View messageTextView;
	private View snapTextView;

	private View laterButton;
	private View takePhotoButton;
	private View retakePhotoButton;

	private TextView nextButton;

	/**
	 * Null until an image of type 2 arrives; updateUIRun branches on it to choose between the
	 * greeting layout and the photo layout.
	 */
	@Nullable
	private Bitmap currentlySelectedProfilePhotoBitmap;

	public SetupProfilePictureHandler(@NonNull MainView controller, @NonNull AbstractSubPage parentPage, @NonNull OLLViewPagerWrapper viewPagerWrapper) {
		super(controller, parentPage, viewPagerWrapper);
	}

	/**
	 * Does nothing while no user is signed in; the session listener calls this again when the
	 * current user changes, so the page fills in once a user exists.
	 */
	private void updateUI() {
		final User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return;
		}

		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateUIRun(currentUser);
			}
		});
	}

	/**
	 * The two branches set opposite visibilities, so exactly one of later plus take-photo or
	 * retake plus next is visible at a time.
	 */
	private void updateUIRun(User currentUser) {
		if (this.currentlySelectedProfilePhotoBitmap == null) { //no photo

			this.hiTextView.setVisibility(View.VISIBLE);
			this.hiTextView.setText(this.controller.getMainActivity().getString(R.string.hi_x, currentUser.firstname));
			this.messageTextView.setVisibility(View.VISIBLE);
			this.snapTextView.setVisibility(View.GONE);

			// The camera icon is centered at its own size, while a real photo below is scaled to
			// fit the circle.
			this.pictureImageView.getImageView().setScaleType(ImageView.ScaleType.CENTER);
			this.pictureImageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_cameralarge));

			this.laterButton.setVisibility(View.VISIBLE);
			this.takePhotoButton.setVisibility(View.VISIBLE);
			this.retakePhotoButton.setVisibility(View.GONE);
			this.nextButton.setVisibility(View.GONE);

		} else {
			this.hiTextView.setVisibility(View.GONE);
			this.messageTextView.setVisibility(View.GONE);
			this.snapTextView.setVisibility(View.VISIBLE);

			this.pictureImageView.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
			this.pictureImageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(this.currentlySelectedProfilePhotoBitmap));

			this.laterButton.setVisibility(View.GONE);
			this.takePhotoButton.setVisibility(View.GONE);
			this.retakePhotoButton.setVisibility(View.VISIBLE);
			this.nextButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.subpage_onboarding_setup_picture;
	}

	@Override
	protected void initializeView(View mainView) {
		this.pictureImageViewContainer = mainView.findViewById(R.id.subpage_onboarding_setup_picture_imageview_container);
		this.pictureImageView = (WebRoundImageView) mainView.findViewById(R.id.subpage_onboarding_setup_picture_imageview);
		this.hiTextView = (TextView) mainView.findViewById(R.id.subpage_onboarding_setup_picture_hi_textview);
		this.messageTextView = mainView.findViewById(R.id.subpage_onboarding_setup_picture_message_textview);
		this.snapTextView = mainView.findViewById(R.id.subpage_onboarding_setup_picture_snap_textview);

		this.laterButton = mainView.findViewById(R.id.subpage_onboarding_setup_picture_later_button);
		this.takePhotoButton = mainView.findViewById(R.id.subpage_onboarding_setup_picture_add_photo_button);
		this.retakePhotoButton = mainView.findViewById(R.id.subpage_onboarding_setup_picture_retake_button);
		this.nextButton = (TextView) mainView.findViewById(R.id.subpage_onboarding_setup_picture_next_button);

		this.laterButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_LATER) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback uiCallback) {
				animateToNext();
			}
		});

		// The same type 2 is checked in imageSelected, so only images requested from this page are
		// taken as the profile photo.
		OLLAOnClickListener addPhotoClickListener = new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_ADD_PROFILE_PHOTO) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback uiCallback) {
				//2: profile picture type
				SetupProfilePictureHandler.this.controller.selectPictureFromCameraOrGalery(2, true);
			}
		};

		this.pictureImageViewContainer.setOnClickListener(addPhotoClickListener);
		this.takePhotoButton.setOnClickListener(addPhotoClickListener);
		this.retakePhotoButton.setOnClickListener(addPhotoClickListener);

		this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_NEXT) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback uiCallback) {
				animateToNext();
			}
		});

		AndroidUtils.setBackgroundDrawable(this.pictureImageViewContainer, new CircleDrawable(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity())));

		//limit the image view height if it's too tall
		final int maxImageViewHeight = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 200);
		this.pictureImageViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			private boolean passDone = false;

			@Override
			public void onGlobalLayout() {
				// Layout passes keep calling this listener, but the height is checked only on the
				// first pass that has a measured size.
				if (this.passDone) {
					return;
				}

				ViewGroup.LayoutParams params = SetupProfilePictureHandler.this.pictureImageViewContainer.getLayoutParams();
				if (params == null) {
					return;
				}

				int measuredHeight = SetupProfilePictureHandler.this.pictureImageViewContainer.getMeasuredHeight();
				// A height of zero means the view is not measured yet, so the check waits for a
				// later pass instead of using up its single try.
				if (measuredHeight > 0) {
					this.passDone = true;

					if (maxImageViewHeight < measuredHeight) {

						params.height = maxImageViewHeight;
						SetupProfilePictureHandler.this.pictureImageViewContainer.setLayoutParams(params);
					}
				}

			}
		});

		// Both listeners are registered through the parent page rather than directly on the
		// controller.
		this.parentPage.addSessionManagerListener(new OLLSessionManagerAdapter() {

			@Override
			public void currentUserChanged() {
				updateUI();
			}
		});
		this.parentPage.addActivityListener(new OLLActivityAdapter() {

			@Override
			public void imageSelected(@NonNull OLLActivityListener.SelectedImageInfo info) {
				// A selection without a bitmap, or one for another picture type, leaves the
				// current photo and UI untouched.
				if (info.selectedBitmap == null) {
					return;
				}

				//2: profile picture type
				if (info.pictureType == 2) {
					SetupProfilePictureHandler.this.currentlySelectedProfilePhotoBitmap = info.selectedBitmap;

					//notify of selected value change
					selectedValueChanged(SetupProfilePictureHandler.this.currentlySelectedProfilePhotoBitmap);

					updateUI();
				}
			}
		});

		// Fills the page once at setup, so the greeting appears if a user is already signed in.
		updateUI();
	}

	@Override
	public void setLastState() {
		this.nextButton.setText(this.controller.getMainActivity().getString(R.string.lets_get_started));
	}
}
