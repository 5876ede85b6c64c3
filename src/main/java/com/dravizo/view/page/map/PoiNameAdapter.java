/*
 * An array adapter whose row count and labels come from the shared POI list rather than its own
 * storage, so each row shows the name at that position in the sorted order.
 */
package com.dravizo.view.page.map;

import android.content.Context;

import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;

import java.util.List;

class PoiNameAdapter extends OLLArrayAdapter<String> {
	final FloorPlanSearchInfo searchInfo;
	final List list;

	PoiNameAdapter(FloorPlanSearchInfo searchInfo, Context context, int resource, List list) {
		super(context, resource);
		this.searchInfo = searchInfo;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return ((CampusPOISubPOI) list.get(position)).name;
	}
}
