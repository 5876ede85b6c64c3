/*
 * Base for full-screen sub-pages that compose a wall post. initComponents builds an
 * AbstractCreateMessageUIHandler over the subpage layout, and the page's validate button, the
 * keyboard on add and remove, and the enabled state are all routed through it. Subclasses call
 * super.initComponents first and then reach the handler through getCreateMessageUIHandler to
 * prefill it. They implement shareButtonActionBlocking to perform the actual request.
 */
package com.dravizo.view.page.wall.createmessage;

import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.PicturesUploadsView;

/**
 * AbstractCreateMessageSubPage
 */
abstract class AbstractCreateMessageSubPage extends AbstractSubPage {
	
	private AbstractCreateMessageUIHandler createMessageUIHandler;
	
	
	
	/**
	 * Constructor
	 * @param mainView
	 * @param pageParams
	 */
	AbstractCreateMessageSubPage(MainView mainView, PageFactory.AbstractPageParams<? extends AbstractSubPage> pageParams) {
		super(mainView, pageParams);
	}
	
	
	@Override
	protected final void actionValidateButton(OLLAUIActionListenerCallback listenerCallback) {
		// The handler exists only after initComponents, so a validate tap before then is ignored.
		// The same applies to a view add or remove.
		if (this.createMessageUIHandler == null){
			return;
		}
		
		this.createMessageUIHandler.actionSendButton(listenerCallback);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_new_message_with_back;
	}
	
	@Override
	protected void initComponents(View page) {
		
		this.createMessageUIHandler = new AbstractCreateMessageUIHandler(this.controller, this, page, new AbstractCreateMessageUIHandler.CreateMessageUIHandlerUIParams(
			R.id.new_message_pictures_upload_view, R.id.new_message_textfield, new PicturesUploadsView.PicturesUploadsViewParams()
		)) {
			
			@Override
			protected void sendingSuccessfull() {
				// After a 200 or 201 response, the page closes itself and then runs the
				// package-private hook below. By that point the handler has already cleared the
				// text and the pictures.
				AbstractCreateMessageSubPage.this.closeSubPage();
				AbstractCreateMessageSubPage.this.sendingSuccessfull();
			}
			
			@Override
			protected int shareButtonActionBlocking() {
				return AbstractCreateMessageSubPage.this.shareButtonActionBlocking();
			}
			
			@Override
			protected void controlsEnabledChanged(boolean addImageEnabled, boolean validateButtonEnabled) {
				// addImageEnabled is ignored here. Only the page's validate button follows the
				// handler's state.
				AbstractCreateMessageSubPage.this.setValidateButtonEnabled(validateButtonEnabled);
			}
			
		};
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	/**
	 * Empty by default. Subclasses in this package may override it to act after a successful send,
	 * once the page has closed.
	 */
	void sendingSuccessfull(){
		
	}
	
	protected abstract int shareButtonActionBlocking();
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		if (this.createMessageUIHandler == null){
			return;
		}
		
		this.createMessageUIHandler.viewAdded();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dravizo.view.page.AbstractSubPage#viewRemoved()
	 */
	@Override
	public void viewRemoved() {
		super.viewRemoved();
		
		if (this.createMessageUIHandler == null){
			return;
		}
		
		this.createMessageUIHandler.viewRemoved();
	}
	
	AbstractCreateMessageUIHandler getCreateMessageUIHandler() {
		return this.createMessageUIHandler;
	}
	
}
