package com.dravizo.controller.service.schedule;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay.CalendarEventViewHolder;
import com.dravizo.view.page.schedule.subpage.SchoolCourseTimeDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A calendar date held as year, zero-based month (as in Calendar.MONTH) and day of month, plus a
 * calendar at local midnight of that date. Also renders the event rows of one day inside a list.
 */
public class Day {

	public final int year;
	public final int month;
	public final int dayOfMonth;
	
	
	private final GregorianCalendar gregorianCalendar;

	
	public Day(int year, int month, int dayOfMonth) {
		
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
		
		// The calendar is lenient and rolls out-of-range fields over, so month 12 becomes month 0
		// of the next year. The public fields keep the raw values given here.
		this.gregorianCalendar = new GregorianCalendar(this.year, this.month, this.dayOfMonth);
	}
	
	
	public Day(long timeMillis) {
		this(Utils.timeMillisToGregorianCalendar(timeMillis));
	}
	
	public Day(GregorianCalendar gc) {
		// Calendar.DATE is the day of month, so a Day built from a calendar drops its time of day.
		this(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DATE));
	}
	
	private static class DayViewHolder {
		private final List<CalendarEventViewHolder> eventViews = new ArrayList<CalendarEventViewHolder>();
		
	}
	
	
	/**
	 * @param _mainView the view
	 * @param _sei associated scheduled event info
	 * @return Runnable to execute when clicked, or null if the event cannot be opened
	 */
	public static Runnable createScheduledEventInfoClickListener(final MainView _mainView, final ScheduledEventInfo _sei) {
		Runnable onclickRunnable = null;
		if (_sei == null) {
			onclickRunnable = null;
		}
		else if (_sei.eventInfoType == ScheduledEventInfo.EVENT_INFO_TYPE_SCHOOL_COURSE) {
			//course time
			onclickRunnable = new Runnable() {
				
				@Override
				public void run() {
					_mainView.getPagesContainer().openPage(new SchoolCourseTimeDisplaySubPage(_mainView, (int) _sei.eventId, _sei.eventStartTimeMillis, _sei.eventEndTimeMillis));
				}
			};
		}
		else if (_sei.eventInfoType == ScheduledEventInfo.EVENT_INFO_TYPE_USER_EVENT) {
			//user event
			if (_sei.eventExtraId <= 0 || _sei.eventType != UserEvent.UserEventType.CAMPUS_EVENT) {
				//the event is not an event created on the event calendar
				onclickRunnable = new Runnable() {
					
					@Override
					public void run() {
						_mainView.getPagesContainer().openPage(new UserEventDisplaySubPage(_mainView, (int) _sei.eventId, _sei.eventType));
					}
				};
			}
			else {
				//display details
				onclickRunnable = new Runnable() {
					
					@Override
					public void run() {
						_mainView.getPagesContainer().openPage(new EventDetailsSubPage(_mainView, _sei.eventExtraId));
					}
				};
			}
		}
		else if (_sei.eventInfoType == ScheduledEventInfo.EVENT_INFO_TYPE_SYSTEM_CAL_EVENT) {
			//open the event in the system calendar app
			onclickRunnable = new Runnable() {
				
				@Override
				public void run() {
					// Any failure, such as no app handling ACTION_VIEW for the event URI, is only
					// printed, so the click does nothing.
					try {
						Uri eventUri = ContentUris.withAppendedId(SystemEventInfo.getCalendarEventsContentUri(), _sei.eventId);
						Intent intent = new Intent(Intent.ACTION_VIEW).setData(eventUri);
						_mainView.getController().getMainActivity().startActivity(intent);
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
				}
			};
		}
		
		return onclickRunnable;
	}
	
	
	/**
	 * @param _context the context
	 * @param _day the day
	 * @return title of the day
	 */
	public static String getDayTitle(@NonNull Context _context, Day _day) {
		return DateFormatUtils.getDayMediumDateNoYearTimeString(_context, _day.getGregorianCalendar().getTime().getTime());
	}
	
	
	
	
	
	
	/**
	 * Helper method to add a list of scheduled events to the layout
	 * @param _controller the controller
	 * @param _connectedView the view
	 * @param _calendarDay the day we are adding events to
	 * @param _dayViewHolder the day view holder
	 * @param _recyclableViewHolders the list of recyclable view holders
	 * @param _layoutForEvents the linear layout for this day
	 * @param _eventInfos list of events on this day
	 */
	private static void addEventsListToLayout(OLLController _controller, MainView _connectedView, GregorianCalendar _calendarDay, DayViewHolder _dayViewHolder, List<CalendarEventViewHolder> _recyclableViewHolders, LinearLayout _layoutForEvents, List<ScheduledEventInfo> _eventInfos) {
		// The row may have been recycled while the result was on its way. Reuse detaches the old
		// events layout in getView, so a stale result finds no parent and is dropped.
		if (_layoutForEvents.getParent() == null) {
			//the layout is no longer attached
			return;
		}
		
		
		if (_eventInfos.size() == 0) {
			return;
		}
		
		//track the latest end time of any event
		long maxTimeMillis = _calendarDay.getTimeInMillis();
		
		long dayStartTimeMillis = _calendarDay.getTimeInMillis();
		// The next midnight is built by adding one day to the day-of-month field. The lenient
		// calendar rolls the last day of a month into the next month, and local days of 23 or 25
		// hours keep their real length.
		long dayEndTimeMillis = (new GregorianCalendar(_calendarDay.get(GregorianCalendar.YEAR), _calendarDay.get(GregorianCalendar.MONTH), _calendarDay.get(GregorianCalendar.DAY_OF_MONTH) + 1)).getTimeInMillis();
		
		List<ScheduledEventInfo> allDayEvents = new ArrayList<ScheduledEventInfo>();
		// Walks the list backwards, so all-day rows come out in the reverse of their input order.
		// All-day rows are added before timed rows.
		for (int i = _eventInfos.size() - 1; i >= 0; --i) {
			ScheduledEventInfo sei = _eventInfos.get(i);
			if (isSEIAllDay(sei, dayStartTimeMillis, dayEndTimeMillis) == false) {
				continue;
			}
			
			//this is an "all day" event: add the event to the list of all day events
			allDayEvents.add(sei);
		}

		
		//create all day events
		for (ScheduledEventInfo sei : allDayEvents) {
			CalendarEventViewHolder cevh = getOrCreateRecyclableEventViewHolder(_controller, _dayViewHolder, _recyclableViewHolders);
			setEventViewHolderRootViewListener(_connectedView, cevh.rootView, sei);
			setEventViewHolderContentFromEventInfo(_controller, cevh, dayStartTimeMillis, dayEndTimeMillis, sei);
			_layoutForEvents.addView(cevh.rootView);
		}
		
		
		// Timed events keep their input order. This loop and the one above partition the list by
		// the same isSEIAllDay test.
		for (int i = 0; i < _eventInfos.size(); ++i) {
			ScheduledEventInfo sei = _eventInfos.get(i);
			if (isSEIAllDay(sei, dayStartTimeMillis, dayEndTimeMillis) == true) {
				continue;
			}
			
			if (sei.eventEndTimeMillis > maxTimeMillis) {
				maxTimeMillis = sei.eventEndTimeMillis;
			}
			
			CalendarEventViewHolder cevh = getOrCreateRecyclableEventViewHolder(_controller, _dayViewHolder, _recyclableViewHolders);
			setEventViewHolderRootViewListener(_connectedView, cevh.rootView, sei);
			setEventViewHolderContentFromEventInfo(_controller, cevh, dayStartTimeMillis, dayEndTimeMillis, sei);
			_layoutForEvents.addView(cevh.rootView);
		}
		
		//set the finished height
		_layoutForEvents.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	
	

	
	/**
	 * Reuses a recyclable event view holder or creates a new one, and registers it on the day view holder.
	 * @param _controller the controller
	 * @param _dayViewHolder the day view holder
	 * @param _recyclableViewHolders the list of recyclable view holders
	 * @return the event view holder to use
	 */
	private static CalendarEventViewHolder getOrCreateRecyclableEventViewHolder(OLLController _controller, DayViewHolder _dayViewHolder, List<CalendarEventViewHolder> _recyclableViewHolders) {
		CalendarEventViewHolder cevh = null;
		if (_recyclableViewHolders.isEmpty() == true) {
			//no recyclable event view available, create one
			cevh = CalendarEventViewHolder.getViewHolder(_controller.getMainView(), null, null);
		}
		else {
			//reuse one
			cevh = _recyclableViewHolders.remove(0);
		}
		
		
		//add to the list of displayed event views of this view holder
		_dayViewHolder.eventViews.add(cevh);
		
		
		return cevh;
	}
	
	
	
	
	

	/**
	 * @param _controller the controller
	 * @param _connectedView the view
	 * @param _parent the list view holding the recyclable event view holders in its tag
	 * @param _calendarDay the day to display
	 * @param _convertView the view to reuse, or null
	 * @param _parent2 the parent view group
	 * @return view displaying the events of the day
	 */
	public static View getView(final OLLController _controller, final MainView _connectedView, final ListView _parent, final Day _calendarDay, View _convertView, ViewGroup _parent2) {
		final GregorianCalendar _dayGregorianCalendar = _calendarDay.getGregorianCalendar();
		
		LinearLayout layout = null;
		if (_convertView == null) {
			//create a new day layout
			layout = new LinearLayout(_parent2.getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setTag(new DayViewHolder());
		}
		else {
			layout = (LinearLayout) _convertView;
		}
		
		
		
		final DayViewHolder dayViewHolder = (DayViewHolder) layout.getTag();
		
		
		// Detaching the rows from the old events layout is needed before they are added to a new
		// parent, because a view can have only one parent. It also leaves the old layout without a
		// parent, which tells pending callbacks to drop their result.
		if (layout.getChildCount() > 0) {
			//remove the previous events layout
			((ViewGroup) layout.getChildAt(0)).removeAllViews();
			layout.removeViewAt(0);
		}
		
		
		//get or create the list of recyclable event view holders
		List<CalendarEventViewHolder> eventViewHolders = (List<CalendarEventViewHolder>) _parent.getTag();
		if (eventViewHolders == null) {
			eventViewHolders = new ArrayList<CalendarEventViewHolder>();
			_parent.setTag(eventViewHolders);
		}
		final List<CalendarEventViewHolder> recyclableViewHolders = eventViewHolders;
		
		//put the previous views in the recyclable event list
		if (dayViewHolder.eventViews.isEmpty() == false) {
			recyclableViewHolders.addAll(dayViewHolder.eventViews);
			dayViewHolder.eventViews.clear();
		}
		
		//create the layout for the events
		final LinearLayout layoutForEvents = new LinearLayout(_parent2.getContext());
		layoutForEvents.setOrientation(LinearLayout.VERTICAL);
		layout.addView(layoutForEvents);
		// Layout params exist only after addView, so this must follow it.
		layoutForEvents.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		
		
		
		//call the controller to get the events
		_controller.getScheduleManager().getUserEvents(_calendarDay, layout, new CallbackNN<List<ScheduledEventInfo>>() {
			
			@Override
			public void result(@NonNull final List<ScheduledEventInfo> _eventsResultList) {
				// The row may be reused before the result arrives. The check repeats on the UI
				// thread, because reuse can also happen after the post.
				if (layoutForEvents.getParent() == null) {
					//the layout is no longer attached
					return;
				}

				// The result may arrive off the UI thread, and views must be changed on it.
				_controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						addEventsListToLayout(_controller, _connectedView, _dayGregorianCalendar, dayViewHolder, recyclableViewHolders, layoutForEvents, _eventsResultList);
					}
				});
			}
		});
		
		return layout;
	}
	
	
	
	
	
	/**
	 * @param _si the scheduled event info
	 * @param _dayStartTimeMillis start of the day
	 * @param _dayEndTimeMillis end of the day
	 * @return whether the given SI should be displayed as an all day event
	 */
	private static boolean isSEIAllDay(ScheduledEventInfo _si, long _dayStartTimeMillis, long _dayEndTimeMillis) {
		if (_si.isAllDay == true) return true;
		// An event that covers the whole day, with inclusive bounds, is shown with the all-day
		// group even without the flag.
		if (_si.eventStartTimeMillis <= _dayStartTimeMillis && _si.eventEndTimeMillis >= _dayEndTimeMillis) return true;
		
		return false;
	}

	
	/**
	 * Fills the event view holder with the content of the event info.
	 * @param _controller the controller
	 * @param _eventViewHolder the event view holder
	 * @param _dayStartTimeMillis start of the displayed day
	 * @param _dayEndTimeMillis end of the displayed day
	 * @param _eventInfo the event info
	 */
	private static void setEventViewHolderContentFromEventInfo(@NonNull final OLLController _controller, @NonNull CalendarEventViewHolder _eventViewHolder, long _dayStartTimeMillis, long _dayEndTimeMillis, @NonNull final ScheduledEventInfo _eventInfo) {
		
		//determine if this is a to do list task
		boolean isTodoTask = _eventInfo.isTodo();
		
		
		//set the color
		_eventViewHolder.colorBandView.setBackgroundColor(_eventInfo.color);
		
		if (isTodoTask == true && _eventInfo.isEditableTodo() == true) {
			//this is an editable ToDo List task
			_eventViewHolder.checkboxContainer.setVisibility(View.VISIBLE);
			
			//remove the listener before changing checked status
			_eventViewHolder.checkbox.setOnCheckedChangeListener(null);
			// Only an extraStatus of 1 shows the task as checked.
			_eventViewHolder.checkbox.setChecked(Utils.isObjectsEqual(_eventInfo.extraStatus, 1));
			
			_eventViewHolder.checkbox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.TODO_LIST_ELEMENT_CHECK) {
				@Override
				protected void onCheckedChangedImpl(CompoundButton buttonView, boolean _isChecked, OLLAUIActionListenerCallback _onUIActionCompletedCallback) {
					_controller.getScheduleManager().applyTodoCompleted((int) _eventInfo.eventId, _isChecked);
					_onUIActionCompletedCallback.onUIActionCompleted();
				}
			});
		} else {
			//do not show the checkbox: it is either read only or not a todo list task
			_eventViewHolder.checkboxContainer.setVisibility(View.GONE);
		}
		
		//set the title
		_eventViewHolder.titleTextView.setText(_eventInfo.eventName);
		
		
		//set event time
		if (isTodoTask == true) {
			
			// The time text of a task whose start is already past now is colored with R.color.red.
			_eventViewHolder.timeTextView.setTextColor((_eventInfo.eventStartTimeMillis < System.currentTimeMillis()) ? AndroidUtils.getColor(_controller.getMainActivity(), R.color.red) : AndroidUtils.getColor(_controller.getMainActivity(), R.color.default_text_color));
			_eventViewHolder.timeTextView.setText(_eventInfo.getEventStartTimeString(_controller.getMainActivity()));
		}
		else {
			
			_eventViewHolder.timeTextView.setTextColor(AndroidUtils.getColor(_controller.getMainActivity(), R.color.default_text_color));
			
			//display the time
			//check if the event is all day
			if (_eventInfo.isAllDay == true || (_eventInfo.eventStartTimeMillis < _dayStartTimeMillis && _eventInfo.eventEndTimeMillis > _dayEndTimeMillis)) {
				_eventViewHolder.timeTextView.setText(R.string.all_day);
			}
			else {
				// An event that started before this day shows only "until" its end. One that ends
				// after this day shows only "from" its start. Otherwise both times are shown.
				if (_eventInfo.eventStartTimeMillis < _dayStartTimeMillis) {
					_eventViewHolder.timeTextView.setText(_controller.getMainActivity().getString(R.string.until) + " " + _eventInfo.getEventEndTimeString(_controller.getMainActivity()));
				}
				else if (_eventInfo.eventEndTimeMillis > _dayEndTimeMillis) {
					_eventViewHolder.timeTextView.setText(_controller.getMainActivity().getString(R.string.from) + " " + _eventInfo.getEventStartTimeString(_controller.getMainActivity()));
				}
				else {
					_eventViewHolder.timeTextView.setText(_eventInfo.getEventStartTimeString(_controller.getMainActivity()) + " - " + _eventInfo.getEventEndTimeString(_controller.getMainActivity()));
				}
			}
		}
		
		
		// Every branch sets the visibility of the info text, because a recycled holder may still
		// show the previous event's text.
		if (isTodoTask == false) {
			
			//fill in the info text view
			if (_eventInfo.eventInfoType == ScheduledEventInfo.EVENT_INFO_TYPE_SCHOOL_COURSE) {
				if (_eventInfo.associatedSchoolCourseInfo == null || _eventInfo.associatedSchoolCourseInfo.course == null || Utils.isStringNullOrEmpty(_eventInfo.associatedSchoolCourseInfo.course.course_name) == true) {
					//no course name found
					_eventViewHolder.infoTextContainer.setVisibility(View.GONE);
				}
				else {
					_eventViewHolder.infoTextContainer.setVisibility(View.VISIBLE);
					_eventViewHolder.infoTextTextView.setText(_eventInfo.associatedSchoolCourseInfo.course.course_name);
					
				}
			}
			else {
				//other event types
				if (_eventInfo.associatedUserCalendar != null) {
					_eventViewHolder.infoTextContainer.setVisibility(View.VISIBLE);
					_eventViewHolder.infoTextTextView.setText(_eventInfo.associatedUserCalendar.name);
				}
				else if (_eventInfo.associatedSchoolCourseInfo == null || _eventInfo.associatedSchoolCourseInfo.course == null || Utils.isStringNullOrEmpty(_eventInfo.associatedSchoolCourseInfo.course.course_code) == true) {
					//no course code
					_eventViewHolder.infoTextContainer.setVisibility(View.GONE);
				}
				else {
					_eventViewHolder.infoTextContainer.setVisibility(View.VISIBLE);
					_eventViewHolder.infoTextTextView.setText(_eventInfo.associatedSchoolCourseInfo.course.course_code);
				}
			}
		}
		else {
			_eventViewHolder.infoTextContainer.setVisibility(View.GONE);
		}
		
		
		//fill in the location text view
		if (Utils.isStringNullOrEmpty(_eventInfo.locationText) == true) {
			_eventViewHolder.locationContainer.setVisibility(View.GONE);
		}
		else {
			_eventViewHolder.locationContainer.setVisibility(View.VISIBLE);
			_eventViewHolder.locationTextView.setText(_eventInfo.locationText);
		}
		
		
		
		
		
		//hide instructor view and directions view
		_eventViewHolder.instructorContainer.setVisibility(View.GONE);
		_eventViewHolder.directionsButton.setVisibility(View.GONE);
	}

	
	
	
	
	/**
	 * Sets the click listener and background of an event row.
	 * @param _connectedView the view
	 * @param _rootView the root view of the event row
	 * @param _eventInfo the event info
	 */
	private static void setEventViewHolderRootViewListener(MainView _connectedView, View _rootView, final ScheduledEventInfo _eventInfo) {
		
		final Runnable onclickRunnable = createScheduledEventInfoClickListener(_connectedView, _eventInfo);

		
		// Without a runnable, the listener and background are cleared so a recycled row does not
		// keep the previous event's click.
		if (onclickRunnable == null) {
			_rootView.setOnClickListener(null);
			_rootView.setBackgroundColor(Color.TRANSPARENT);
			return;
		}
		_rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _onUIActionCompletedCallback) {
				onclickRunnable.run();
				// The event id is narrowed to int for the action callback.
				_onUIActionCompletedCallback.onUIActionCompleted(_eventInfo == null ? null : Integer.valueOf((int) _eventInfo.eventId));
				
			}
		});
		OLLRFBGDrawable.createSquareLightBgNoBorder(_rootView);
	}
	
	
	
	@Override
	public boolean equals(Object _obj) {
		if (_obj == null) return false;
		if (!(_obj instanceof Day)) return false;
		Day d = (Day) _obj;
		
		return this.year == d.year
			&& this.month == d.month
			&& this.dayOfMonth == d.dayOfMonth;
	}


	public GregorianCalendar getGregorianCalendar() {
		return gregorianCalendar;
	}
	
	
}
