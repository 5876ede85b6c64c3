/*
 * Supplies the spinner's integer values from an int array resource: the base constructor calls
 * createValuesArray, whose result is indexed by spinner position.
 */
package com.dravizo.androidutils.view.uidatainfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

public class UIMultiIntegerChoiceFromSpinnerInfo extends UIMultiChoiceFromSpinnerInfo<Integer> {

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
	public UIMultiIntegerChoiceFromSpinnerInfo(Context _context, View _androidInflatedView, int _spinnerId, int _stringsArrayResourceId, int _valuesArrayResourceId, final IAnalyticsAppAction _recordAnalyticsAction) {
		// The base constructor invokes createValuesArray before returning, so it runs before any
		// subclass field initialisers.
		super(_context, _androidInflatedView, _spinnerId, _stringsArrayResourceId, _valuesArrayResourceId, _recordAnalyticsAction);
	}



	@Override
	protected Integer[] createValuesArray(Resources _resources, int _arrayResourceId) {
		// getSelectedValue indexes this array by spinner position, so it needs at least as many
		// entries as the strings array.
		int[] intValues = _resources.getIntArray(_arrayResourceId);
		// Boxing is needed because the generic base stores T[], which cannot hold a primitive
		// int[].
		Integer[] values = new Integer[intValues.length];
		for (int i = 0; i < intValues.length; ++i) {
			values[i] = intValues[i];
		}
		return values;
	}

}
