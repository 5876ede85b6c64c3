/*
 * Sign-up step listing the school personas from the model so the user can pick one. Picking a row
 * makes the adapter call refreshUI, which enables the next button. The next button saves the
 * choice in settings and, when login is required, opens the features page or registration. The
 * page closes when the session becomes connected, when the persona list is null, or when settings
 * report a visitor persona.
 */
package com.dravizo.view.page.onboarding;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.userprofile.settings.SchoolPersonaArrayAdapter;

import java.util.List;

class OnBoardingSchoolPersonaSelectionSubPage extends AbstractSubPage {

	/** The array adapter for the school personas listview */
	private SchoolPersonaArrayAdapter mainArrayAdapter;

	/** The next button for selected school personas */
	private OLLButton nextButton;

	OnBoardingSchoolPersonaSelectionSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_SCHOOL_PERSONA_SELECTION;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_school_persona_selection;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.sign_up;
	}

	@Override
	protected void initComponents(View v) {

		ListView listView = (ListView) v.findViewById(R.id.subpage_onboarding_school_persona_selection_listview);

		//don't use dividers
		listView.setDivider(null);
		listView.setDividerHeight(0);

		this.nextButton =  (OLLButton) v.findViewById(R.id.subpage_onboarding_school_persona_selection_next_button);
		this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SCHOOL_PERSONA_VALIDATION) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback listener) {
				SchoolPersona selectedSchoolPersona = OnBoardingSchoolPersonaSelectionSubPage.this.mainArrayAdapter.getCurrentlySelectedSchoolPersona();
				// With nothing selected the click returns without reporting completion to the
				// listener.
				if(selectedSchoolPersona == null) {
					return;
				}

				OnBoardingSchoolPersonaSelectionSubPage.this.controller.getSettingsManager().setSelectedSchoolPersona(selectedSchoolPersona);

				// Any login_requirement other than 1 saves the persona but opens no further page
				// from here.
				if(selectedSchoolPersona.login_requirement == 1){
					// auto open next page if needed
					if(selectedSchoolPersona.pretour_enabled){
						openPage(new OnBoardingFeaturesListingSubPage(OnBoardingSchoolPersonaSelectionSubPage.this.mainView));
					}
					else{
						School school = OnBoardingSchoolPersonaSelectionSubPage.this.controller.getModel().getSchoolInfo().getSchool();
						// If the school is not loaded, no page opens, but completion is still
						// reported below.
						if(school != null) {
							openPage(new RegistrationSubPage(OnBoardingSchoolPersonaSelectionSubPage.this.mainView, school));
						}
					}
				}
				// The selected persona's id is passed with the completed action.
				listener.onUIActionCompleted(OLLAAppAction.ONBOARDING_SCHOOL_PERSONA_VALIDATION, null, selectedSchoolPersona.id, null);
			}
		});

		List<SchoolPersona> schoolPersonaList = this.controller.getModel().getSchoolInfo().getSchoolPersonasList();
		// Closing and returning here means the adapter is never created and refreshUI is not run
		// from this method.
		if(schoolPersonaList == null) {
			this.closeSubPage();
			return;
		}

		this.mainArrayAdapter = this.createArrayAdapter(schoolPersonaList);
		listView.setAdapter(this.mainArrayAdapter);

		//register listener
		this.addSettingsListener(new OLLSettingsAdapter() {

			@Override
			public void selectedSchoolPersonaChanged() {
				if(OnBoardingSchoolPersonaSelectionSubPage.this.controller.getSettingsManager().isCurrentSchoolPersonaVisitor()) {
					OnBoardingSchoolPersonaSelectionSubPage.this.closeSubPage();
				}
			}
		});

		//register listener
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {

			@Override
			public void connectionStateChanged() {
				OnBoardingSchoolPersonaSelectionSubPage.this.refreshUI();
			}

		});

		this.refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		// A connected session closes the page without animation.
		if(this.controller.getSessionManager().getConnectionState() == SLMAPICallBack.ConnectionState.CONNECTED) {
			closeSubPageWithoutAnimation();
			return;
		}
		SchoolPersona currentlySelectedSchoolPersona = this.mainArrayAdapter.getCurrentlySelectedSchoolPersona();

		// The button is enabled only while the adapter holds a selection; notifyDataSetChanged
		// redraws rows so the selection state is shown.
		this.nextButton.setEnabled(currentlySelectedSchoolPersona != null);
		this.mainArrayAdapter.notifyDataSetChanged();
	}





	/**
	 * Creates and returns the array adapter for this list
	 * @return the array adapter for this list
	 */
	@NonNull
	private SchoolPersonaArrayAdapter createArrayAdapter(@NonNull List<SchoolPersona> schoolPersonaList) {

		// The override routes each selection change back into refreshUI, which is how the next
		// button's enabled state follows the list.
		SchoolPersonaArrayAdapter arrayAdapter = new SchoolPersonaArrayAdapter(this.controller, this.mainView, schoolPersonaList){

			@Override
			protected void currentlySelectedSchoolPersonaChanged() {
				OnBoardingSchoolPersonaSelectionSubPage.this.refreshUI();
			}
		};
		return arrayAdapter;
	}

	@Override
	public int getOutAnimation() {
		// A visitor persona fades this page out; any other persona slides both pages right.
		if(this.controller.getSettingsManager().isCurrentSchoolPersonaVisitor()){
			return ANIMATION_TOP_PAGE_FADE;
		}
		else{
			// a school persona was selected, onboarding complete
			return ANIMATION_BOTH_PAGES_SLIDE_RIGHT;
		}
	}

	@Override
	public int getInAnimation() {
		return ANIMATION_BOTH_PAGES_SLIDE_LEFT;
	}
}
