package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.view.MainView;

public class CompletedTodosSubPage extends TodosAbstractSubPage {

	public CompletedTodosSubPage(MainView mainView) {
		super(mainView);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COMPLETED_TODOS;
	}
	
	@Override
	public String getPageUniqueID() {
		// The prefix gives this page an id distinct from UpcomingTodosSubPage, which keeps the
		// inherited id unchanged.
		return "completed_todos_" + super.getPageUniqueID();
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.completed_due_dates;
	}

	@Override
	protected boolean isFiltered(TodoEventInfo eventInfo) {
		return ! eventInfo.isCompleted();
	}

	@Override
	protected boolean isRedAddButtonVisible() {
		return false;
	}

}
