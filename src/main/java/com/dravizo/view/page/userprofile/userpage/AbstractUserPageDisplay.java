/*
 * Base for the interchangeable displays that OtherUserSubPage delegates to. Each display supplies
 * a title, an analytics context, a layout, component setup and a UI refresh. Each one keeps the
 * controller, the main view and the owning page it was given at construction.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;

abstract class AbstractUserPageDisplay {

	final OLLController controller;
	final MainView mainView;
	final OtherUserSubPage parentPage;

	AbstractUserPageDisplay(OLLController controller, MainView mainView, OtherUserSubPage parentPage) {
		this.controller = controller;
		this.mainView = mainView;
		this.parentPage = parentPage;
	}

	public abstract int getTitleStringResId();

	public abstract OLLAAppContext getAnalyticsCurrentContext();

	public abstract int getLayoutID();

	public abstract void initComponents(View contentView);

	public abstract void refreshUIRun();

	/**
	 * The owning page calls this only after the other user has loaded. The default does nothing
	 * with the callback.
	 */
	void actionContextButton(@NonNull User otherUser, @NonNull OLLAUIActionListenerCallback callBack) {
		// can be overridden in each display
	}
}
