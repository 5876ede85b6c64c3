/*
 * Provides a comment-entry footer: onFinishInflate inflates the footer layout into this view and
 * finds the add-image and send buttons, then init wires those buttons to an
 * AbstractCreateMessageUIHandler bound to the given text field and pictures view. init must come
 * after inflation, because the handler's constructor and the click listeners both use the two
 * buttons. Sending is delegated: the handler's background task calls the supplied
 * AbstractCommentWriter, and on the UI thread a status of 200 or 201 clears the text and pictures
 * while 403 shows a not-allowed toast.
 */
package com.dravizo.view.page.wall.comments;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.wall.createmessage.AbstractCreateMessageUIHandler;
import com.dravizo.view.uicomponents.PicturesUploadsView;

import java.util.List;

public class WriteNewCommentFooterView extends LinearLayout {

	private AbstractCreateMessageUIHandler createMessageUIHandler;
	private View imageButton;
	private View sendTextButton;
	
	/**
	 * Sends the written comment
	 */
	public static abstract class AbstractCommentWriter {
		
		/**
		 * Must only be called by the CreateMessageUIHandler
		 * @param messageText
		 * @param imagesURLs
		 * @return the http response code
		 */
		protected abstract int shareButtonActionBlocking(String messageText, List<String> imagesURLs);
		
	}
	
	
	/**
	 * Constructor
	 * @param context
	 */
	public WriteNewCommentFooterView(Context context) {
		super(context);
	}
	
	public WriteNewCommentFooterView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WriteNewCommentFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	
	/**
	 * Should be called to initialize this view when it's created
	 * @param controller
	 * @param parentPage
	 * @param viewContainingCreateCommentComponents
	 * @param commentWriter
	 */
	public void init(OLLController controller, AbstractPage parentPage, View viewContainingCreateCommentComponents, AbstractCommentWriter commentWriter) {
		
		// The two ids must resolve inside viewContainingCreateCommentComponents. The handler's
		// constructor already calls controlsEnabledChanged, so both buttons must exist by now.
		this.createMessageUIHandler = new AbstractCreateMessageUIHandler(controller, parentPage, viewContainingCreateCommentComponents, new AbstractCreateMessageUIHandler.CreateMessageUIHandlerUIParams(
			R.id.component_write_new_comment_footer_pictures_upload_view, R.id.component_write_new_comment_footer_textview, new PicturesUploadsView.PicturesUploadsViewParams().setEmptyImagesVisible(false).setUsesTopRightXButton(true)
		)) {
			
			@Override
			protected void controlsEnabledChanged(boolean addImageEnabled, boolean validateButtonEnabled) {
				WriteNewCommentFooterView.this.imageButton.setEnabled(addImageEnabled);
				WriteNewCommentFooterView.this.sendTextButton.setEnabled(validateButtonEnabled);
			}
			
			// Before calling this, the handler has already emptied the text field and the
			// pictures, so the footer is ready for the next comment.
			@Override
			protected void sendingSuccessfull() {
				// don't do anything
			}
			
			@Override
			protected int shareButtonActionBlocking() {
				String messageText = this.getMessageText();
				List<String> imagesURLs = this.getMessageImagesURLs();
				
				// This runs inside the handler's runTaskInBackgroundWithWaitDialog task, off the
				// UI thread, so the writer's request may block. Its return value is read as an
				// HTTP status.
				return commentWriter.shareButtonActionBlocking(messageText, imagesURLs);
			}
			
		};
		
		this.imageButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_COMMENT_IMAGE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				WriteNewCommentFooterView.this.createMessageUIHandler.addImageClicked();
				// Completion is reported at once, because adding an image needs no validation.
				callback.onUIActionCompleted();
			}
		});
		
		this.sendTextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.POST_COMMENT) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// The callback is passed on. actionSendButton calls it only after every check
				// passes and no send is already in flight, so a rejected or repeated tap never
				// completes the action.
				WriteNewCommentFooterView.this.createMessageUIHandler.actionSendButton(callback);
			}
		});
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_write_new_comment_footer, this);
		
		this.imageButton = this.findViewById(R.id.component_write_new_comment_footer_image_button);
		this.sendTextButton = this.findViewById(R.id.component_write_new_comment_footer_send_text_button);
	}
	
}
