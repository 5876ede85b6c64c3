/*
 * Adapts the generic search page to users. It supplies the hint and no-result texts and the round
 * large row layout, and maps each User to its id, thumbnail, username and looking_for text, with
 * no short description. performSearch asks the web service for users matching the typed name and
 * hands the resulting list to the page's callback. Tapping a result opens that user's profile by
 * id, and every result passes the filter.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.search.AbstractSearchSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

/**
 * Page for searching users
 *
 */
public class SearchStudentsSubPage extends AbstractSearchSubPage<User> {


	/**
	 * constructor
	 * @param mainView
	 */
	public SearchStudentsSubPage(MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.STUDENTS_SEARCH;
	}

	@NonNull
	@Override
	protected String getSearchHintText() {
		return this.controller.getMainActivity().getString(R.string.search_users);
	}

	@Nullable
	@Override
	protected String getNoResultsPlaceHolderText() {
		return this.controller.getMainActivity().getString(R.string.no_user_found_with_that_name);
	}

	@NonNull
	@Override
	protected SimpleListElementDisplay.RowLayout getSearchResultRowLayout() {
		return SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND;
	}

	@Override
	protected int getSearchResultId(@NonNull User res) {
		return res.id;
	}

	@Override
	protected String getSearchResultImgUrl(@NonNull User res) {
		return res.avatar_thumb_url;
	}

	@Override
	protected String getSearchResultTitle(@NonNull User res) {
		return res.username;
	}

	@Override
	protected String getSearchResultShortDescription(@NonNull User res) {
		// Rows for users never have a short description; only the long one, from looking_for, is
		// shown.
		return null;
	}

	@Override
	protected String getSearchResultLongDescription(@NonNull User res) {
		return res.looking_for;
	}

	@Override
	protected void performSearch(String text, final Callback callback) {
		this.controller.getWebserviceAPISubController().getUserListFromName(text, new GetRequestCallBack<ResourcesListResource<User>>() {

			@Override
			protected void requestResult(@Nullable ResourcesListResource<User> res) {
				// A null response reaches the callback as a null list, which the base page
				// handles; otherwise the resource's inner list is passed on.
				if (res == null) {
					callback.result(null);
				} else {
					callback.result(res.resourcesList);
				}
			}
		});
	}

	@Override
	protected void actionClickOnSearchResult(@NonNull User res) {
		OtherUserSubPage.openOtherUserSubPage(this.mainView, res.id);
	}

	@Override
	protected boolean passesFilter(int elementVisibleIndex, User elm) {
		// No local filtering: every result returned by the web service is shown.
		return true;
	}

}
