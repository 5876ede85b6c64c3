/*
 * Collects one free-text answer in an edit field and reports every change upward through
 * selectedValueChanged. A text watcher calls updateUIState after each edit, and that method both
 * toggles the buttons and sends the current text, so the reported value always matches the field.
 * Inside a view pager, an empty field offers the not-sure button and a non-empty one offers next;
 * both move to the next page after hiding the soft keyboard. Outside a pager both buttons stay
 * hidden and an empty string is reported once at setup.
 */
package com.dravizo.view.page.onboarding.setup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class PersonaAttributeTextInputHandler extends AbstractSetupHandler<String> {

	private EditText inputEditText;
	private View notSureButton;
	private TextView nextButton;

	public PersonaAttributeTextInputHandler(@NonNull MainView controller, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper, @NonNull String hint) {
		this(controller, parentPage, viewPagerWrapper, hint, null);
	}

	/**
	 * Setting currentText fires the text watcher, which runs updateUIState and reports that text
	 * right away; with a null currentText nothing is reported until the user types, unless there
	 * is no pager.
	 */
	public PersonaAttributeTextInputHandler(@NonNull MainView controller, @NonNull AbstractSubPage parentPage, @Nullable OLLViewPagerWrapper viewPagerWrapper, @NonNull String hint, @Nullable String currentText) {
		super(controller, parentPage, viewPagerWrapper);

		if (currentText != null) {
			this.inputEditText.setText(currentText);
		}

		this.inputEditText.setHint(hint);

	}

	/**
	 * Called on every text change, so an empty field and a non-empty one each choose their button
	 * state. For example, typing "a" hides not-sure and shows next, and deleting it again reverses
	 * that.
	 */
	private void updateUIState() {

		String text = this.inputEditText.getText().toString();

		// Without a pager both buttons stay hidden whatever the text is, but the text is still
		// reported below.
		if (this.viewPagerWrapper == null) {
			this.nextButton.setVisibility(View.GONE);
			this.notSureButton.setVisibility(View.GONE);
		}

		else if (Utils.isStringNullOrEmpty(text)) {
			this.notSureButton.setVisibility(View.VISIBLE);
			this.nextButton.setVisibility(View.GONE);
		} else {
			this.notSureButton.setVisibility(View.GONE);
			this.nextButton.setVisibility(View.VISIBLE);
		}

		//notify of selected value change
		selectedValueChanged(text);
	}

	@Override
	void animateToNext() {

		//first hide keyboard
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.inputEditText);

		super.animateToNext();
	}

	@Override
	void animateToPrevious() {

		//first hide keyboard
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.inputEditText);

		super.animateToPrevious();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.subpage_onboarding_setup_textinput;
	}

	@Override
	protected void initializeView(View mainView) {
		this.inputEditText = (EditText) mainView.findViewById(R.id.subpage_onboarding_setup_textinput_edittext);
		// The done action and plain text class keep the field single-purpose text input and give
		// the keyboard a done key.
		this.inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.inputEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);

		this.inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				updateUIState();
			}
		});

		this.notSureButton = mainView.findViewById(R.id.subpage_onboarding_setup_textinput_not_sure_button);
		this.notSureButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_LATER) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback uiCallback) {
				animateToNext();
			}
		});

		this.nextButton = (TextView) mainView.findViewById(R.id.subpage_onboarding_setup_textinput_next_button);
		this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SETUP_NEXT) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback uiCallback) {
				animateToNext();
			}
		});

		//if not in view pager mode, do not show the continue buttons
		if (this.viewPagerWrapper == null) {
			this.nextButton.setVisibility(View.GONE);
			this.notSureButton.setVisibility(View.GONE);

			//notify of selected value change (empty string)
			selectedValueChanged("");
		}
	}

	@Override
	public void onAnimatedTo() {
		super.onAnimatedTo();

		//show keyboard for the text input
		AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.inputEditText);
	}

	@Override
	public void setLastState() {
		this.nextButton.setText(this.controller.getMainActivity().getString(R.string.lets_get_started));
	}

}
