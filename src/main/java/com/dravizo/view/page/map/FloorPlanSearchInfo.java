/*
 * Drives the floor-plan search bar. performSearch filters the page's POI list by name, matching
 * case-insensitively as a substring, and "*" lists every POI. searchResultListChanged then swaps
 * the results list with the show-list button, sorts the results by name, and wires an adapter and
 * a click listener to that one sorted list. The page, button and inflated view are kept so the
 * adapter, comparator and click listener can reach them.
 */
package com.dravizo.view.page.map;

import android.app.Activity;
import android.view.View;

import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FloorPlanSearchInfo extends UISearchInfo<CampusPOISubPOI> {

	final FloorPlanSubPage page;
	final View showListButton;
	final View inflatedView;

	FloorPlanSearchInfo(
			FloorPlanSubPage page,
			Activity activity,
			View root,
			int bounceAnimationYOffsetDip,
			int searchEditTextID,
			int progressBarID,
			int clearSearchButtonID,
			View showListButton,
			View inflatedView
	) {
		super(
			 activity,
			 root,
			 bounceAnimationYOffsetDip,
			 searchEditTextID,
			 progressBarID,
			 clearSearchButtonID
		);
		this.page = page;
		this.showListButton = showListButton;
		this.inflatedView = inflatedView;
	}


	/**
	 * An empty query or "*" clears the selection, so every marker becomes visible again. Results
	 * are handed to the callback synchronously, before this method returns.
	 */
	@Override
	protected void performSearch(String input, Callback<List<CampusPOISubPOI>> callback) {
		if ("".equals(input) || "*".equals(input)) {
			this.page.setCurrentlySelectedPOI(null);
		}

		//do the search
		List<CampusPOISubPOI> results = new ArrayList<CampusPOISubPOI>();

		for (CampusPOISubPOI poi : this.page.poisList) {
			// With "*" every POI passes whatever its name; otherwise both sides go through
			// Utils.toLowerCase before the substring test.
			if ("*".equals(input) || Utils.toLowerCase(poi.name).contains(Utils.toLowerCase(input))) {
				results.add(poi);
			}
		}

		callback.result(results);
	}

	/**
	 * The list is shown only while the search text is non-empty; otherwise the show-list button
	 * takes its place.
	 */
	@Override
	protected void searchResultListChanged(List<CampusPOISubPOI> newSearchResults) {

		//manage UI
		if (this.searchEditText.getText().toString().length() > 0) { //if search bar not empty
			this.page.searchResultsListView.setVisibility(View.VISIBLE);
			this.showListButton.setVisibility(View.GONE);
		}
		else {
			this.page.searchResultsListView.setVisibility(View.GONE);
			this.showListButton.setVisibility(View.VISIBLE);
		}

		// A null result becomes an empty list, so sorting and the adapter still work.
		final List<CampusPOISubPOI> list = newSearchResults == null ? new ArrayList<CampusPOISubPOI>() : newSearchResults;

		//sort
		Collections.sort(list, new PoiNameComparator(this));

		//create adapter
		PoiNameAdapter adapter = new PoiNameAdapter(this, this.page.controller.getMainActivity(), android.R.layout.simple_list_item_1, list);
		this.page.searchResultsListView.setAdapter(adapter);
		// The adapter and this listener get the same sorted list, so a clicked position maps to
		// the row that was shown.
		this.page.searchResultsListView.setOnItemClickListener(new PoiItemClickListener(this, OLLAAppAction.ROW_SELECTION, list));
	}
}
