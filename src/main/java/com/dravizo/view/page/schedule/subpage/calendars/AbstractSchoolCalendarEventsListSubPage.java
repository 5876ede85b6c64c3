/*
 * Shows the events of the calendar held by the parent SchoolCalendarDetailsSubPage as one list,
 * optionally split into day sections. The constructor builds that list once, putting a date String
 * before each new day when sections are on. The adapter and the first-scroll logic tell headers
 * from events with instanceof String. Subclasses supply each event's start time, its row view and
 * the click action. After initComponents wires the list, the subscribe button and a schedule
 * listener, each refresh asks the schedule manager for the calendar by id. It then shows either
 * the settings button or the subscribe button, and the first refresh that finds a list view
 * scrolls it to the next upcoming event.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract Sub Page used to display the calendar events of a public/school calendar
 * 
 *         This sub page requires {@link SchoolCalendarDetailsSubPage} page to be opened
 * 
 * @param <T> the type of object to display inside this sub page
 * 
 */
public abstract class AbstractSchoolCalendarEventsListSubPage<T> extends AbstractSubPage {
	
	//content to display inside the list view
	private final List<Object> listViewContent = new ArrayList<Object> ();
	
	//other components of the sub page
	private ListView mainListView;
	/**
	 * Shown only while the schedule manager's lookup for this calendar returns null, and hidden
	 * once it returns a calendar.
	 */
	private View subscribeButtonContainer;
	
	/**
	 * Set by the first performFirstScrollIfNeeded call that finds a list view, so later refreshes
	 * never move the user's scroll position again.
	 */
	private boolean firstScrollPerformed = false;
	
    /**
     * Source of the calendar, its id and the social group flag used by the button logic and the
     * settings action.
     */
    private final SchoolCalendarDetailsSubPage parentPage;
	
	/**
	 * This sub page requires {@link SchoolCalendarDetailsSubPage} page to be opened
	 * @param mainView the view
	 * @param parentPage the parent page
	 * @param eventsList list of events to display
	 */
	AbstractSchoolCalendarEventsListSubPage (@NonNull MainView mainView, SchoolCalendarDetailsSubPage parentPage, List<T> eventsList) {
		super (mainView);
		this.parentPage = parentPage;
		
		
		// Headers are added only when the day changes between consecutive items, so the input
		// order decides the grouping. For example, A on Monday 09:00, B on Monday 14:00 and C on
		// Tuesday give [Monday header, A, B, Tuesday header, C].
		if (this.hasDaySections ()) {
			Day previousDay = null;
			for (T event : eventsList) {
				// Day is built from the event's start millis, and Day.equals decides whether a new
				// header starts.
				Day currentDay = new Day (this.getEventStartTimeMillis (event));
				
				if (previousDay == null || (previousDay.equals (currentDay) == false)) {
					// The header is a String, which is what the adapter, the click handler and the
					// scroll search use to tell it from an event.
					this.listViewContent.add (DateFormatUtils.getMediumDateString (this.controller.getMainActivity (), currentDay.getGregorianCalendar ().getTimeInMillis ()));
					previousDay = currentDay;
				}

				this.listViewContent.add (event);
			}
		}
		else {
			// Without sections the list holds only events, so every row is clickable and
			// scrollable to.
			this.listViewContent.addAll (eventsList);
		}
	}
	
	/**
	 * @return whether to display day sections in the list
	 */
	protected abstract boolean hasDaySections ();
	
	/**
	 * 
	 * @param item
	 * @return the start time of the given item
	 */
	protected abstract long getEventStartTimeMillis (@NonNull T item);
	
	/**
	 * {@inheritDoc}
	 * This sub page requires {@link SchoolCalendarDetailsSubPage} page to be opened
	 * 
	 */
	@Override
	protected void initComponents (View rootView) {
		// Initial state only, because each refresh sets this button again from the calendar lookup
		// result.
		this.setSettingsButtonVisible (this.parentPage.hasSocialGroup ());
		this.mainListView = (ListView) rootView.findViewById (R.id.subpage_school_calendar_events_list_mainlistview);
		this.subscribeButtonContainer = rootView.findViewById (R.id.subpage_school_calendar_events_subscribe_button_container);
		rootView.findViewById (R.id.subpage_school_calendar_events_subscribe_button).setOnClickListener (new OLLAOnClickListener (OLLAAppAction.ADD_TO_TIMETABLE_BUTTON) {
			
			@Override
			public void onClickImpl (View view, OLLAUIActionListenerCallback callback) {
				// Subscribes by the parent's calendar id; the resulting calendar change reaches
				// the schedule listener below, which refreshes the buttons.
				AbstractSchoolCalendarEventsListSubPage.this.controller.getScheduleManager ().applyUserCalendarSubscribe (AbstractSchoolCalendarEventsListSubPage.this.parentPage.getCalendarId ());
				callback.onUIActionCompleted ();
			}
		});
		this.mainListView.setAdapter (this.createEventListAdapter ());
		this.mainListView.setOnItemClickListener (new OLLAOnItemClickListener (OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl (AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				@SuppressWarnings ("unchecked")
				T itemAtPosition = (T) AbstractSchoolCalendarEventsListSubPage.this.mainListView.getItemAtPosition (position);
				// No item at the position ends the handler without calling itemClickedImpl or
				// completing the callback.
				if (itemAtPosition == null) {
					return;
				}
				AbstractSchoolCalendarEventsListSubPage.this.itemClickedImpl (itemAtPosition);
				callback.onUIActionCompleted ();
			}
		});
		// Any user calendar change refreshes the page, which re-runs the lookup and so swaps the
		// subscribe and settings buttons after a subscription.
		this.addScheduleListener (new OLLScheduleAdapter () {
			
			@Override
			public void userCalendarChanged (@NonNull UserCalendar userCal) {
				AbstractSchoolCalendarEventsListSubPage.this.refreshUI ();
			}
		});
		// The first refresh also triggers the one-time scroll once the lookup answers.
		this.refreshUI ();
	}
	
	/**
	 * Called when an item of the list is clicked
	 * @param clickedEvent the clicked item
	 */
	protected abstract void itemClickedImpl (@NonNull T clickedEvent);
	
	/**
	 * @return a view to display the given item
	 */
	protected abstract View getView (@NonNull T item, @Nullable View recycledView, @NonNull ViewGroup viewGroup);
	
	/**
	 * The adapter wraps listViewContent directly, so its positions match the indexes used by
	 * performFirstScrollIfNeeded.
	 */
	private OLLArrayAdapter<Object> createEventListAdapter () {
		return new OLLArrayAdapter<Object> (this.controller.getMainActivity (), android.R.layout.simple_list_item_1, this.listViewContent) {

			@Override
			protected boolean ollIsEnabled (int pos) {
				Object item = this.getItem (pos);
				// Date headers cannot be selected; every other item can.
				return (item instanceof String) == false;
			}

			@Override
			public int getItemViewType (int pos) {
				Object item = this.getItem (pos);
				// UserEvent rows get view type 1 and every other item type 0, and getViewTypeCount
				// must stay at 2 to cover both values.
				if (item instanceof UserEvent) {
					return 1;
				}
				else {
					return 0;
				}
			}

			@Override
			public int getViewTypeCount () {
				return 2;
			}

			@Override
			@NonNull
			public View ollGetView (int position, View convertView, ViewGroup parent) {
				Object item = this.getItem (position);
				if (item instanceof String) {

					// Header rows use the shared title view with the date text built in the
					// constructor.
					return SlidingTitleListViewAdapter.getDefaultTitleView (AbstractSchoolCalendarEventsListSubPage.this.controller.getMainActivity (), convertView, parent, item.toString ());
				}
				else {
					@SuppressWarnings ("unchecked")
					T event = (T) item;
					return AbstractSchoolCalendarEventsListSubPage.this.getView (event, convertView, parent);
				}

			}
		};
	}
	
	@Override
	protected void refreshUIImpl (final Runnable _refreshEndRunnable) {
		// With no calendar loaded in the parent there is no id to look up, so the method returns
		// before any request.
		UserCalendar calendar = this.parentPage.getCalendar ();
		if (calendar == null) {
			return;
		}
		// A non-null result is treated as the user already having this calendar: settings are
		// shown and subscribing is hidden. The UI changes are posted to the main thread because
		// this callback's thread is not fixed here.
		this.controller.getScheduleManager ().getCalendar (calendar.id, new Callback<UserCalendar> () {

			@Override
			public void result (@Nullable final UserCalendar _result) {
				AbstractSchoolCalendarEventsListSubPage.this.controller.getMainActivity ().runOnUiThread (new Runnable () {
					
					@Override
					public void run () {
						AbstractSchoolCalendarEventsListSubPage.this.setSettingsButtonVisible (_result != null);
						AbstractSchoolCalendarEventsListSubPage.this.subscribeButtonContainer.setVisibility (_result != null ? View.GONE : View.VISIBLE);
						_refreshEndRunnable.run ();
						// Runs after the refresh end runnable so the scroll happens on the
						// refreshed list.
						AbstractSchoolCalendarEventsListSubPage.this.performFirstScrollIfNeeded ();
					
					}
				});
			}
		});
	}
	
	@SuppressWarnings ("unchecked")
	private void performFirstScrollIfNeeded () {
		// A refresh that answers before initComponents has set the list view leaves the flag
		// unset, so a later call can still scroll.
		if (this.mainListView == null) {
			return;
		}

		if (this.firstScrollPerformed) {
			return;
		}
		this.firstScrollPerformed = true;

		//scroll to the first upcoming event, or to the last row if none is upcoming
		int scrollIndex = this.listViewContent.size () - 1;
		long now = System.currentTimeMillis ();
		for (int i = 0; i < this.listViewContent.size (); ++i) {
			Object item = this.listViewContent.get (i);
			// Header strings are skipped, and only a start strictly later than now counts as
			// upcoming.
			if (!(item instanceof String) && (this.getEventStartTimeMillis ((T) item) > now)) {
				scrollIndex = i;
				break;
			}
		}

		final int targetIndex = scrollIndex;
		// Posting to the list view runs setSelection on the next pass of its message queue rather
		// than inside this refresh callback.
		this.mainListView.post (new Runnable () {

			public void run () {
				AbstractSchoolCalendarEventsListSubPage.this.mainListView.setSelection (targetIndex);
			}
		});
	}
	
	@Override
	protected void actionSettingsButton (OLLAUIActionListenerCallback callback) {
		// Settings need the loaded calendar object, so nothing opens and the callback is not
		// completed while it is null.
		UserCalendar calendar = this.parentPage.getCalendar ();
		if (calendar == null) {
			return;
		}
		this.openPage (new CalendarSettingsSubPage (this.mainView, calendar));
		callback.onUIActionCompleted ();
	}
	
	@Override
	protected int getLayoutID () {
		return R.layout.subpage_school_calendar_events_list;
	}
	
}
