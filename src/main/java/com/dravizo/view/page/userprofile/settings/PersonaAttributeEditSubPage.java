/*
 * Lets the user edit one persona attribute. When the view is added, it builds an editor handler
 * that matches the attribute's value type and puts the handler's view in the container. The
 * validate action sends the handler's selected value to the web service. Each handler's
 * setValueValid override drives the validate button, so the button follows the handler's own
 * validation. After a successful save the page runs the personaAttributeUpdated hook and closes.
 * An unknown value type closes the page at once. viewAdded depends on editContainer having been
 * set by initComponents.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.onboarding.setup.AbstractSetupHandler;
import com.dravizo.view.page.onboarding.setup.PersonaAttributeMultiChoiceHandler;
import com.dravizo.view.page.onboarding.setup.PersonaAttributeSingleChoiceHandler;
import com.dravizo.view.page.onboarding.setup.PersonaAttributeTextInputHandler;

import java.util.ArrayList;
import java.util.List;

class PersonaAttributeEditSubPage extends AbstractSubPage {
	
	private FrameLayout editContainer;
	

	/**
	 * Null until viewAdded picks an editor for a known value type; while it is null the validate
	 * action does nothing.
	 */
	@Nullable
	private AbstractSetupHandler setupHandler = null;
	
	
	@NonNull
	private final PersonaAttribute personaAttribute;
	
	

	public PersonaAttributeEditSubPage(MainView mainView, @NonNull PersonaAttribute _personaAttribute) {
		super(mainView);
		this.personaAttribute = _personaAttribute;
	}
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_persona_attribute_edit;
	}
	
	
	@Override
	protected String getTitleString() {
		return this.personaAttribute.title;
	}


	@Override
	protected void initComponents(View rootView) {
		this.editContainer = (FrameLayout) rootView.findViewById(R.id.subpage_persona_attribute_edit_container);
	}
	
	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		if (this.setupHandler == null) {
			return;
		}
		Object updatedValue = this.setupHandler.getSelectedValue();
		// A null selection means the handler has no usable value, so no wait view is shown and no
		// request is sent.
		if (updatedValue == null) {
			return;
		}
		
		this.setWaitViewVisible(true);
		
		// The web service call takes a list of (attribute id, value) pairs; this page always sends
		// exactly one pair.
		ArrayList<Tuple2NN<Integer, Object>> list = new ArrayList<Tuple2NN<Integer,Object>>();
		list.add(new Tuple2NN<Integer, Object>(this.personaAttribute.id, updatedValue));
		this.controller.getWebserviceAPISubController().setCurrentUserPersonaAttributeData(list, new Callback<Boolean>() {
			@Override
			public void result(@Nullable Boolean _result) {
				// The wait view is hidden for any result, but only TRUE saves and closes, so a
				// false or null result leaves the page open with the user's entry intact.
				PersonaAttributeEditSubPage.this.setWaitViewVisible(false);
				if (Boolean.TRUE.equals(_result)) {
					PersonaAttributeEditSubPage.this.personaAttributeUpdated();
					PersonaAttributeEditSubPage.this.closeSubPage();
				}
			}
		});
	}
	
	
	/**
	 * Empty hook that runs after a successful save and before the page closes; subclasses override
	 * it to react to the change.
	 */
	void personaAttributeUpdated() {	
	}

	
	@Override
	public void viewAdded() {
		if (this.personaAttribute.value_type == 2) {
			// enable after selecting the value, so we disable first...
			this.setValidateButtonEnabled(false);
			
			// The previous value is the first element's string only when user_values is a
			// non-empty ArrayList with a non-null first entry; an empty list, a non-list or a null
			// first entry all give null, meaning nothing is preselected.
			String previousValue = (this.personaAttribute.user_values instanceof ArrayList && ((ArrayList<?>)this.personaAttribute.user_values).size() > 0 && (((ArrayList<?>)this.personaAttribute.user_values).get(0) != null) ? ((ArrayList<?>)this.personaAttribute.user_values).get(0).toString() : null);
			
			this.setupHandler = new PersonaAttributeSingleChoiceHandler(this.mainView, this, null, this.personaAttribute.display_text, this.personaAttribute.choices, previousValue) {
				
				@Override
				protected void setValueValid(boolean valid) {
					PersonaAttributeEditSubPage.this.setValidateButtonEnabled(valid);
				}
			};
		}
		else if (this.personaAttribute.value_type == 1) {
			// enable since already a value
			this.setValidateButtonEnabled(true);
			
			// The text editor is prefilled with the string form of user_values.
			this.setupHandler = new PersonaAttributeTextInputHandler(this.mainView, this, null, this.personaAttribute.display_text, this.personaAttribute.user_values.toString()) {
				
				@Override
				protected void setValueValid(boolean valid) {
					PersonaAttributeEditSubPage.this.setValidateButtonEnabled(valid);
				}
			};
		}
		else if (this.personaAttribute.value_type == 3) {
			// enable after selecting the value, so we disable first...
			this.setValidateButtonEnabled(false);
			
			// If user_values is null or is not a List, the exception is caught and printed, and
			// the editor starts with no previous selection.
			ArrayList<String> previousValues = new ArrayList<String>();
			try {
				previousValues.addAll((List<String>)this.personaAttribute.user_values);
			}
			catch (Throwable _t) {
				_t.printStackTrace();
			}
			this.setupHandler = new PersonaAttributeMultiChoiceHandler(this.mainView, this, null, this.personaAttribute.choices, previousValues) {
				
				@Override
				protected void setValueValid(boolean valid) {
					PersonaAttributeEditSubPage.this.setValidateButtonEnabled(valid);
				}
			};
		}
		
		// Value types other than 1, 2 and 3 leave no handler, so the page closes without ever
		// showing an editor.
		if (this.setupHandler == null) {
			this.closeSubPage();
		}
		else {
			this.editContainer.addView(this.setupHandler.inflatedView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// The wait view is hidden only after the editor view is in the container.
			this.setWaitViewVisible(false);
		}
	}
	
	
	@Override
    @NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.EDIT_PERSONA_ATTRIBUTE;
	}
}
