/*
 * Base for pages opened on top of another page. Both the close and the back action close this sub
 * page and then report completion through the callback. Subclasses inherit this behaviour unless
 * they override these methods.
 */
package com.dravizo.view.page;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

public abstract class AbstractSubPage extends AbstractPage {

	protected AbstractSubPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	protected AbstractSubPage(@NonNull MainView mainView, PageFactory.AbstractPageParams pageParams) {
		super(mainView, pageParams);
	}

	@Override
	protected void actionCloseButton(OLLAUIActionListenerCallback callback) {
		closeSubPage();
		callback.onUIActionCompleted();
	}
	
	@Override
	protected void actionBackButton(OLLAUIActionListenerCallback callback) {
		closeSubPage();
		callback.onUIActionCompleted();
	}
}
