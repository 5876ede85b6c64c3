/*
 * Lists campus links in a searchable feed and turns a tapped link into an action: opening a web
 * URL, opening a details page, or opening an in-app page chosen by the link's internal URL. The
 * page either shows links fetched page by page, optionally filtered by the search text, or only a
 * fixed set of link ids. initComponents builds the search bar, adapter, click handling and
 * school-change listener, and then calls refreshUI. A row tap goes to openCampusLink, which
 * chooses between the browser and createPageForCampusLink; createPageForCampusLink sends internal
 * links to createPageForInternalCampusLink.
 */
package com.dravizo.view.page.campuslinks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignDetailsSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignsSubPage;
import com.dravizo.view.page.campusdirectory.AdvisorsSubPage;
import com.dravizo.view.page.campusdirectory.CampusDealsListSubPage;
import com.dravizo.view.page.campusdirectory.CampusServiceSubPage;
import com.dravizo.view.page.campusdirectory.CampusServicesSubPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.challenges.CampusToursSubPage;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.page.events.MyAttendedEventsSubPage;
import com.dravizo.view.page.integration.IntegrationConfigPage;
import com.dravizo.view.page.joblisting.JobListingSubPage;
import com.dravizo.view.page.map.CampusMapSubPage;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListForExamsSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListForMaterialSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.List;

/**
 * Each instance is fixed at construction to one mode: a null id list gives the searchable list of
 * all links, and a non-null list restricts the feed to those ids and removes search.
 */
public class CampusLinksSubPage extends AbstractSubPage {

	/**
	 * If not null, only the campus links with these ids are listed
	 */
	private final List<Integer> campusLinkIdList;
	
	/**
	 * Assigned only in initComponents; refreshUI, the search callback and the click listener all
	 * read it, so they depend on initComponents having run first.
	 */
	private AbstractFeedArrayAdapter<CampusLink> linksListAdapter;
	
	/**
	 * Public entry point for the unfiltered, searchable list; the id-filtered form is created only
	 * by the internal link dispatcher.
	 */
	public CampusLinksSubPage(MainView _mainView) {
		this(_mainView, null);
	}
	
	private CampusLinksSubPage(MainView _mainView, List<Integer> _campusLinkIdList) {
		super(_mainView);
		
		this.campusLinkIdList = _campusLinkIdList;
	}
	
	/**
	 * Returns null when there is nothing to open, and callers skip opening in that case; the link
	 * name is set as the title only on a page that was actually built.
	 */
	@SuppressWarnings("null")
	private static AbstractPage createPageForCampusLink(MainView _mainView, @NonNull CampusLink _link) {
		
		AbstractPage page;
		//link type 3: link handled inside the app
		if(_link.link_type == CampusLink.TYPE_APP_INTERNAL){
			page = createPageForInternalCampusLink(_mainView, _link);
		}
		else {
			page = new CampusLinkDetailsSubPage(_mainView, _link);
		}
		
		//Set Display Title
		if(page != null) {
			page.setTitleString(_link.name);
		}
		
		return page;
		
	}
	
	/**
	 * @return the page to be opened for the given campus link
	 */
	private static AbstractPage createPageForInternalCampusLink(MainView _mainView, CampusLink _link) {
		// Dispatches on exact, case-sensitive equality of the raw link URL, so an unrecognised URL
		// ends at the final return null. In branches guarded by actionIsPromptForLoginIfNecessary,
		// a true result ends the branch with null and no page opens; in branches that need an id
		// from the link params, a missing id also yields null.
		OLLController controller = _mainView.getController();
		
		if("dravizo://course_search".equals(_link.getRawLinkURL())) {
			if(controller.actionIsPromptForLoginIfNecessary()) {
				return null;
			}
			return new SchoolCourseListSubPage(_mainView);
		}
		else if("dravizo://exam_search".equals(_link.getRawLinkURL())) {
			if(controller.actionIsPromptForLoginIfNecessary()) {
				return null;
			}
			return new SchoolCourseListForExamsSubPage(_mainView);
		}
		else if("dravizo://subscribable_calendar".equals(_link.getRawLinkURL())) {
			Integer calendarId = _link.getIdFromLinkParams();
			if(calendarId == null) {
				return null;
			}
			return new SchoolCalendarDetailsSubPage(_mainView, calendarId.intValue());
		}
		else if("dravizo://academic_calendar_list".equals(_link.getRawLinkURL())) {
			if(controller.actionIsPromptForLoginIfNecessary()) {
				return null;
			}
			return new SchoolCalendarsListSubPage(_mainView, UserCalendar.CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR, SchoolCalendarsListSubPage.MODE_BROWSE_PUBLIC_CALENDARS);
		}
		else if("dravizo://user_orientation_calendar_list".equals(_link.getRawLinkURL())) {
			if(controller.actionIsPromptForLoginIfNecessary()) {
				return null;
			}
			return new SchoolCalendarsListSubPage(_mainView, UserCalendar.CALENDAR_TYPE_ORIENTATION_TRACK, SchoolCalendarsListSubPage.MODE_BROWSE_ALL_USER_CALENDARS);
		}
		else if("dravizo://campus_security".equals(_link.getRawLinkURL())) {
			return controller.createSecurityPage();
		}
		else if("dravizo://timetable".equals(_link.getRawLinkURL())) {
			if(controller.actionIsPromptForLoginIfNecessary()) {
				return null;
			}
			return new SchedulePage(_mainView);
		}
		else if("dravizo://user_school_course_material_list".equals(_link.getRawLinkURL())) {
			if(controller.actionIsPromptForLoginIfNecessary()) {
				return null;
			}
			return new SchoolCourseListForMaterialSubPage(_mainView);
		}
		else if("dravizo://campus_link_list".equals(_link.getRawLinkURL())) {
			// An empty id list yields no page rather than an unfiltered list, which has its own
			// URL further down.
			List<Integer> idList = _link.getIdListFromLinkParams();
			if(idList.isEmpty()) {
				return null;
			}
			return new CampusLinksSubPage(_mainView, idList);
		}
		else if("dravizo://campus_service".equals(_link.getRawLinkURL())) {
			Integer campusServiceId = _link.getIdFromLinkParams();
			if(campusServiceId == null) {
				return null;
			}
			return new CampusServiceSubPage(_mainView, campusServiceId.intValue());
		}
		else if("dravizo://campus_service_list".equals(_link.getRawLinkURL())) {
			// Category ids take precedence: the x-category ids are consulted only when no category
			// ids are given, and with neither list present both filters are passed as null.
			List<Integer> categoryIdList = _link.getCategoryIdListFromLinkParams();
			if(categoryIdList.isEmpty()) {
				List<Integer> xCategoryIdList = _link.getXCategoryIdListFromLinkParams();
				if(xCategoryIdList.isEmpty()) {
					return new CampusServicesSubPage(_mainView, null, null);
				}
				return new CampusServicesSubPage(_mainView, null, xCategoryIdList);
			}
			return new CampusServicesSubPage(_mainView, categoryIdList, null);
		}
		else if("dravizo://store".equals(_link.getRawLinkURL())) {
			Integer storeId = _link.getIdFromLinkParams();
			if(storeId == null) {
				return null;
			}
			return new StoreHomeSubPage(_mainView, storeId.intValue());
		}
		else if("dravizo://store_list".equals(_link.getRawLinkURL())) {
			// With store category ids those are used; with neither category ids nor an id list the
			// page is built with the value 0. When only an id list is present, this branch builds
			// nothing and the method reaches the final return null.
			List<Integer> storeCategoryIdList = _link.getCategoryIdListFromLinkParams();
			if(!storeCategoryIdList.isEmpty()) {
				return new StoreListSubPage(_mainView, storeCategoryIdList);
			}
			List<Integer> idList = _link.getIdListFromLinkParams();
			if(idList.isEmpty()) {
				return new StoreListSubPage(_mainView, Integer.valueOf(0));
			}
		}
		else if("dravizo://campus_poi_list".equals(_link.getRawLinkURL())) {
			return new CampusMapSubPage(_mainView);
		}
		else if("dravizo://campus_poi".equals(_link.getRawLinkURL())) {
			Integer campusPOIId = _link.getIdFromLinkParams();
			if(campusPOIId == null) {
				return null;
			}
			return new CampusMapSubPage(_mainView, campusPOIId);
		}
		else if("dravizo://campus_tour_list".equals(_link.getRawLinkURL())) {
			return new CampusToursSubPage(_mainView);
		}
		else if("dravizo://school_campaign".equals(_link.getRawLinkURL())) {
			if(controller.actionIsPromptForLoginIfNecessary()) {
				return null;
			}
			
			Integer campaignId = _link.getIdFromLinkParams();
			if(campaignId == null) {
				return null;
			}
			return new SchoolCampaignDetailsSubPage(_mainView, campaignId.intValue());
		}
		else if("dravizo://campus_security_service".equals(_link.getRawLinkURL())) {
			return controller.createSecurityPage();
		}
		else if("dravizo://in_app_feedback".equals(_link.getRawLinkURL())) {
			// This branch runs the feedback action directly and builds no page, so the method
			// still returns null and the caller opens nothing.
			OLLController.actionFeedBackSuggestion(controller.getMainActivity());
		}
		else if("dravizo://advisor_list".equals(_link.getRawLinkURL())) {
			return new AdvisorsSubPage(_mainView);
		}
		else if("dravizo://integration_config".equals(_link.getRawLinkURL())) {
			// The login check happens only once an account id is present; the page is built only
			// when both the account info for that id and its integration data are available,
			// otherwise null is returned.
			Integer academicAccountId = _link.getIdFromLinkParams();
			if(academicAccountId != null) {
				if(controller.actionIsPromptForLoginIfNecessary()) {
					return null;
				}
				AcademicAccountInfo academicAccountInfo = controller.getAcademicAccountManager().getAcademicAccountInfoWithId(academicAccountId);
				if(academicAccountInfo == null) {
					return null;
				}
				IntegrationData integrationData = academicAccountInfo.getIntegrationData();
				if(integrationData == null) {
					return null;
				}
				return new IntegrationConfigPage(_mainView, academicAccountInfo, integrationData);
			}
		}
		else if("dravizo://camera_qr".equals(_link.getRawLinkURL())) {
			if(controller.actionIsPromptForLoginIfNecessary()) {
				return null;
			}
			return new QRScanningSubPage(_mainView);
		}
		else if("dravizo://attended_event_list".equals(_link.getRawLinkURL())) {
			if(controller.actionIsPromptForLoginIfNecessary()) {
				return null;
			}
			return new MyAttendedEventsSubPage(_mainView);
		}
		else if("dravizo://orientation_calendar_list".equals(_link.getRawLinkURL())) {
			return new SchoolCalendarsListSubPage(_mainView, UserCalendar.CALENDAR_TYPE_ORIENTATION_TRACK, SchoolCalendarsListSubPage.MODE_BROWSE_PUBLIC_CALENDARS);
		}
		else if("dravizo://event_list".equals(_link.getRawLinkURL())) {
			return new EventsSubPage(_mainView);
		}
		else if("dravizo://default_campus_link_list".equals(_link.getRawLinkURL())) {
			// Passing null here gives the full, searchable list, the same as the public
			// constructor.
			return new CampusLinksSubPage(_mainView, null);
		}
		else if("dravizo://deal_store_list".equals(_link.getRawLinkURL())) {
			return new CampusDealsListSubPage(_mainView);
		}
		else if("dravizo://job_list".equals(_link.getRawLinkURL())) {
			if(controller.actionIsPromptForLoginIfNecessary()) {
				return null;
			}
			return new JobListingSubPage(_mainView);
		}
		else if("dravizo://campaign_list".equals(_link.getRawLinkURL())) {
			return new SchoolCampaignsSubPage(_mainView);
		}
		
		return null;
	}
	
	/**
	 * A null link is ignored. Browser links go straight to the system handler and skip page
	 * creation, so their title and link type are not used; any other link becomes a page that is
	 * opened only when one was built.
	 */
	public static void openCampusLink(MainView _mainView, @Nullable CampusLink campusLink) {
		if(campusLink == null) {
			return;
		}
		
		if(campusLink.open_in_browser) {
			String linkUrl = campusLink.getWebLinkUrl();
			// getWebLinkUrl can be null or empty for a browser link, in which case nothing
			// happens.
			if(Utils.isStringNullOrEmpty(linkUrl)) {
				//nothing to open
				return;
			}

			// Any Throwable from the controller's URL opening is caught and its stack trace
			// printed, so a failed launch does not propagate to the click listener.
			try {
				OLLController controller = _mainView.getController();
				controller.openUrlWithSystemDefault(linkUrl);
			}
			catch(Throwable t) {
				//Opening the URL can fail
				t.printStackTrace();
				return;
			}
		}
		else {
			AbstractPage page = createPageForCampusLink(_mainView, campusLink);
			if(page != null) {
				_mainView.openPage(page);
			}
		}
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_LINK_LIST;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_campus_links;
	}
	
	/**
	 * A filtered page appends the textual form of its id list to the base id, so a filtered list
	 * is identified differently from the plain list and from lists built for other id sets.
	 */
	@Override
	public String getPageUniqueID() {
		if(this.campusLinkIdList == null) {
			return super.getPageUniqueID();
		}
		return super.getPageUniqueID() + Utils.objectCollectionToString(this.campusLinkIdList);
	}

	@Override
	protected int getSoftInputMode() {
		return LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.campus_links;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void initComponents(View view) {
		
		OLLAListView campusLinkList = (OLLAListView)view.findViewById(R.id.subpage_campus_links_list);
		
		// Search exists only for the unfiltered list; uiSearchInfo stays null for an id-filtered
		// page, and the null is checked again below for the search button, the query text and the
		// scroll listener.
		UITitleSearchInfo<String> uiSearchInfo = (this.campusLinkIdList == null) ? new UITitleSearchInfo<String>(this.controller.getMainActivity(), this, view) {
			// Filtering happens on the server through refreshQuery, which reads the current search
			// text itself, so this just refreshes the adapter and reports a null result list.
			// linksListAdapter is assigned after this object is built, but it is read only when a
			// search actually runs.
			@Override
			protected void performSearch(String _text, final Callback<List<String>> _callback) {
				linksListAdapter.refreshMostRecent(new Runnable() {
					@Override
					public void run() {
						
						//With search functionality, we actually just implicitly use the currently set text in the EditView
						//So we just need the list adapter to refresh and it will use the current EditText text
						
						//No need to display any results
						_callback.result(null);
					}
				});
			}
			
			@Override
			protected void searchResultListChanged(List<String> _searchResults) {
				//Nothing to do here as we just refresh the list adapter
			}
		} : null;
		
		this.setSearchButtonVisible(uiSearchInfo != null);
		
		this.linksListAdapter = new AbstractFeedArrayAdapter<CampusLink>(this.controller.getMainActivity(), campusLinkList) {
			@Override
			protected int getObjectId(CampusLink campusLink) {
				return campusLink.id;
			}
			
			// Called by the adapter for the item range start to end. The result comes back
			// asynchronously through requestResult and is handed to queryResult with the same
			// range and runnables, which lets the adapter match it to the request.
			@Override
			protected void refreshQuery(int start, int end, final Runnable preRunnable, final Runnable postRunnable) {
				// Without a search bar an empty string is sent as the search text.
				String searchText = (uiSearchInfo == null) ? "" : uiSearchInfo.getCurrentSearchText();
				
				GetRequestCallBack<ResourcesListResource<CampusLink>> callback = new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
					@Override
					protected void requestResult(ResourcesListResource<CampusLink> result) {
						queryResult(start, end, preRunnable, postRunnable, result);
					}
				};
				// For the unfiltered list null is passed as the id filter; otherwise the fixed id
				// list restricts the request.
				if(campusLinkIdList == null) {
					controller.getWebserviceAPISubController().getCampusLinks(start, end, null, searchText, callback);
				}
				else {
					controller.getWebserviceAPISubController().getCampusLinks(start, end, campusLinkIdList, searchText, callback);
				}
			}
			
			//A given id list is always refreshed in full
			@Override
			protected int getListRefreshMostRecentItemCount() {
				// Integer.MAX_VALUE as the item count makes a refresh cover the whole filtered
				// list, whereas the unfiltered feed uses the adapter's default count.
				return (campusLinkIdList == null) ? super.getListRefreshMostRecentItemCount() : Integer.MAX_VALUE;
			}
			
			// The footer shown when the feed is empty always uses the "no search results" text,
			// including on filtered pages without a search bar.
			@Override
			protected View getEmptyStateFooterView() {
				return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
			}

			// The item is read again from the adapter by position, and the _campusLink argument is
			// not used. A link with a null or empty img_url gets no icon; the row shows the web
			// URL as the short text and the description as the long text.
			@Override
			protected View createView(int _position, CampusLink _campusLink, ViewGroup _parent, View _reusedView) {
				
				CampusLink campusLink = CampusLinksSubPage.this.linksListAdapter.getItem(_position);
				
				AndroidImageLoaderUtils.OLLLoadableImage icon = Utils.isStringNullOrEmpty(campusLink.img_url) ? null : new AndroidImageLoaderUtils.OLLLoadableImage(campusLink.img_url);
				
				SimpleListElementDisplay.SLEDParams.Builder params = new SimpleListElementDisplay.SLEDParams.Builder()
						.setIcon(icon)
						.setTitle(campusLink.name)
						.setShortDescription(campusLink.getWebLinkUrl())
						.setLongDescription(campusLink.description);
				
				return OLLListElementDisplay.getViewForListAdapter(CampusLinksSubPage.this.controller, _reusedView, _parent, params);
			}
		};
		
		campusLinkList.setAdapter(this.linksListAdapter);
		
		campusLinkList.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			// The adapter position is resolved to a link, and a null link is ignored. After the
			// link opens, the analytics callback receives the link id and its name under the
			// object-name property.
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback callback) {
				
				CampusLink campusLink = CampusLinksSubPage.this.linksListAdapter.getItem(_position);
				if(campusLink == null) {
					return;
				}
				
				openCampusLink(CampusLinksSubPage.this.mainView, campusLink);
				
				AnalyticsManager.EventPropertiesBuilder eventPropertiesBuilder = new AnalyticsManager.EventPropertiesBuilder();
				eventPropertiesBuilder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, campusLink.name);
				
				callback.onUIActionCompleted(campusLink.id, eventPropertiesBuilder.build());
			}
			
		});
		
		//hide keyboard on scrolling
		if(uiSearchInfo != null) {
			// Scrolling the list hides the soft keyboard opened for the search text field; this
			// applies only when the search bar exists.
			campusLinkList.addOnScrollListenerHidingSoftKeyboard(uiSearchInfo.getSearchEditText());
		}
		
		// When the school changes the feed is refreshed, so links from the previous school do not
		// remain on screen.
		this.addModelListener(new OLLModelAdapter() {			
			@Override
			public void schoolChanged() {
				CampusLinksSubPage.this.refreshUI();
			}
		});
		
		// The first load happens here, after the adapter is attached and the listeners are set up.
		this.refreshUI();
	}

	/**
	 * The refresh is skipped while the model has no school, since the links belong to the current
	 * school; the school-change listener triggers it again once a school is set.
	 */
	@Override
	public void refreshUI() {
		if(this.controller.getModel().getSchoolInfo().getSchool() == null) {
			return;
		}
		
		this.linksListAdapter.refreshMostRecent();
	}
}
