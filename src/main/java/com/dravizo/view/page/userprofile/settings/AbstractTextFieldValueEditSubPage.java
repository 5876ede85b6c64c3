package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Sub page that lets the user edit one text value and save it.
 * Subclasses give the title and save the text with setTextAction; the page closes once it is saved.
 *
 */
public abstract class AbstractTextFieldValueEditSubPage extends AbstractSubPage {

	private final String initialText;

	@Nullable
	private final Integer hintStringResId;

	private final int maxLength;

	/**
	 * a multi-line value (a bio) may be emptied, a single line one (a name) may not
	 */
	private final boolean multiLine;

	private EditText valueEditText;

	/**
	 * true once the text is being saved
	 */
	private boolean saving = false;

	/**
	 * @param mainView
	 * @param initialText the current value
	 * @param hintStringResId the hint shown while the field is empty, null for none
	 * @param maxLength the maximum number of characters of the value
	 * @param multiLine whether the value holds several lines
	 */
	public AbstractTextFieldValueEditSubPage(MainView mainView, String initialText, @Nullable Integer hintStringResId, int maxLength, boolean multiLine) {
		super(mainView);
		this.initialText = initialText;
		this.hintStringResId = hintStringResId;
		this.maxLength = maxLength;
		this.multiLine = multiLine;
	}

	/**
	 * Saves the edited text, then calls the callback (with null) once it is done
	 * @param text the edited text, trimmed
	 * @param _callback
	 */
	protected abstract void setTextAction(String text, Callback<Void> _callback);

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_text_field_value_edit;
	}

	@Override
	protected void initComponents(View rootView) {
		this.valueEditText = (EditText) rootView.findViewById(R.id.subpage_text_field_value_edit_edittext);
		this.valueEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxLength) });

		if (this.multiLine) {
			this.valueEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
		else {
			this.valueEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			this.valueEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			//the done key saves the value
			this.valueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId != EditorInfo.IME_ACTION_DONE) {
						return false;
					}
					AbstractTextFieldValueEditSubPage.this.saveText();
					return true;
				}
			});
		}

		if (this.hintStringResId != null) {
			this.valueEditText.setHint(this.hintStringResId);
		}
		if (this.initialText != null) {
			this.valueEditText.setText(this.initialText);
		}

		this.valueEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				AbstractTextFieldValueEditSubPage.this.refreshUI();
			}
		});

		this.refreshUI();
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		AndroidUtils.showSoftKeyboardWithCursorAtTheEnd(this.controller.getMainActivity(), this.valueEditText);
	}

	@Override
	protected void refreshUIRun() {
		this.setValidateButtonEnabled(!this.saving && this.isTextValid());
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
		this.saveText();
		callback.onUIActionCompleted();
	}

	/**
	 * @return the edited text, trimmed
	 */
	private String getText() {
		return this.valueEditText.getText().toString().trim();
	}

	private boolean isTextValid() {
		return this.multiLine || !this.getText().isEmpty();
	}

	/**
	 * Saves the text if it is valid, then closes the page
	 */
	private void saveText() {
		if (this.saving || !this.isTextValid()) {
			return;
		}
		this.saving = true;
		this.setValidateButtonEnabled(false);
		this.setWaitViewVisible(true);
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.valueEditText);

		this.setTextAction(this.getText(), new Callback<Void>() {
			@Override
			public void result(@Nullable Void _result) {
				AbstractTextFieldValueEditSubPage.this.setWaitViewVisible(false);
				AbstractTextFieldValueEditSubPage.this.closeSubPage();
			}
		});
	}
}
