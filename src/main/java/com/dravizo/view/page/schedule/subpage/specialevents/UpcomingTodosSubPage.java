package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;

public class UpcomingTodosSubPage extends TodosAbstractSubPage {

	public UpcomingTodosSubPage(MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.TO_DO_LIST;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.upcoming_due_dates;
	}

	@Override
	protected boolean isFiltered(TodoEventInfo eventInfo) {
		return eventInfo.isCompleted();
	}

	@Override
	protected boolean isRedAddButtonVisible() {
		return true;
	}

	@Override
	protected void actionAddButton(OLLAUIActionListenerCallback uiActionCallback) {
		this.openPage(new UserEventEditSubPage(this.mainView, UserEventEditSubPage.createNextHourStartTimeMillis(), UserEvent.UserEventType.NORMAL_GENERIC_TODO, null));
		// The analytics callback is completed after the edit page is opened.
		uiActionCallback.onUIActionCompleted();
	}

}
