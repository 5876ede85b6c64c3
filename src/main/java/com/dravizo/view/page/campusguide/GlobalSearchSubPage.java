/*
 * Searches the school's content through the web service and opens the page for whatever result the
 * user taps. The search base class calls performSearch with the typed query, then builds each row
 * from a Search through the title, description, image and id getters, keeping only results that
 * pass passesFilter. actionClickOnSearchResult branches on the result's obj_type. Store, service,
 * event, user and thread results open straight from the id. Job, place, link and comment results
 * are fetched by id first and open only when the request returns an object.
 */
package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campusdirectory.CampusServiceSubPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.joblisting.JobListingDetailsSubPage;
import com.dravizo.view.page.map.CampusPOISubPage;
import com.dravizo.view.page.search.AbstractSearchSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;
import com.dravizo.view.page.wall.comments.SocialGroupThreadCommentsSubPage;

import java.util.List;

/**
 * Search of the whole school content (services, stores, events, jobs, places, links, posts, users),
 * opened from the campus guide. A result opens the page of its object.
 */
public class GlobalSearchSubPage extends AbstractSearchSubPage<Search> {
	
	/**
	 * Constructor
	 * @param mainView
	 */
	public GlobalSearchSubPage(MainView mainView) {
		super(mainView);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.GLOBAL_SEARCH;
	}
	
	@NonNull
	@Override
	protected String getSearchHintText() {
		// The school info may not be loaded yet; an empty string then fills the search_in_x format
		// argument, so the hint is built without a null short name.
		School school = this.controller.getModel().getSchoolInfo().getSchool();
		return this.controller.getMainActivity().getString(R.string.search_in_x, school == null ? "" : school.short_name);
	}
	
	@Nullable
	@Override
	protected String getNoResultsPlaceHolderText() {
		return this.controller.getMainActivity().getString(R.string.no_search_results);
	}
	
	@Override
	protected String getSearchResultTitle(@NonNull Search result) {
		return result.getName();
	}
	
	@Override
	protected String getSearchResultShortDescription(@NonNull Search result) {
		// No result type has a short description line; rows carry only the name, the long
		// description and the image.
		return null;
	}
	
	@Override
	protected String getSearchResultLongDescription(@NonNull Search result) {
		return result.description;
	}
	
	@Override
	protected String getSearchResultImgUrl(@NonNull Search result) {
		return result.img_url;
	}
	
	@Override
	protected int getSearchResultId(@NonNull Search result) {
		return result.id;
	}
	
	/**
	 * The current user is not a result of his own search
	 */
	@Override
	protected boolean passesFilter(int userId, Search result) {
		// The id is compared only when obj_type is the user type, so only the current user's own
		// user result is dropped. Example: with userId 42, a store result with id 42 passes and a
		// user result with id 42 is rejected.
		return !(Search.OBJ_TYPE_USER.equals(result.obj_type) && result.id == userId);
	}
	
	@Override
	protected void performSearch(String query, final Callback<List<Search>> responseCallback) {
		this.controller.getWebserviceAPISubController().getSearch(query, new GetRequestCallBack<ResourcesListResource<Search>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<Search> result) {
				// A failed request gives a null resource, which is forwarded as a null list rather
				// than an empty one.
				responseCallback.result(result == null ? null : result.resourcesList);
			}
		});
	}
	
	/**
	 * Opens the page of the result object: directly from its id, or once the object is fetched for the pages that need it
	 */
	@Override
	protected void actionClickOnSearchResult(@NonNull Search result) {
		
		// The field is copied into a final local that every branch and every request callback
		// below uses to build the next page.
		final MainView mainView = this.mainView;
		
		// Types are matched by string equality in this fixed order; a result whose obj_type
		// matches no branch does nothing when tapped.
		if (Search.OBJ_TYPE_STORE.equals(result.obj_type)) {
			this.openPage(new StoreHomeSubPage(mainView, result.id));
		}
		else if (Search.OBJ_TYPE_CAMPUS_SERVICE.equals(result.obj_type)) {
			this.openPage(new CampusServiceSubPage(mainView, result.id));
		}
		else if (Search.OBJ_TYPE_EVENT.equals(result.obj_type)) {
			this.openPage(new EventDetailsSubPage(mainView, result.id));
		}
		else if (Search.OBJ_TYPE_USER.equals(result.obj_type)) {
			// User results go through a static helper on OtherUserSubPage instead of openPage.
			OtherUserSubPage.openOtherUserSubPage(mainView, result.id);
		}
		else if (Search.OBJ_TYPE_CWT.equals(result.obj_type)) {
			this.openPage(new FeedCommentsSubPage(mainView, result.id));
		}
		else if (Search.OBJ_TYPE_GWT.equals(result.obj_type)) {
			this.openPage(new SocialGroupThreadCommentsSubPage(mainView, result.id));
		}
		else if (Search.OBJ_TYPE_JOB.equals(result.obj_type)) {
			// The job details page takes the whole JobListing rather than an id, so it is fetched
			// first; a null response from a failed request opens nothing.
			this.controller.getWebserviceAPISubController().getCampusJobListing(result.id, new GetRequestCallBack<JobListing>() {
				@Override
				protected void requestResult(@Nullable JobListing jobListing) {
					if (jobListing != null) {
						GlobalSearchSubPage.this.openPage(new JobListingDetailsSubPage(mainView, jobListing));
					}
				}
			});
		}
		else if (Search.OBJ_TYPE_POI.equals(result.obj_type)) {
			// The second argument is passed as null, and the place page is likewise built with a
			// null third argument.
			this.controller.getWebserviceAPISubController().getCampusPOI(result.id, null, new GetRequestCallBack<CampusPOI>() {
				@Override
				protected void requestResult(@Nullable CampusPOI campusPOI) {
					if (campusPOI != null) {
						GlobalSearchSubPage.this.openPage(new CampusPOISubPage(mainView, campusPOI, null));
					}
				}
			});
		}
		else if (Search.OBJ_TYPE_CAMPUS_LINK.equals(result.obj_type)) {
			this.controller.getWebserviceAPISubController().getCampusLink(result.id, new GetRequestCallBack<CampusLink>() {
				@Override
				protected void requestResult(@Nullable CampusLink campusLink) {
					if (campusLink != null) {
						// A fetched link is handed to the static opener on CampusLinksSubPage
						// rather than to openPage.
						CampusLinksSubPage.openCampusLink(mainView, campusLink);
					}
				}
			});
		}
		else if (Search.OBJ_TYPE_CWC.equals(result.obj_type)) {
			this.controller.getWebserviceAPISubController().getCampusWallComment(result.id, new GetRequestCallBack<CampusWallComment>() {
				@Override
				protected void requestResult(@Nullable CampusWallComment comment) {
					if (comment != null) {
						// A wall comment opens the thread it belongs to, using campus_thread_id,
						// with the comment's own id boxed as the extra Integer argument.
						GlobalSearchSubPage.this.openPage(new FeedCommentsSubPage(mainView, comment.campus_thread_id, Integer.valueOf(comment.id)));
					}
				}
			});
		}
		else if (Search.OBJ_TYPE_GWC.equals(result.obj_type)) {
			this.controller.getWebserviceAPISubController().getSocialGroupThreadComment(result.id, new GetRequestCallBack<SocialGroupComment>() {
				@Override
				protected void requestResult(@Nullable SocialGroupComment comment) {
					if (comment != null) {
						// A group comment opens its group thread in the same way, using
						// group_thread_id and the boxed comment id.
						GlobalSearchSubPage.this.openPage(new SocialGroupThreadCommentsSubPage(mainView, comment.group_thread_id, Integer.valueOf(comment.id)));
					}
				}
			});
		}
	}
}
