/*
 * Lets the user edit a job search filter. initComponents loads the initial filter into a search
 * box and seven checkboxes. Validation, from the validate button or the keyboard search key,
 * builds a new filter from those controls. Only when the new filter differs from the initial one
 * is the abstract filterChangeApplied called for the subclass; the page then closes either way.
 * Search text with fewer than three characters, once spaces and tabs are removed, is dropped with
 * a short toast.
 */
package com.dravizo.view.page.joblisting;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLCheckBox;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

public abstract class JobListingFilterSubPage extends AbstractSubPage {

	/**
	 * Filter the page opened with. It fills the controls and serves as the baseline for detecting
	 * a change.
	 */
	private final JobListingFilter initialJobListingFilter;
	private EditText textSearchEditText;
	private OLLCheckBox fullTimeCheckbox;
	private OLLCheckBox partTimeCheckbox;
	private OLLCheckBox summerCheckbox;
	private OLLCheckBox internshipCheckbox;
	private OLLCheckBox creditedCheckbox;
	private OLLCheckBox volunteerCheckbox;
	private OLLCheckBox onCampusCheckbox;

	public JobListingFilterSubPage(MainView mainView, JobListingFilter initialJobListingFilter) {
		super(mainView);

		this.initialJobListingFilter = initialJobListingFilter;
	}


	@Override
	public int getLayoutID() {
		return R.layout.subpage_joblisting_filters;
	}


	@Override
	protected int getTitleStringResId() {
		return R.string.search_jobs;
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback actionListener) {

		JobListingFilter newFilter = createNewJobListingFilter();

		if (!this.initialJobListingFilter.equals(newFilter)) {
			// we only apply changes if there is one
			filterChangeApplied(newFilter);
		}

		// The page closes whether or not the filter changed, and only then is the action listener
		// told the action finished.
		this.closeSubPage();

		actionListener.onUIActionCompleted();
	}

	private JobListingFilter createNewJobListingFilter() {
		JobListingFilter filter = new JobListingFilter();
		String searchStr = this.textSearchEditText.getText().toString();

		// searches with fewer than 3 characters besides spaces and tabs are ignored
		if (searchStr.length() > 0) {
			// For example, " a b " becomes "ab", which has length 2 and is dropped. "ab c" becomes
			// "abc", which has length 3 and is kept with its space. Only spaces and tabs are
			// removed; other whitespace still counts.
			String searchStrWithoutSpaceAndTab = searchStr.replaceAll(" ", "").replaceAll("\\t", "");
			if (searchStrWithoutSpaceAndTab.length() < 3) {
				AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.search_ignored_too_short);
				// Clearing the text makes a too-short search compare like an empty one, so on its
				// own it does not count as a change.
				searchStr = "";
			}
		}


		filter.searchStr = searchStr;
		filter.fullTime = this.fullTimeCheckbox.isChecked();
		filter.partTime = this.partTimeCheckbox.isChecked();
		filter.summer = this.summerCheckbox.isChecked();
		filter.internship = this.internshipCheckbox.isChecked();
		filter.credited = this.creditedCheckbox.isChecked();
		filter.volunteer = this.volunteerCheckbox.isChecked();
		filter.onCampus = this.onCampusCheckbox.isChecked();

		return filter;
	}

	@Override
	public void initComponents(View view) {

		this.textSearchEditText = ((EditText) view.findViewById(R.id.component_search_bar_search_edittext));
		// Prefills the box, so reopening the page shows the current search.
		this.textSearchEditText.setText(this.initialJobListingFilter.searchStr);
		// only used for the search bar behaviour, the search itself is done on validation
		new UISearchInfo<String>(this.controller.getMainActivity(), view, R.id.component_search_bar_search_edittext, -1, R.id.component_search_bar_clear_search_button) {
			// Both callbacks are empty, so typing never starts a search by itself.
			@Override
			protected void searchResultListChanged(List<String> newResultList) {
			}

			@Override
			protected void performSearch(String search, Callback<List<String>> callback) {
			}
		};
		// Puts a search key on the soft keyboard. Pressing it runs the same validation as the
		// validate button, tagged IME_SEARCH_BUTTON. Any other editor action returns false and
		// keeps its default handling.
		this.textSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		this.textSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//we perform the search
					actionValidateButton(new OLLAUIActionListenerCallback(v, OLLAAppAction.IME_SEARCH_BUTTON));
					return true;
				}
				return false;
			}
		});

		//booleans
		this.fullTimeCheckbox = ((OLLCheckBox) view.findViewById(R.id.subpage_joblisting_filters_checkbox_full_time));
		// Each checkbox starts from the initial filter, so validating without edits yields an
		// equal filter and no change is applied.
		this.fullTimeCheckbox.setChecked(this.initialJobListingFilter.fullTime);
		this.partTimeCheckbox = ((OLLCheckBox) view.findViewById(R.id.subpage_joblisting_filters_checkbox_part_time));
		this.partTimeCheckbox.setChecked(this.initialJobListingFilter.partTime);
		this.summerCheckbox = ((OLLCheckBox) view.findViewById(R.id.subpage_joblisting_filters_checkbox_summer));
		this.summerCheckbox.setChecked(this.initialJobListingFilter.summer);
		this.internshipCheckbox = ((OLLCheckBox) view.findViewById(R.id.subpage_joblisting_filters_checkbox_internship));
		this.internshipCheckbox.setChecked(this.initialJobListingFilter.internship);
		this.creditedCheckbox = ((OLLCheckBox) view.findViewById(R.id.subpage_joblisting_filters_checkbox_credited));
		this.creditedCheckbox.setChecked(this.initialJobListingFilter.credited);
		this.volunteerCheckbox = ((OLLCheckBox) view.findViewById(R.id.subpage_joblisting_filters_checkbox_volunteer));
		this.volunteerCheckbox.setChecked(this.initialJobListingFilter.volunteer);
		this.onCampusCheckbox = ((OLLCheckBox) view.findViewById(R.id.subpage_joblisting_filters_checkbox_on_campus));
		this.onCampusCheckbox.setChecked(this.initialJobListingFilter.onCampus);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		// Runs after the page is added, then shows the keyboard with the cursor after any
		// prefilled text.
		AndroidUtils.showSoftKeyboardWithCursorAtTheEnd(this.controller.getMainActivity(), this.textSearchEditText);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.JOB_SEARCH;
	}

	/**
	 * Called at most once per validation, and only when the new filter differs from the initial
	 * one.
	 */
	protected abstract void filterChangeApplied(JobListingFilter newfilter);

}
