/*
 * Shows a paged, pull-to-refresh list of calendars of one type. The browse mode picks the source:
 * all of the user's calendars of that type, or school calendars filtered by an all-or-not flag.
 * The adapter's refreshQuery fetches a page range and hands the result to queryResult. In user
 * mode the first page holds the whole list and any later page is empty. Tapping a row opens
 * SchoolCalendarDetailsSubPage and reports the calendar id and name to analytics. The list reloads
 * through refreshUI when the school changes and, in user mode only, when a user calendar changes.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;

/**
 * 
 * Sub page used to list and browse public/school calendars
 * 
 */
public class SchoolCalendarsListSubPage extends AbstractSubPage {
	
	/**
	 * Sent to both web service calls and used to pick the title.
	 */
	private final int calendarType;
	/**
	 * Expected to be one of the MODE_ constants. Only MODE_BROWSE_ALL_USER_CALENDARS changes the
	 * endpoint; otherwise it only sets the all flag of the school request.
	 */
	private final int browseMode;
	
	/**
	 * Flag used to tell this sub page to display public calendars
	 */
	public static final int MODE_BROWSE_PUBLIC_CALENDARS = 1;
	
	/**
	 * Flag used to tell this sub page to display all public calendars
	 */
	public static final int MODE_BROWSE_ALL_PUBLIC_CALENDARS = 0;
	
	/**
	 * Flag used to tell this sub page to display all private/user calendars
	 */
	public static final int MODE_BROWSE_ALL_USER_CALENDARS = 2;
	
	private PullToRefreshListViewContainer calendarsListView;
	private AbstractFeedArrayAdapter<UserCalendar> calendarsListAdapter;
	
	/**
	 * Used to display the list of calendars
	 * @param mainView
	 * @param calendarType the type of calendars to list (5: academic, 6: orientation)
	 * @param browseMode one of the browse mode flags defined in this class
	 */
	public SchoolCalendarsListSubPage (MainView mainView, int calendarType, int browseMode) {
		super (mainView);
		this.calendarType = calendarType;
		this.browseMode = browseMode;
	}
	
	@Override
	public int getLayoutID () {
		return R.layout.subpage_school_calendars;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.SCHOOL_CALENDARS_LIST;
	}
	
	@Override
	protected int getTitleStringResId () {
		if (this.calendarType == UserCalendar.CALENDAR_TYPE_ORIENTATION_TRACK) {
			return R.string.orientation;
		}
		else if (this.calendarType == UserCalendar.CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR) {
			return R.string.academic_calendars;
		}
		// Any type other than orientation track or academic calendar gets -1.
		return -1;
	}
	
	@Override
	public void initComponents (View rootView) {
		this.calendarsListView = (PullToRefreshListViewContainer) rootView.findViewById (R.id.page_school_calendars_pulllistview);
		this.calendarsListAdapter = new AbstractFeedArrayAdapter<UserCalendar> (this.mainView.getController ().getMainActivity (), this.calendarsListView) {
			
			@Override
			protected int getObjectId (UserCalendar item) {
				// Items are identified by local_id, not by the server id sent to analytics.
				return item.local_id;
			}
			
			@Override
			protected View createView (int pos, UserCalendar item, ViewGroup parent, View recycledView) {
				// The item parameter is replaced by the adapter's item at pos before building the
				// row.
				item = this.getItem (pos);
				
				String descriptionString = null;
				// An empty description is turned into null, so the row shows no long description
				// rather than a blank one.
				if (Utils.isStringNullOrEmpty (item.description) == false) {
					descriptionString = item.description;
				}
				
				SimpleListElementDisplay.SLEDParams.Builder sledParams = new SimpleListElementDisplay.SLEDParams.Builder ().setTitle (item.name).setLongDescription (descriptionString);
				return OLLListElementDisplay.getViewForListAdapter (SchoolCalendarsListSubPage.this.controller, recycledView, parent, sledParams);
			}
			
			@Override
			protected void refreshQuery (final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				
				if (SchoolCalendarsListSubPage.this.browseMode == MODE_BROWSE_ALL_USER_CALENDARS) {
					SchoolCalendarsListSubPage.this.controller.getWebserviceAPISubController ().getUserCalendarsByType (SchoolCalendarsListSubPage.this.calendarType, new GetRequestCallBack<ResourcesListResource<UserCalendar>> () {
						
						@Override
						protected void requestResult (ResourcesListResource<UserCalendar> resource) {
							// Only the first page (_start == 1) gets the fetched list. For
							// example, a request for 1 to 20 shows every calendar, and a later
							// request from 21 gets an empty list and adds nothing.
							if (_start == 1) {
								queryResult (_start, _end, _preRunnable, _postRunnable, resource);
							}
							else {
								//we have all user calendars, no need to use pagination with more
								queryResult (_start, _end, _preRunnable, _postRunnable, new ArrayList<UserCalendar> ());
							}
						}
					});
				}
				else {
					// The all flag is true only for MODE_BROWSE_ALL_PUBLIC_CALENDARS, so
					// MODE_BROWSE_PUBLIC_CALENDARS and any other value send false.
					SchoolCalendarsListSubPage.this.controller.getWebserviceAPISubController ().getSchoolCalendars (SchoolCalendarsListSubPage.this.calendarType, SchoolCalendarsListSubPage.this.browseMode == MODE_BROWSE_ALL_PUBLIC_CALENDARS, _start, _end, new GetRequestCallBack<ResourcesListResource<UserCalendar>> () {
						
						@Override
						protected void requestResult (ResourcesListResource<UserCalendar> resource) {
							queryResult (_start, _end, _preRunnable, _postRunnable, resource);
						}
					});
				}
			}
		};
		this.calendarsListView.setAdapter (this.calendarsListAdapter);
		this.calendarsListView.getListView ().setOnItemClickListener (new OLLAOnItemClickListener (OLLAAppAction.ROW_SELECTION) {
			
			@Override
			protected void onItemClickImpl (AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback) {
				// The item comes from the list view's own adapter at the clicked position; a null
				// item leaves the click unhandled and the callback uncompleted.
				UserCalendar item = (UserCalendar) SchoolCalendarsListSubPage.this.calendarsListView.getListView ().getAdapter ().getItem (position);
				if (item != null) {
					SchoolCalendarsListSubPage.this.openPage (new SchoolCalendarDetailsSubPage (SchoolCalendarsListSubPage.this.mainView, item));
					AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder ();
					builder.set (AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, item.name);
					// The action is reported with the calendar's server id and its name as the
					// object name property.
					callback.onUIActionCompleted (Integer.valueOf (item.id), builder.build ());
				}
			}
		});
		this.addModelListener (new OLLModelAdapter () {
			
			@Override
			public void schoolChanged () {
				// A school change can change which school calendars exist, so the list reloads in
				// every mode.
				SchoolCalendarsListSubPage.this.refreshUI ();
			}
		});
		
		this.addScheduleListener (new OLLScheduleAdapter () {
			
			@Override
			public void userCalendarChanged (@NonNull UserCalendar userCal) {

				// Calendar changes matter only when listing the user's own calendars, as
				// subscribing or unsubscribing changes that list.
				if (SchoolCalendarsListSubPage.this.browseMode == MODE_BROWSE_ALL_USER_CALENDARS) {
					SchoolCalendarsListSubPage.this.refreshUI ();
				}
			}
		});
		this.refreshUI ();
	}
	
	@Override
	public void refreshUI () {
		// Overridden so every refresh reloads the adapter's most recent page instead of the
		// default page refresh.
		this.calendarsListAdapter.refreshMostRecent ();
	}
}
