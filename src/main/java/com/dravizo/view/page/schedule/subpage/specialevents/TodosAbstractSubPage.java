package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class TodosAbstractSubPage extends SpecialEventsAbstractSubPage<TodoEventInfo> {

	TodosAbstractSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected void getEvents(final Callback<List<TodoEventInfo>> _callback) {
		this.controller.getScheduleManager().getTodosList(new Callback<List<TodoEventInfo>>() {
			@Override
			public void result(@Nullable List<TodoEventInfo> _result) {

				// A fresh list is always passed on, so a null or empty result yields an empty
				// list, never null.
				List<TodoEventInfo> filteredList = new ArrayList<TodoEventInfo>();

				if (_result != null && ! _result.isEmpty()) {
					for (TodoEventInfo todoEventInfo : _result) {
						if (! TodosAbstractSubPage.this.isFiltered(todoEventInfo)) {
							filteredList.add(todoEventInfo);
						}
					}
				}

				_callback.result(filteredList);
			}
		});
	}

	@Override
	protected CalendarEventDisplay.DisplayableUserEvent toDisplayableUserEvent(TodoEventInfo event) {
		return CalendarEventDisplay.DisplayableUserEvent.create(this.controller, event.getUserEvent(), event.getAssociatedUserCalendar(), event.getAssociatedSchoolCourseInfo());
	}

	protected abstract boolean isFiltered(TodoEventInfo eventInfo);

	@Override
	protected void eventRowClicked(TodoEventInfo event) {
		this.openPage(new UserEventDisplaySubPage(this.mainView, event.getEventId(), UserEvent.UserEventType.NORMAL_GENERIC_TODO));
	}

	@Nullable
	@Override
	protected Integer getEventId(@Nullable TodoEventInfo event) {
		if (event == null) {
			return null;
		}
		return event.getEventId();
	}

	@Nullable
	@Override
	protected Long getEventStartTimeMillis(@Nullable TodoEventInfo event) {
		if (event == null) {
			return null;
		}
		return event.getTodoTimeMillis();
	}
}
