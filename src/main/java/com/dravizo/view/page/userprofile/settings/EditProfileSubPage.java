/*
 * Presents the signed-in user's profile for editing: cover and profile pictures, first and last
 * name, bio, school persona and persona attributes. initComponents binds the views and their click
 * handlers, then registers a session listener that shows the wait view while the current user is
 * being modified and refreshes once that ends or the user changes. refreshUIImpl fetches persona
 * attribute definitions asynchronously, closes the page on a null result, and otherwise posts
 * refreshUIRun to the UI thread, which sizes the header and fills every field from the session's
 * current user and the model's school info. Each edit action opens a child sub page whose save
 * hook sends a put request through the webservice sub controller; attribute edits call refreshUI
 * again when the child reports an update.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents the page that lets the user edit his profile
 *
 */
public class EditProfileSubPage extends AbstractSubPage {

	/**
	 * Header holding the cover picture; its height is set at runtime in refreshUIRun, and the
	 * avatar and edit button margins are derived from it.
	 */
	private View topContainer;

	private AbstractWebImageView coverPictureImageView;
	private View coverPictureEditButton;
	private AbstractWebImageView profilePictureImageView;
	private View profilePictureEditButton;

	private TextView firstNameButton;
	private TextView lastNameButton;

	private TextView bioTextButton;

	private View schoolPersonaContainer;
	private TextView schoolPersonaButton;

	/**
	 * Receives one inflated row per displayable persona attribute; it is emptied and rebuilt on
	 * each refresh when the persona check passes.
	 */
	private LinearLayout editPersonaAttributesContainer;

	public EditProfileSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.EDIT_PROFILE;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.edit_profile;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_profile_edit;
	}

	@Override
	public void initComponents(View view) {

		this.topContainer = view.findViewById(R.id.subpage_user_profile_edit_top_container);

		this.coverPictureImageView = (AbstractWebImageView) view.findViewById(R.id.subpage_user_profile_edit_background_imageview);
		this.profilePictureImageView = (AbstractWebImageView) view.findViewById(R.id.subpage_user_profile_edit_profile_imageview);

		this.coverPictureEditButton = view.findViewById(R.id.subpage_user_profile_edit_profile_cover_button);
		// The boolean differs between the cover (false) and profile (true) requests; both
		// listeners report completion right after starting the selection, without waiting for a
		// picture.
		this.coverPictureEditButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DIALOG_OPTION_CHANGE_COVER_PICTURE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				//request code 1: cover picture
				EditProfileSubPage.this.controller.selectPictureFromCameraOrGalery(1, false);
				_callback.onUIActionCompleted();
			}
		});

		this.profilePictureEditButton = view.findViewById(R.id.subpage_user_profile_edit_profile_image_button);
		this.profilePictureEditButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DIALOG_OPTION_CHANGE_PROFILE_PICTURE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				//request code 2: profile picture
				EditProfileSubPage.this.controller.selectPictureFromCameraOrGalery(2, true);
				_callback.onUIActionCompleted();
			}
		});

		this.firstNameButton = (TextView) view.findViewById(R.id.subpage_user_profile_edit_first_name_button);
		this.firstNameButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_CHANGE_FIRSTNAME) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				EditProfileSubPage.this.actionEditFirstName();
				_callback.onUIActionCompleted();
			}
		});

		this.lastNameButton = (TextView) view.findViewById(R.id.subpage_user_profile_edit_last_name_button);
		this.lastNameButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_CHANGE_LASTNAME) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				EditProfileSubPage.this.actionEditLastName();
				_callback.onUIActionCompleted();
			}
		});

		this.bioTextButton = (TextView) view.findViewById(R.id.subpage_user_profile_edit_bio_button);
		this.bioTextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHANGE_STATUS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				EditProfileSubPage.this.actionEditBio();
				_callback.onUIActionCompleted();
			}
		});

		this.schoolPersonaContainer = view.findViewById(R.id.subpage_user_profile_edit_school_persona_container);
		this.schoolPersonaButton = (TextView) view.findViewById(R.id.subpage_user_profile_edit_school_persona_button);
		this.schoolPersonaButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHANGE_PERSONA) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				EditProfileSubPage.this.actionEditPersona();
				_callback.onUIActionCompleted();
			}
		});

		this.editPersonaAttributesContainer = (LinearLayout) view.findViewById(R.id.subpage_user_profile_edit_persona_attributes_container);

		//Register listeners and refresh ui
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				EditProfileSubPage.this.refreshUI();
			}

			@Override
			public void currentUserModificationOnGoing(boolean _ongoing) {
				// While a modification is running only the wait view is shown; refreshUIRun also
				// returns early in that state, so the wait view stays until this branch's false
				// case triggers a new refresh.
				if (_ongoing) {
					EditProfileSubPage.this.setWaitViewVisible(true);
				}
				else {
					EditProfileSubPage.this.refreshUI();
				}
			}
		});
		this.refreshUI();
	}

	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		// The wait view goes up before the network call and is hidden only at the end of a
		// complete refreshUIRun.
		this.setWaitViewVisible(true);

		//get the persona attributes definition and launch the UI refresh
		this.controller.getWebserviceAPISubController().getPersonaAttributes(new Callback<List<PersonaAttribute>>() {
			@Override
			public void result(@Nullable List<PersonaAttribute> _result) {
				//close sub page if error
				if (_result == null) {
					// A null list is treated as a failed fetch and the page closes instead of
					// showing partial data.
					EditProfileSubPage.this.closeSubPage();
				}
				//otherwise refresh UI
				else {
					// The callback may arrive off the UI thread, so view changes are posted to the
					// activity's UI thread.
					EditProfileSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							EditProfileSubPage.this.refreshUIRun(_result);
						}
					});
				}
				// Runs in both branches, directly on the callback thread, so the end signal is
				// sent before the posted refreshUIRun has necessarily executed.
				_refreshEndRunnable.run();
			}
		});
	}

	/**
	 * Refresh the UI run method
	 */
	private void refreshUIRun(@NonNull List<PersonaAttribute> personaAttributes) {
		//If the current user is being modified, keep a wait view visible
		if (this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
			// Returning here leaves the wait view visible; the session listener's refresh after
			// the modification ends finishes the work.
			return;
		}
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return;
		}

		//compute top container height from the smallest screen dimension divided by 2.5
		ViewGroup.LayoutParams topContainerLayoutParams = this.topContainer.getLayoutParams();
		// Using the smaller screen dimension keeps the header proportional in both orientations;
		// for a 1080 by 1920 screen the height is min(1080, 1920) / 2.5 = 432 pixels, truncated to
		// int.
		topContainerLayoutParams.height = (int) (Math.min(AndroidUtils.getScreenWidth(this.controller.getMainActivity()), 
				AndroidUtils.getScreenHeight(this.controller.getMainActivity()))/2.5);
		this.topContainer.setLayoutParams(topContainerLayoutParams);

		//move avatar to be halfway around background layout
		ViewGroup.MarginLayoutParams avatarLayoutParams = (ViewGroup.MarginLayoutParams) this.profilePictureImageView.getLayoutParams();
		// Centres the avatar on the header's bottom edge: with a header of 432 and an avatar
		// height of 200, topMargin = 432 - 100 = 332.
		avatarLayoutParams.topMargin = topContainerLayoutParams.height - avatarLayoutParams.height/2;
		this.profilePictureImageView.setLayoutParams(avatarLayoutParams);

		//move cover edit buttons correspondingly
		ViewGroup.MarginLayoutParams coverButtonLayoutParams = (ViewGroup.MarginLayoutParams) this.coverPictureEditButton.getLayoutParams();
		// Places the cover button halfway down the space above the avatar, centred on that point:
		// with avatar topMargin 332 and a button height of 40, topMargin = 166 - 20 = 146.
		coverButtonLayoutParams.topMargin = avatarLayoutParams.topMargin/2 - coverButtonLayoutParams.height/2;
		this.coverPictureEditButton.setLayoutParams(coverButtonLayoutParams);

		ViewGroup.MarginLayoutParams profileButtonLayoutParams = (ViewGroup.MarginLayoutParams) this.profilePictureEditButton.getLayoutParams();
		// Places the profile button around the avatar's bottom edge: with header 432, avatar
		// height 200 and the cover button height 40, topMargin = 432 + 100 - 20 = 512.
		profileButtonLayoutParams.topMargin = topContainerLayoutParams.height + avatarLayoutParams.height/2 - coverButtonLayoutParams.height/2;
		this.profilePictureEditButton.setLayoutParams(profileButtonLayoutParams);


		//Set the cover picture
		String coverPictureURL = !Utils.isStringNullOrEmpty(currentUser.cover_photo_url) ? currentUser.cover_photo_url : currentUser.avatar_url;
		this.coverPictureImageView.setBitmapUrl(coverPictureURL);

		//Set the profile picture
		this.profilePictureImageView.setBitmapUrl(currentUser.avatar_thumb_url);


		//Set names
		this.firstNameButton.setText(currentUser.firstname);
		this.lastNameButton.setText(currentUser.lastname);

		//set bio
		this.bioTextButton.setText(currentUser.looking_for);

		// The persona list comes from the model's school info, not from the user, and may be null.
		List<SchoolPersona> schoolPersonas = this.controller.getModel().getSchoolInfo().getSchoolPersonasList();

		//set persona if exist at least two of them (otherwise show nothing)
		if (schoolPersonas != null && schoolPersonas.size() >= 2) {
			this.schoolPersonaContainer.setVisibility(View.VISIBLE);
			this.schoolPersonaButton.setText(this.getSchoolPersonaName(schoolPersonas, currentUser.school_persona_id));
		}
		else {
			this.schoolPersonaContainer.setVisibility(View.GONE);
		}

		// Attribute rows are rebuilt before the wait view is hidden, so the page appears only once
		// fully populated.
		this.refreshPersonaAttributesRun(personaAttributes);

		this.setWaitViewVisible(false);
	}

	/**
	 * Handle click on Edit first name button
	 */
	private void actionEditFirstName() {
		// Every action re-reads the current user from the session instead of caching it, since the
		// listener may have replaced it.
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return;
		}

		//If first name read only, show integration info if existing
		if (currentUser.read_only_fields.contains("firstname")) {
			IntegrationData integrationInfoWithRegistrationOption = this.controller.getAcademicAccountManager().getIntegrationInfoWithRegistrationOption();
			if (integrationInfoWithRegistrationOption != null) {
				AndroidUtils.showOLLDialog(
						new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
						.setMessage(this.controller.getMainActivity().getString(R.string.log_in_to_integration_x_to_edit_profile, integrationInfoWithRegistrationOption.integration_short_name))
						);
			}
		}
		//Otherwise, allow edit of first name
		else {
			// The editor starts from the button's displayed text, which refreshUIRun set from
			// currentUser.firstname.
			this.openPage(new AbstractTextFieldValueEditSubPage(this.mainView, this.firstNameButton.getText().toString(), null, 60, false) {
				@NonNull
				@Override
				public OLLAAppContext getAnalyticsCurrentContext() {
					return OLLAAppContext.PROFILE_USER_FIRST_NAME;
				}

				@Override
				protected int getTitleStringResId() {
					return R.string.first_name;
				}

				@Override
				protected void setTextAction(String text, final Callback<Void> _callback) {
					// The put callback ignores the returned user, return code and error message
					// and always completes the editor's callback with null; the displayed name is
					// updated through the session listener, not here.
					EditProfileSubPage.this.controller.getWebserviceAPISubController().putCurrentUserFirstName(text, new PutRequestCallBack<User>() {
						@Override
						public void requestResult(User _result, int _returnCode, String _errorMsg) {
							_callback.result(null);
						}
					});
				}
			});
		}
	}

	/**
	 * Handle click on Edit last name button
	 */
	private void actionEditLastName() {
		// Mirrors actionEditFirstName for the last name, including the read-only check and
		// integration dialog.
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return;
		}

		//If last name read only, show integration info if existing
		if (currentUser.read_only_fields.contains("lastname")) {
			IntegrationData integrationInfoWithRegistrationOption = this.controller.getAcademicAccountManager().getIntegrationInfoWithRegistrationOption();
			if (integrationInfoWithRegistrationOption != null) {
				AndroidUtils.showOLLDialog(
						new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
						.setMessage(this.controller.getMainActivity().getString(R.string.log_in_to_integration_x_to_edit_profile, integrationInfoWithRegistrationOption.integration_short_name))
						);
			}
		}
		//Otherwise, allow edit of last name
		else {
			this.openPage(new AbstractTextFieldValueEditSubPage(this.mainView, this.lastNameButton.getText().toString(), null, 60, false) {
				@NonNull
				@Override
				public OLLAAppContext getAnalyticsCurrentContext() {
					return OLLAAppContext.PROFILE_USER_LAST_NAME;
				}

				@Override
				protected int getTitleStringResId() {
					return R.string.last_name;
				}

				@Override
				protected void setTextAction(String text, final Callback<Void> _callback) {
					// As with the first name, the editor's callback is completed whatever the
					// request outcome.
					EditProfileSubPage.this.controller.getWebserviceAPISubController().putCurrentUserLastName(text, new PutRequestCallBack<User>() {
						@Override
						public void requestResult(User _result, int _returnCode, String _errorMsg) {
							_callback.result(null);
						}
					});
				}
			});
		}
	}


	/**
	 * Handle click on edit bio button
	 */
	private void actionEditBio() {
		// Unlike the name editors, there is no read-only check, and the editor gets a hint string
		// and a true flag instead of null and false.
		this.openPage(new AbstractTextFieldValueEditSubPage(this.mainView, this.bioTextButton.getText().toString(), R.string.enter_bio, 128, true) {
			@NonNull
			@Override
			public OLLAAppContext getAnalyticsCurrentContext() {
				return OLLAAppContext.EDIT_PROFILE_STATUS;
			}

			@Override
			protected int getTitleStringResId() {
				return R.string.edit_bio;
			}

			@Override
			protected void setTextAction(String text, final Callback<Void> _callback) {
				// The bio is stored in the user's looking_for field, which refreshUIRun shows in
				// the bio button.
				EditProfileSubPage.this.controller.getWebserviceAPISubController().putCurrentUserLookingFor(text, new PutRequestCallBack<User>() {
					@Override
					public void requestResult(User _result, int _returnCode, String _errorMsg) {
						_callback.result(null);
					}
				});
			}
		});
	}

	/**
	 * Handle click on Edit school persona
	 */
	private void actionEditPersona() {
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return;
		}
		SchoolPersona currentPersona = null;
		// Collects the personas the user may pick, excluding those with login_requirement -1.
		List<SchoolPersona> unrestreintedPersonasList = new ArrayList<>();

		List<SchoolPersona> schoolPersonas = this.controller.getModel().getSchoolInfo().getSchoolPersonasList();
		if (schoolPersonas == null) {
			return;
		}

		// The current persona is matched before the skip check, so it is found even when it is
		// itself excluded from the choices; e.g. personas A (id 1, requirement -1) and B (id 2,
		// requirement 0) with school_persona_id 1 give currentPersona A and choices [B].
		for (SchoolPersona schoolPersona : schoolPersonas) {
			if (currentUser.school_persona_id == schoolPersona.id) {
				currentPersona = schoolPersona;
			}
			//skip personas with login requirement -1
			if (schoolPersona.login_requirement == -1) {
				continue;
			}
			unrestreintedPersonasList.add(schoolPersona);
		}
		// If every persona is excluded there is nothing to offer, so no page opens; currentPersona
		// may still be null when no id matches.
		if (unrestreintedPersonasList.isEmpty()) {
			return;
		}
		this.openPage(new UserSchoolPersonaEditSubPage(this.mainView, currentPersona, unrestreintedPersonasList));
	}

	/**
	 * Linear search that returns the first persona whose id matches; with no match it falls back
	 * to an empty string so the button text is blank.
	 */
	@NonNull
	private String getSchoolPersonaName(@NonNull List<SchoolPersona> _schoolPersonas, int schoolPersonaId) {
		for (SchoolPersona schoolPersona : _schoolPersonas) {
			if (schoolPersona.id == schoolPersonaId) {
				return schoolPersona.name;
			}
		}
		return "";
	}

	private void refreshPersonaAttributesRun(@NonNull List<PersonaAttribute> personaAttributes) {
		//only do something if persona is CRE
		if (!this.controller.getSettingsManager().isCurrentSchoolPersonaCRE()) {
			return;
		}
		this.editPersonaAttributesContainer.removeAllViews();
		// An index loop is used so the last position can be detected for the separator.
		for (int i = 0; i < personaAttributes.size(); i++) {
			final PersonaAttribute personaAttribute = personaAttributes.get(i);
			//only value types 1, 2 and 3 are displayed
			if (personaAttribute.value_type == 2 || personaAttribute.value_type == 1 ||
					personaAttribute.value_type == 3) {
				// Each displayable attribute gets a row with its title and a value container; the
				// click handler sits on the value container, not the whole row.
				View childView = this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_user_profile_edit_persona_attribute_view, null);
				((TextView) childView.findViewById(R.id.subpage_user_profile_edit_persona_attribute_view_title)).setText(personaAttribute.title);
				LinearLayout container = (LinearLayout) childView.findViewById(R.id.subpage_user_profile_edit_persona_attribute_view_container);
				this.editPersonaAttributesContainer.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// Runs after the row is attached, and appends tag, text or hint views to the row's
				// own container.
				this.updatePAContainerWithPA(container, personaAttribute);
				container.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_EDIT_PERSONA_ATTRIBUTE) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
						EditProfileSubPage.this.handlePAClick(personaAttribute);
						_callback.onUIActionCompleted();
					}
				});
				//remove separator for the last element
				if (i == personaAttributes.size() - 1) {
					childView.findViewById(R.id.subpage_user_profile_edit_persona_attribute_view_separator).setVisibility(View.GONE);
				}
			}
		}
	}


	private void handlePAClick(@NonNull final PersonaAttribute personaAttribute) {
		// The anonymous subclass hooks the child's update notification to refresh this page, which
		// rebuilds the attribute rows with new values.
		this.openPage(new PersonaAttributeEditSubPage(this.mainView, personaAttribute) {
			@Override
			protected void personaAttributeUpdated() {
				EditProfileSubPage.this.refreshUI();
			}
		});
	}

	/**
	 * Fills one attribute container according to value_type: types 2 and 3 show list values as
	 * tags, type 1 shows plain text, and any empty value shows the attribute's hint text instead.
	 */
	private void updatePAContainerWithPA(@NonNull LinearLayout container, @NonNull PersonaAttribute personaAttribute) {
		String hintTextToShow = null;
		if (personaAttribute.value_type == 2) {
			List<String> taggedTextsToShow = new ArrayList<>();
			// Values that are not a List add no tags and no hint, leaving the container empty.
			if (personaAttribute.user_values instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> tmp = (List<Object>) personaAttribute.user_values;
				// An empty list shows the hint; the loop below then adds nothing.
				if (tmp.isEmpty()) {
					hintTextToShow = personaAttribute.hint_text;
				}
				for (Object o : tmp) {
					// Each element is rendered through toString, so non-string list values are
					// shown as their string form.
					taggedTextsToShow.add(o.toString());
				}
			}
			this.updatePAContainerWithTaggedTexts(container, taggedTextsToShow);
		}
		else if (personaAttribute.value_type == 1) {
			// Type 1 treats user_values as a single value and shows its string form.
			String textToShow = personaAttribute.user_values.toString();
			// An empty text shows the hint instead of an empty line.
			if (Utils.isStringNullOrEmpty(textToShow)) {
				hintTextToShow = personaAttribute.hint_text;
			}
			else {
				TextView textview = (TextView) this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_user_profile_edit_persona_attribute_view_plain_text, null);
				textview.setText(textToShow);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are converted from 4 dp to pixels and truncated to int, matching the tag
				// and hint views.
				layoutParams.topMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
				layoutParams.bottomMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
				container.addView(textview, layoutParams);
			}
		}
		else if (personaAttribute.value_type == 3) {
			// Handled exactly like type 2: list elements become tags and an empty list shows the
			// hint.
			List<String> taggedTextsToShow = new ArrayList<>();
			if (personaAttribute.user_values instanceof List) {
				@SuppressWarnings("unchecked")
				List<Object> tmp = (List<Object>) personaAttribute.user_values;
				if (tmp.isEmpty()) {
					hintTextToShow = personaAttribute.hint_text;
				}
				for (Object o : tmp) {
					taggedTextsToShow.add(o.toString());
				}
			}
			this.updatePAContainerWithTaggedTexts(container, taggedTextsToShow);
		}
		// The hint row is added last, after any tags already placed in the container.
		if (hintTextToShow != null) {
			TextView textview = (TextView) this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_user_profile_edit_persona_attribute_view_plain_text, null);
			textview.setHint(hintTextToShow);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
			layoutParams.bottomMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
			container.addView(textview, layoutParams);
		}
	}

	/**
	 * Adds one tag view per string, in list order, each only as wide as its text, with 4 dp
	 * vertical margins; an empty list adds nothing.
	 */
	private void updatePAContainerWithTaggedTexts(@NonNull LinearLayout container, List<String> taggedTextsToShow) {
		for (String s : taggedTextsToShow) {
			TextView tag = (TextView) this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_user_profile_edit_persona_attribute_view_tag_text, null);
			tag.setText(s);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
			layoutParams.bottomMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 4);
			container.addView(tag, layoutParams);
		}
	}
}
