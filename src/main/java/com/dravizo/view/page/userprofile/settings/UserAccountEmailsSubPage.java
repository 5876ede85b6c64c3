/*
 * A subpage listing the current user's account emails. It shows a title row and an entry for the
 * primary email, then, if there are any, a title row and entries for the secondary emails. Each
 * entry shows whether it is verified and whether it matches the school's official suffixes.
 * refreshUIRun rebuilds the adapter from the session manager's current user. It runs on init,
 * whenever the session manager reports a user change or modification, and before and after a
 * verification fetch. Tapping an entry offers to resend a verification link for an unverified
 * primary email or to remove a secondary email. A footer button opens AddSchoolEmailSubPage, and
 * static helpers test official emails for other callers.
 */
package com.dravizo.view.page.userprofile.settings;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.List;

public class UserAccountEmailsSubPage extends AbstractSubPage {
	
	/**
	 * Adapter items are mixed. A String is a section title row, and a UserAccountEmailEntry is an
	 * email row. These constants are the two view types.
	 */
	private static final int VIEW_TYPE_TITLE = 0;
	private static final int VIEW_TYPE_EMAIL_ENTRY = 1;
	
	/**
	 * The school passed to the constructor; refreshUIRun uses it to flag official emails.
	 */
	@NonNull
	private final School school;
	
	private OLLArrayAdapter<Object> emailAddressesAdapter;
	
	/**
	 * True while actionVerifyEmail's user fetch is in flight. refreshUIRun shows the wait view
	 * while it is set.
	 */
	private boolean verifyRequestOnGoing;
	
	public UserAccountEmailsSubPage(@NonNull MainView mainView, @NonNull School school) {
		super(mainView);
		this.verifyRequestOnGoing = false;
		this.school = school;
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_ACCOUNT_EMAILS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.account_email_addresses;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_account_emails;
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void initComponents(View rootView) {
		ListView emailAddressesListView = (ListView) rootView.findViewById(R.id.subpage_user_account_emails_listview);
		// The footer button depends on the model's current school, not on the school given to the
		// constructor. It is added only when that school has at least one official suffix.
		School school = this.controller.getModel().getSchoolInfo().getSchool();
		if (school != null && school.official_email_suffixes.isEmpty() == false) {
			// The button is inflated without a parent, which is why the InflateParams lint warning
			// is suppressed above.
			OLLButton addSchoolEmailButton = (OLLButton) this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_user_account_emails_add_button, null);
			addSchoolEmailButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_EMAIL) {
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _actionCallback) {
					actionAddSchoolEmail(school.official_email_suffixes);
					_actionCallback.onUIActionCompleted();
				}
			});
			emailAddressesListView.addFooterView(addSchoolEmailButton);
		}
		this.emailAddressesAdapter = new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {			
			
			private int getItemViewType(Object item) {
				if (item instanceof String) {
					return VIEW_TYPE_TITLE;
				}
				else {
					return VIEW_TYPE_EMAIL_ENTRY;
				}
			}
			
			@Override
			public int getItemViewType(int position) {
				return getItemViewType(this.getItem(position));
			}
			
			// Must be greater than every value getItemViewType returns (0 and 1), because the
			// ListView's recycler uses the type as an index when reusing rows.
			@Override
			public int getViewTypeCount() {
				return 3;
			}
			
			// Title rows are always disabled. Email rows are enabled only when hasAvailableActions
			// says a tap can do something, so a verified primary email is not selectable.
			@Override
			protected boolean ollIsEnabled(int _position) {
				Object item = this.getItem(_position);
				
				if (item instanceof UserAccountEmailEntry) {
					UserAccountEmailEntry entry = (UserAccountEmailEntry)item;
				
					//only enable user email entry if they have available action
					return hasAvailableActions(entry);
				}
				
				return false;
			}
			
			@Override
			public @NonNull View ollGetView(int position, View convertView, ViewGroup parent) {
				
				Object object = this.getItem(position);
				
				if (object instanceof String) {
					//title
					SimpleListElementDisplay.SimpleListTitleViewHolder listTitleviewHolder = SimpleListElementDisplay.getTitleViewHolderForListAdapter(UserAccountEmailsSubPage.this.controller.getMainActivity(), convertView, parent);
					listTitleviewHolder.titleTextView.setText(object.toString());
					return listTitleviewHolder.rootView;
				}
				else {
					//email entry
					UserAccountEmailEntry entry = (UserAccountEmailEntry)object;
					// Email rows are built through the view holder class, whose
					// setViewHolderContent fills the row from the entry.
					return UserAccountEmailViewHolder.getViewHolderRootView(UserAccountEmailsSubPage.this.mainView, parent, convertView, entry);
				}
			}
		};
		emailAddressesListView.setAdapter(this.emailAddressesAdapter);
		emailAddressesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _actionCallback) {
				// The item is read through the ListView rather than the adapter so that the
				// position stays correct with the footer present. A null item, such as the footer
				// row, is ignored.
				Object object = emailAddressesListView.getItemAtPosition(_position);
				if (object == null) {
					return;
				}
				if (object instanceof UserAccountEmailEntry) {
					UserAccountEmailEntry entry = (UserAccountEmailEntry)object;
					actionClickedUserAccountEmail(entry);
					_actionCallback.onUIActionCompleted();
				}
			}
		});
		
		// Re-renders rows and the wait view whenever the session manager reports that the current
		// user changed or that a modification started or ended.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
			@Override
			public void currentUserModificationOnGoing(boolean _newValue) {
				refreshUI();
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Requests the current user by id again each time the page is shown. No callback is
		// passed, so the result is not handled here.
		this.controller.getWebserviceAPISubController().getUserFromId(this.controller.getSessionManager().getUserId(), null);
	}
	
	/**
	 * Three cases. A verified primary email does nothing. An unverified primary email offers to
	 * resend its verification link. Any secondary email, verified or not, offers removal. The
	 * chosen action runs only if the user confirms the dialog.
	 */
	private void actionClickedUserAccountEmail(@NonNull final UserAccountEmailEntry _item) {
		if (_item.primaryEmail && _item.verifiedEmail) {
			//nothing for verified primary email
			return;
		}
		
		int questionRessourceId;
		int confirmRessourceId;
		Runnable confirmRunnable;
		
		if (_item.primaryEmail) {
			questionRessourceId = R.string.resend_link_confirmation_question;
			confirmRessourceId = R.string.resend;
			confirmRunnable = new Runnable() {
				@Override
				public void run() {
					actionVerifyEmail(_item);
				}
			};
		}
		else {
			questionRessourceId = R.string.remove_email_confirmation_question;
			confirmRessourceId = R.string.remove;
			confirmRunnable = new Runnable() {
				@Override
				public void run() {
					// The list is not edited here; rows change only when refreshUIRun next runs.
					controller.getWebserviceAPISubController().putCurrentUserSecondaryEmailRemove(_item.email);
				}
			};
		}
		
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
			.setMessage(questionRessourceId)
			.setYesOptionText(confirmRessourceId)
			.setNoOptionText(R.string.no)
			.setYesActionRunnable(confirmRunnable)
		);
	}
	
	
	/**
	 * Sets the flag and refreshes to show the wait view, then fetches a fresh user. The callback
	 * clears the flag and refreshes again whatever the outcome. A link is sent only if the fetch
	 * succeeded and the server does not already report the address as verified.
	 */
	private void actionVerifyEmail(@NonNull final UserAccountEmailEntry _item) {
		this.verifyRequestOnGoing = true;
		this.refreshUI();
		
		this.controller.getWebserviceAPISubController().getUserFromId(this.controller.getSessionManager().getUserId(), new GetRequestCallBack<User>() {
			@Override
			protected void requestResult(User _result) {
				UserAccountEmailsSubPage.this.verifyRequestOnGoing = false;
				UserAccountEmailsSubPage.this.refreshUI();
				
				if (_result == null) {
					//failed to retrieve the user
					return;
				}
				
				if (_result.isEmailVerified(_item.email)) return;
				
				UserAccountEmailsSubPage.this.controller.actionSendVerificationEmail(_item.email);
			}
		});
		
	}
	
	@Override
	protected void refreshUIRun() {
		// The wait view stays up while either this page's verification fetch or a session-level
		// user modification is in progress.
		this.setWaitViewVisible(this.verifyRequestOnGoing || this.controller.getSessionManager().isCurrentUserModificationOnGoing());
		
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		
		// Clearing first means repeated refreshes never duplicate rows. When there is no current
		// user, the list stays empty until a later refresh.
		this.emailAddressesAdapter.clear();
		if (currentUser == null) {
			//the current user is null
			//wait until he is available
		} else {
			this.emailAddressesAdapter.notifyDataSetChanged();
			
			//primary
			this.emailAddressesAdapter.add(this.controller.getMainActivity().getString(R.string.primary_email));
			this.emailAddressesAdapter.add(new UserAccountEmailEntry(currentUser.email, true, currentUser.primary_email_verified, isSchoolOfficialEmail(this.school, currentUser.email)));
			
			//secondary
			if (currentUser.secondary_emails.isEmpty() == false) {
				this.emailAddressesAdapter.add(this.controller.getMainActivity().getString(R.string.secondary_emails));
				for (UserSecondaryEmail secondaryEmail : currentUser.secondary_emails) {
					// Only status 1 counts as verified; every other status shows as not verified.
					this.emailAddressesAdapter.add(new UserAccountEmailEntry(secondaryEmail.secondary_email, false, secondaryEmail.status == 1, isSchoolOfficialEmail(this.school, secondaryEmail.secondary_email)));
				}
			}
		}
		
		this.emailAddressesAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Opens the add-email page with the school's suffixes. It does nothing for an empty list.
	 */
	private void actionAddSchoolEmail(List<String> _schoolSuffixesList) {
		if (_schoolSuffixesList.isEmpty()) {
			return;
		}
		this.openPage(new AddSchoolEmailSubPage(this.mainView, _schoolSuffixesList));
	}
	
	
	/**
	 * Null gives false. Only a verified primary email lacks an action; every other entry can
	 * resend a link or be removed.
	 */
	private static boolean hasAvailableActions(@Nullable UserAccountEmailEntry _entry) {
		if (_entry == null) return false;
		
		//primary verified email has no actions available
		if (_entry.verifiedEmail && _entry.primaryEmail) {
			return false;
		}
		
		return true;
	}
		
	
	/**
	 * An immutable row model holding the address and the three flags that decide its badges,
	 * clickability and tap action.
	 */
	private static class UserAccountEmailEntry {
		final String email;
		final boolean primaryEmail;
		final boolean verifiedEmail;
		final boolean schoolOfficialEmail;
		
		UserAccountEmailEntry(String email, boolean primary, boolean verified, boolean schoolOfficial) {
			this.email = email;
			this.primaryEmail = primary;
			this.verifiedEmail = verified;
			this.schoolOfficialEmail = schoolOfficial;
		}
	}
	
	/**
	 * Holds the views of one email row. Its visibility rules mirror the entry's flags.
	 */
	static final class UserAccountEmailViewHolder extends AbstractOLLViewHolder<UserAccountEmailEntry> {
		
		final TextView emailTextView;
		final View verifiedTextView;
		final View notVerifiedTextView;
		final View officialEmailTextView;
		final View actionHintIcon;
		
		UserAccountEmailViewHolder(@NonNull MainView mainView, ViewGroup parent) {
			super(mainView, parent);
			this.emailTextView = (TextView) this.rootView.findViewById(R.id.component_user_email_view_email_textview);
			this.verifiedTextView = this.rootView.findViewById(R.id.component_user_email_view_verified_textview);
			this.notVerifiedTextView = this.rootView.findViewById(R.id.component_user_email_view_not_verified_textview);
			this.officialEmailTextView = this.rootView.findViewById(R.id.component_user_email_view_official_email_textview);
			this.actionHintIcon = this.rootView.findViewById(R.id.component_user_email_view_action_hint_icon);
		}
		
		/**
		 * Delegates to the generic base-class helper, passing this holder class so the base can
		 * create or reuse the holder for a row.
		 */
		static View getViewHolderRootView(MainView _mainView, ViewGroup _parent, View _convertView, UserAccountEmailEntry _value) {
			return getViewHolderRootView(UserAccountEmailViewHolder.class, _mainView, _parent, _convertView, _value);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_user_email_view;
		}
		
		@Override
		protected void setViewHolderContent(UserAccountEmailEntry _value) {
			this.emailTextView.setText(_value.email);
			
			if (_value.verifiedEmail) {
				this.verifiedTextView.setVisibility(View.VISIBLE);
				this.notVerifiedTextView.setVisibility(View.GONE);
			} else {
				this.verifiedTextView.setVisibility(View.GONE);
				this.notVerifiedTextView.setVisibility(View.VISIBLE);
			}
			
			// Uses the same rule as ollIsEnabled, so the hint icon appears exactly on the rows
			// that respond to taps.
			this.actionHintIcon.setVisibility(hasAvailableActions(_value) ? View.VISIBLE : View.GONE);
			
			this.officialEmailTextView.setVisibility(_value.schoolOfficialEmail ? View.VISIBLE : View.GONE);
			
		}
	}
	
	/**
	 * Looks for a verified email of the current user that is an official email of the current school,
	 * checking the primary email first and then the secondary emails (status 1 = verified)
	 * 
	 * @param _controller
	 * @return a school official email if available, null otherwise
	 */
	public static String getVerifiedOfficialSchoolUserEmail(@NonNull OLLController _controller) {
		School school = _controller.getModel().getSchoolInfo().getSchool();
		User currentUser = _controller.getSessionManager().getCurrentUser();
		
		// Returns null when either the school or the current user is missing.
		if (school == null) return null;
		if (currentUser == null) return null;
		
		// The primary email wins when it qualifies. Otherwise the first qualifying secondary in
		// list order is returned. Because isSchoolOfficialEmail returns true for a school with no
		// suffixes, in that case any verified email qualifies, for example a verified primary
		// email.
		if (isSchoolOfficialEmail(school, currentUser.email) && currentUser.primary_email_verified) {
			return currentUser.email;
		}
		
		for (UserSecondaryEmail secondaryEmail : currentUser.secondary_emails) {
			if (isSchoolOfficialEmail(school, secondaryEmail.secondary_email) && secondaryEmail.status == 1) {
				return secondaryEmail.secondary_email;
			}
		}
		
		return null;
	}
	
	/**
	 * return true if the specified email ends with one of the official email suffixes of the given school,
	 * or if the school is null or has no official email suffixes
	 * 
	 * @param _s
	 * @param _email
	 * @return
	 */
	private static boolean isSchoolOfficialEmail(@Nullable School _s, @Nullable String _email) {
		if (_s == null) {
			return true;
		}
		if (_s.official_email_suffixes.isEmpty()) {
			return true;
		}
		// Once the school has suffixes, a null or empty email never counts as official.
		if (Utils.isStringNullOrEmpty(_email)) {
			return false;
		}
		for (String suffix : _s.official_email_suffixes) {
			// Both sides pass through Utils.toLowerCase before the endsWith test, and the first
			// suffix that matches returns true.
			if (Utils.toLowerCase(_email).endsWith(Utils.toLowerCase(suffix))) {
				return true;
			}
		}
		return false;
	}
	
}
