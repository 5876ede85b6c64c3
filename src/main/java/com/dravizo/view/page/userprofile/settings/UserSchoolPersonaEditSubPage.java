/*
 * Lets the user pick one school persona from a supplied list and saves it as the current user's
 * persona. The list adapter holds the live selection: each change triggers refreshUI, whose
 * refreshUIRun enables the validate button only while a persona is selected. Validating sends the
 * chosen persona id to the web service and shows the wait view. The page closes on a non-null user
 * response; otherwise the button and view are restored for a retry. initComponents must run before
 * validation or refresh, since it creates the adapter both rely on.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

public class UserSchoolPersonaEditSubPage extends AbstractSubPage {

	/**
	 * Rows handed to the adapter; this page only reads the list and never changes it.
	 */
	@NonNull
	private final List<SchoolPersona> schoolPersonasList;
	
	/**
	 * Initial selection only, copied into the adapter in initComponents; later choices live in the
	 * adapter, and this field is not updated.
	 */
	@Nullable
	private final SchoolPersona currentlySelectedSchoolPersona;
	
	//ui
	private SchoolPersonaArrayAdapter mainListAdapter;
	
	
	
	/**
	 * Creates the school persona edit page
	 * @param parent
	 * @param currentlySelectedSchoolPersona initially selected school persona, may be null
	 * @param schoolPersonasList
	 */
	public UserSchoolPersonaEditSubPage(MainView parent, @Nullable SchoolPersona currentlySelectedSchoolPersona, @NonNull List<SchoolPersona> schoolPersonasList) {
		super(parent);
		
		this.currentlySelectedSchoolPersona = currentlySelectedSchoolPersona;
		this.schoolPersonasList = schoolPersonasList;
	}
	
	
	// ========================================
	// UI event handling
	// ========================================
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		// Reads the adapter's selection, not the field, so the user's latest pick is what gets
		// saved; with nothing selected the tap does nothing.
		SchoolPersona currentlySelectedSchoolPersona = this.mainListAdapter.getCurrentlySelectedSchoolPersona();
		if (currentlySelectedSchoolPersona == null) {
			return;
		}
		// Disabling the button and showing the wait view before the request blocks a second
		// submission while it is pending; the UI action is reported complete at once, without
		// waiting for the server.
		this.setValidateButtonEnabled(false);
		this.setWaitViewVisible(true);
		callback.onUIActionCompleted();
		
		//update the school persona id of the current user
		this.controller.getWebserviceAPISubController().putCurrentUserSchoolPersonaId(currentlySelectedSchoolPersona.id, new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User response) {
				// A null user response counts as failure, so the page stays open and its controls
				// are restored.
				if (response != null) {
					//success
					closeSubPage();
				} else {
					//failure, let the user retry
					UserSchoolPersonaEditSubPage.this.setWaitViewVisible(false);
					UserSchoolPersonaEditSubPage.this.setValidateButtonEnabled(true);
				}
			}
		});
	}

	
	
	
	// ========================================
	// UI and data setup
	// ========================================
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_PERSONA_USER_EDIT;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_close_validate;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.current_experience;
	}

	@Override
	protected void initComponents(View rootView) {
		
		// Starts with the wait view hidden; it is only shown while a save request is pending.
		this.setWaitViewVisible(false);
		

		//list view
		OLLAListView list = (OLLAListView) rootView.findViewById(R.id.subpage_list_and_close_listview);
		
		// Removes the row dividers, both the drawable and its height.
		list.setDivider(null);
		list.setDividerHeight(0);
		
		// Each selection change calls refreshUI, which reaches refreshUIRun and updates the
		// validate button.
		this.mainListAdapter = new SchoolPersonaArrayAdapter(controller, this.mainView, schoolPersonasList) {
			@Override
			protected void currentlySelectedSchoolPersonaChanged() {
				refreshUI();
			}
		};
		// Seeding the selection before attaching the adapter means the first drawn rows already
		// show the initial choice; a null seed leaves nothing selected.
		this.mainListAdapter.setCurrentlySelectedSchoolPersona(this.currentlySelectedSchoolPersona);
		list.setAdapter(this.mainListAdapter);
	}
	
	

	@Override
	protected void refreshUIRun() {
		// For example, a null initial persona keeps the button disabled until the user picks a
		// row.
		this.setValidateButtonEnabled(this.mainListAdapter.getCurrentlySelectedSchoolPersona() != null);	
	}
}
