/*
 * Lists the users the current user has blocked, loaded from the web service every time the list
 * refreshes, and unblocks one after confirmation when its row is clicked. The base list page calls
 * refreshUIImpl with a runnable that must run once the request has ended, whatever its result. An
 * unblock request is always followed by a new refresh, so the list matches the web service whether
 * or not the unblock worked. Errors from both requests go through one dialog that separates
 * network failures from everything else.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractSimpleListAndCloseSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Sub page that lists the users the current user blocked, and lets him unblock them
 *
 */
public class BlockListSubPage extends AbstractSimpleListAndCloseSubPage<User> {

	public BlockListSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.BLOCK_LIST;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.blocked_users;
	}

	@Override
	@NonNull
	protected OLLArrayAdapter<User> createMainListViewAdapter() {
		return new OLLArrayAdapter<User>(this.controller.getMainActivity(), 0) {
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				// Each row is built by the shared user row display, which may reuse convertView.
				return OLLListElementDisplay.getViewForUser(BlockListSubPage.this.controller, convertView, parent, this.getItem(position));
			}
		};
	}

	@Override
	protected void initComponents(View _view) {
		super.initComponents(_view);
		// The first load starts here, so the list fills as soon as the page's components exist.
		this.refreshUI();
	}

	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		this.controller.getWebserviceAPISubController().getCurrentUserBlockList(new GetRequestCallBack<ResourcesListResource<User>>() {
			@Override
			public void requestResult(ResourcesListResource<User> _result, int _returnCode, String _errorMessage) {
				if (_result == null) {
					// On failure the list keeps what it showed before; only the error dialog
					// appears.
					BlockListSubPage.this.showRequestError(_returnCode);
				}
				else {
					BlockListSubPage.this.setListAdapterContent(_result.resourcesList);
				}
				// The end runnable runs on both paths, so the caller learns the refresh has ended
				// even after a failure.
				_refreshEndRunnable.run();
			}
		});
	}

	/**
	 * Asks to unblock the clicked user
	 */
	@Override
	protected void handleListItemClicked(@Nullable final User _user) {
		if (_user == null) {
			return;
		}
		// The user's name is put into the question; the unblock request is sent only if the yes
		// option is chosen, and cancel does nothing.
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(this.controller.getMainActivity().getString(R.string.unblock_x_question, _user.username))
				.setYesOptionText(R.string.unblock)
				.setNoOptionText(R.string.cancel)
				.setYesActionRunnable(new Runnable() {
					@Override
					public void run() {
						BlockListSubPage.this.actionUnblockUser(_user);
					}
				}));
	}

	private void actionUnblockUser(@NonNull User _user) {
		// The request identifies the user by id; the User object shown in the list is not changed
		// here.
		this.controller.getWebserviceAPISubController().putUserUnblock(_user.id, new PutRequestCallBack<User>() {
			@Override
			public void requestResult(User _result, int _returnCode, String _errorMessage) {
				if (_result == null) {
					BlockListSubPage.this.showRequestError(_returnCode);
				}
				// The list refreshes after a failed unblock as well, so it always reflects what
				// the web service holds.
				BlockListSubPage.this.refreshUI();
			}
		});
	}

	private void showRequestError(int _returnCode) {
		// Only the network status code gets its own message; every other return code shows the
		// internal error text.
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
				.setMessage(_returnCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_NETWORK ? R.string.error_no_internet : R.string.internal_error));
	}
}
