package com.dravizo.view.page.wall.createmessage;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uicomponents.PicturesUploadsView;

import java.util.List;

/**
 * AbstractCreateMessageUIHandler
 * Handles the logic and UIs for the message creation / write new comment views
 *
 */
public abstract class AbstractCreateMessageUIHandler {
	
	private final OLLController controller;
	private final AbstractPage parentPage;
	@NonNull
	private final PicturesUploadsView picturesContainer;
	
	@NonNull
	/* package */final EditText messageEditText;
	/**
	 * Stays 0 when no app configuration is found. In that case any non-empty text fails the length
	 * check in actionSendButton.
	 */
	private int charPostLimit = 0;
	
	/**
	 * True while a send is in flight, so repeated presses send nothing. It is cleared only in
	 * shareActionResultRun, on the UI thread.
	 */
	private boolean validateDone = false;
	
	
	/**
	 * Constructor
	 * @param controller
	 * @param parentPage
	 * @param pageView
	 * @param params
	 */
	protected AbstractCreateMessageUIHandler(OLLController controller, AbstractPage parentPage, View pageView, @NonNull CreateMessageUIHandlerUIParams params) {
		this.controller = controller;
		this.parentPage = parentPage;
		
		this.picturesContainer = (PicturesUploadsView) pageView.findViewById(params.picturesUploadViewId);
		this.picturesContainer.init(this.controller, parentPage, params.picturesUploadsViewParams);
		this.messageEditText = (EditText) pageView.findViewById(params.messageTextFieldId);
		
		
		AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		// The page is closed and the constructor returns early. No length filter or change
		// listeners are attached, and no initial enabled state is pushed.
		if (appConfiguration == null){
			// this should not happen
			this.parentPage.closeSubPage(); // close the page
			return;
		}
		this.charPostLimit = appConfiguration.post_char_limit;
		// Typing is capped at the configured limit; actionSendButton also checks the length before
		// sending.
		this.messageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.charPostLimit) });
		
		
		this.picturesContainer.setOnStateChangedRunnable(new Runnable() {
			@Override
			public void run() {
				AbstractCreateMessageUIHandler.this.updateControlsEnabledState();
			}
		});
		this.messageEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// ignore
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// ignore
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				AbstractCreateMessageUIHandler.this.updateControlsEnabledState();
			}
		});
		// This calls the subclass override from the constructor, so that override may only use
		// state that already exists at construction time.
		this.updateControlsEnabledState();
	}
	
	
	/**
	 * Must be blocking! This method is normally called in a background thread
	 * Should only be called by an abstract child, not by the controller of the page
	 * @return the http response code
	 */
	protected abstract int shareButtonActionBlocking();
	
	/**
	 * Called on the UI thread when the message was sent with a successful HTTP status code
	 */
	protected abstract void sendingSuccessfull();
	
	/**
	 * @param addImageEnabled
	 * @param validateButtonEnabled
	 */
	protected abstract void controlsEnabledChanged(boolean addImageEnabled, boolean validateButtonEnabled);
	
	
	private void shareActionResultRun(int httpStatusCode){
		// Only 200 and 201 count as success, and 403 gets its own toast. Any other code is ignored
		// silently, including -2 when the callback never set a status. In every case validateDone
		// is reset so the user can send again.
		if (httpStatusCode == 200 || httpStatusCode == 201) {
			this.messageEditText.setText("");
			// clear all pictures
			this.picturesContainer.clearAllPicturesRun();
			
			this.sendingSuccessfull();
			
		}else if (httpStatusCode == 403) {
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.error_posting_not_allowed);
		}

		// reset the validate done flag
		this.validateDone = false;
	}
	
	private void updateControlsEnabledState(){
		// Send is enabled for any text, even spaces only, or for at least one image. For example,
		// "   " enables the button, but actionSendButton then rejects it as empty.
		this.controlsEnabledChanged(this.picturesContainer.isAddImageEnabled(), this.messageEditText.getText().length() > 0 || !this.picturesContainer.getImagesUrls().isEmpty());
	}
	
	
	/**
	 * Validates the message and sends it in the background
	 * @param listenerCallback
	 */
	public final void actionSendButton(OLLAUIActionListenerCallback listenerCallback) {
		// Check if we can send the request!
		
		String messageText = this.getMessageText();
		
		// Checks run in this order: empty, too long, upload in progress, then already sending. The
		// toasts still appear while a send is pending.
		if (Utils.isTrimmedStringNullOrEmpty(messageText) && this.picturesContainer.getImagesUrls().isEmpty()) {
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.message_text_cannot_be_empty);
			return;
		}
		
		// Example: with a limit of 500, text of 501 characters is refused here.
		if (messageText.length() > this.charPostLimit) {
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.message_text_is_too_long);
			return;
		}
		
		if (this.picturesContainer.hasUploadTaskProgress()) {
			AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.waiting_for_image_upload);
			return;
		}
		
		if (this.validateDone) {
			return;
		}
		
		// set the done flag
		this.validateDone = true;
		
		// This is reached only when the send goes ahead. The early returns above never complete
		// the callback.
		listenerCallback.onUIActionCompleted();
		
		// The blocking request runs off the UI thread. Its result is posted back with
		// runOnUiThread because shareActionResultRun touches views.
		this.controller.runTaskInBackgroundWithWaitDialog(R.string.please_wait, R.string.sending_message, new Runnable() {
			@Override
			public void run() {
				
				final int httpStatusCode = AbstractCreateMessageUIHandler.this.shareButtonActionBlocking();
				
				AbstractCreateMessageUIHandler.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						AbstractCreateMessageUIHandler.this.shareActionResultRun(httpStatusCode);
					}
				});
			}
		});
	}
	
	
	
	/**
	 * Returns the message images' url
	 * @return
	 */
	protected List<String> getMessageImagesURLs() {
		return this.picturesContainer.getImagesUrls();
	}
	
	
	/**
	 * @return the text message
	 */
	protected String getMessageText() {
		return this.messageEditText.getText().toString();
	}
	
	
	/**
	 * Forwards the add image action to the pictures container
	 */
	public void addImageClicked() {
		this.picturesContainer.addImageClicked(this.controller.getMainActivity());
	}
	
	
	
	/**
	 * Sets the message images' URLs
	 * @param messageImagesURLs
	 */
	public void setMessageImagesURLs(@NonNull List<String> messageImagesURLs) {
		this.picturesContainer.setMessageImagesURLs(this.controller, messageImagesURLs);
	}
	
	
	/**
	 * Should be called when the view holding these UIs are added
	 */
	public void viewAdded() {
		
		// focus to the message text field & show keyboard
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.messageEditText);
	}
	
	/**
	 * Should be called when the view holding these UIs is removed
	 */
	/* package */void viewRemoved() {
		// hide the keyboard
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.parentPage.getView());
	}
	
	
	
	
	
	/**
	 * CreateMessageUIHandlerUIParams
	 */
	public final static class CreateMessageUIHandlerUIParams {
		
		final int picturesUploadViewId;
		final PicturesUploadsView.PicturesUploadsViewParams picturesUploadsViewParams;
		final int messageTextFieldId;
		
		/**
		 * Constructor
		 * @param picturesUploadViewId
		 * @param messageTextFieldId
		 * @param picturesUploadsViewParams
		 */
		public CreateMessageUIHandlerUIParams(int picturesUploadViewId, int messageTextFieldId, PicturesUploadsView.PicturesUploadsViewParams picturesUploadsViewParams) {
			this.picturesUploadViewId = picturesUploadViewId;
			this.messageTextFieldId = messageTextFieldId;
			this.picturesUploadsViewParams = picturesUploadsViewParams;
		}
		
	}
	
}
