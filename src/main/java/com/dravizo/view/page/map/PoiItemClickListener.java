/*
 * Handles a tap on a search result row. It resolves the position in the sorted list it shares with
 * PoiNameAdapter and writes that POI's name into the search bar. Then it hides the list and
 * selects the POI so only its pin shows. Finally it reports the POI id through the analytics
 * callback.
 */
package com.dravizo.view.page.map;

import android.view.View;
import android.widget.AdapterView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

import java.util.List;

class PoiItemClickListener extends OLLAOnItemClickListener {
	final FloorPlanSearchInfo searchInfo;
	final List list;

	PoiItemClickListener(FloorPlanSearchInfo searchInfo, IAnalyticsAppAction action, List list) {
		super(action);
		this.searchInfo = searchInfo;
		this.list = list;
	}

	@Override
	protected void onItemClickImpl(AdapterView<?> adapterView, View view, int position, long id, OLLAUIActionListenerCallback callback) {
		//clear search bar if listing all, otherwise, close list
		if ("*".equals(this.searchInfo.searchEditText.getText().toString())) {
			this.searchInfo.searchEditText.setText("");
		}
		else {
			this.searchInfo.page.searchResultsListView.setVisibility(View.GONE);
			AndroidUtils.hideSoftKeyboard(this.searchInfo.page.controller.getMainActivity(), this.searchInfo.inflatedView);
		}

		//put selected content in search bar
		CampusPOISubPOI poi = (CampusPOISubPOI) this.list.get(position);
		AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.searchInfo.searchEditText, poi.name);

		//mark list as invisible
		this.searchInfo.page.searchResultsListView.setVisibility(View.INVISIBLE);
		//show only the currently selected POI on the map
		this.searchInfo.page.setCurrentlySelectedPOI(poi);

		callback.onUIActionCompleted(poi.id);
	}
}
