package com.dravizo.androidutils.view.uidatainfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * 
 * UI Element: Handles a multi option spinner control. This base class requires the inheriting class to specify the type of value it stands for (Integer, int, String or custom class, etc...)
 * 
 * @param <T>
 */
public abstract class UIMultiChoiceFromSpinnerInfo<T> {

	/**
	 * strings and values are parallel arrays: spinner position i maps to values[i]. Their lengths
	 * must match or getSelectedValue can throw.
	 */
	private final Spinner spinner;
	// strings to display for each option of the spinner
	private final String[] strings;
	// values corresponding to the selected string
	private final T[] values;
	// to keep track of the selected index
	private int lastSelectedIndex = 0;

	/**
	 * Only selectIndexForValue sets this to true and selectIndex resets it. While it is true,
	 * events do not update lastSelectedIndex.
	 */
	private boolean ignoreItemSelectionEvents = false;



	/**
	 * Constructor
	 * 
	 * @param _context
	 * @param _androidInflatedView
	 * @param _spinnerId
	 * @param _stringsArrayResourceId
	 * @param _valuesArrayResourceId
	 * @param _recordAnalyticsAction
	 */
	UIMultiChoiceFromSpinnerInfo(Context _context, View _androidInflatedView, int _spinnerId, int _stringsArrayResourceId, int _valuesArrayResourceId, final IAnalyticsAppAction _recordAnalyticsAction) {
		//retrieve spinner instance from android view
		this.spinner = (Spinner) _androidInflatedView.findViewById(_spinnerId);
		//handle item selection
		this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// don't trigger selectedValueChanged when method selectIndexForValue is doing the job
				if (UIMultiChoiceFromSpinnerInfo.this.ignoreItemSelectionEvents) {
					return;
				}

				// ignore event when the same option selected
				if (position == UIMultiChoiceFromSpinnerInfo.this.lastSelectedIndex) {
					return;
				}

				UIMultiChoiceFromSpinnerInfo.this.lastSelectedIndex = position;
				selectedValueChanged();
				// Analytics records the position index, not the value, after the subclass
				// callback.
				AnalyticsHandler.recordNewAppEvent(UIMultiChoiceFromSpinnerInfo.this.spinner, _recordAnalyticsAction, position);
			}



			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// ignore
			}
		});

		// extract values in array
		this.strings = _context.getResources().getStringArray(_stringsArrayResourceId);
		// createValuesArray is called from this constructor, before subclass fields are
		// initialised, so implementations must not depend on subclass instance state.
		this.values = createValuesArray(_context.getResources(), _valuesArrayResourceId);

		//display list of options
		this.spinner.setAdapter(AndroidUtils.createSimpleSpinnerArrayAdapter(_context, this.strings));
	}



	/**
	 * The given arrays are used as they are, and createValuesArray is not called on this path.
	 */
	public UIMultiChoiceFromSpinnerInfo(Context _context, View _androidInflatedView, int _spinnerId, String[] _strings, T[] _values, final IAnalyticsAppAction _recordAnalyticsAction) {

		this.spinner = (Spinner) _androidInflatedView.findViewById(_spinnerId);
		this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// don't trigger selectedValueChanged when method selectIndexForValue is doing the job
				if (UIMultiChoiceFromSpinnerInfo.this.ignoreItemSelectionEvents) {
					return;
				}

				// same option selected
				if (position == UIMultiChoiceFromSpinnerInfo.this.lastSelectedIndex) {
					return;
				}

				UIMultiChoiceFromSpinnerInfo.this.lastSelectedIndex = position;
				selectedValueChanged();
				AnalyticsHandler.recordNewAppEvent(UIMultiChoiceFromSpinnerInfo.this.spinner, _recordAnalyticsAction, position);
			}



			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// ignore
			}
		});

		// retrieve values
		this.strings = _strings;
		this.values = _values;

		this.spinner.setAdapter(AndroidUtils.createSimpleSpinnerArrayAdapter(_context, this.strings));
	}



	/**
	 * To be implemented by inheriting class
	 * 
	 * @param _resources
	 * @param _arrayResourceId
	 * @return
	 */
	protected abstract T[] createValuesArray(Resources _resources, int _arrayResourceId);



	/**
	 * 
	 * @return the value corresponding to the selected spinner index
	 */
	public T getSelectedValue() {
		// This needs a selection; with no items the position is -1 and the array access throws.
		return this.values[this.spinner.getSelectedItemPosition()];
	}



	/**
	 * 
	 * @return the spinner object managed by this class
	 */
	public Spinner getSpinner() {
		return this.spinner;
	}



	/**
	 * Sets the given index as selected if it is valid, and stops ignoring item selection events
	 * 
	 * @param _index
	 */
	public void selectIndex(int _index) {
		// -1 means the value was not found, and indexes at or past the item count are ignored. In
		// both cases the ignore flag is still reset.
		if (_index != -1) {
			if (_index < this.spinner.getCount()) {
				this.spinner.setSelection(_index);
				// The ignore flag is cleared right away, but setSelection may deliver its event
				// later. Updating lastSelectedIndex makes that event match the same-index check,
				// so it stays silent.
				this.lastSelectedIndex = _index;
			}
		}
		this.ignoreItemSelectionEvents = false;
	}



	/**
	 * Selects the value if the value is present in the values array, failing silently otherwise.
	 * No analytics will be recorded.
	 * No {@link UIMultiChoiceFromSpinnerInfo#selectedValueChanged()} callback will be called
	 * 
	 * @param _value
	 */
	public void selectIndexForValue(T _value) {
		this.ignoreItemSelectionEvents = true;

		int index = -1;
		for (int i = 0; i < this.values.length; ++i) {
			// _value must be non-null. With duplicate values the first match wins.
			if (_value.equals(this.values[i])) {
				index = i;
				break;
			}
		}

		selectIndex(index);
	}



	/**
	 * Callback when selected value changed. To be overridden (empty implementation by default)
	 */
	protected void selectedValueChanged() {
		// to be override
	}



	/**
	 * Enabling/disabling the spinner view
	 * 
	 * @param _enable
	 */
	public void setEnabled(boolean _enable) {
		this.spinner.setEnabled(_enable);
	}

}
