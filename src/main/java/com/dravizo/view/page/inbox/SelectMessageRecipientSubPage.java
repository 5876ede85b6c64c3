/*
 * Lets the user pick a message recipient, reusing the student search page. An empty query with a
 * signed-in user lists up to 50 of that user's friends, and any other query runs the normal
 * student search. Tapping a result opens the user's profile in mode 1.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.students.SearchStudentsSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

public class SelectMessageRecipientSubPage extends SearchStudentsSubPage {
	
	public SelectMessageRecipientSubPage(MainView _mainView) {
		super(_mainView);
	}
	
	@Override
	protected int getSearchCharNumberThreshold() {
		// A threshold of 0 characters pairs with performSearch's handling of an empty query.
		return 0;
	}
	
	@Override
	protected void actionClickOnSearchResult(@NonNull User _user) {
		// 1: open the user page in "select for messaging" mode
		OtherUserSubPage.openOtherUserSubPage(this.mainView, _user.id, 1);
	}
	
	@Override
	protected void performSearch(String _query, final Callback _callback) {
		// An id of 0 counts as no user, so an empty query then goes to the normal search.
		int currentUserId = this.controller.getCurrentAppUserId();
		// Requests page 1 with a count of 50 of the current user's friends.
		if (Utils.isStringNullOrEmpty(_query) && currentUserId != 0) {
			/* if the search query is empty we will show the current user's friend list */
			
			this.controller.getWebserviceAPISubController().getUserFriends(currentUserId, currentUserId, 1, 50, new GetRequestCallBack<ResourcesListResource<User>>() {
				@Override
				protected void requestResult(@Nullable ResourcesListResource<User> _resource) {
					// A null resource is passed on as a null result.
					if (_resource == null) {
						_callback.result(null);
					}
					else {
						_callback.result(_resource.resourcesList);
					}
				}
			});
		}
		else {
			/* if the search query is not empty we will perform a normal search */
			
			super.performSearch(_query, _callback);
		}
	}
	
	@Override
	@NonNull
	protected String getSearchHintText() {
		return this.controller.getMainActivity().getString(R.string.message_to);
	}
	
	@Override
	@Nullable
	protected String getNoResultsPlaceHolderText() {
		return this.controller.getMainActivity().getString(R.string.no_user_found_with_that_name);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_USER;
	}
}
