/*
 * Orders POIs by name with String.compareTo, which is case-sensitive, so uppercase letters sort
 * before lowercase.
 */
package com.dravizo.view.page.map;

import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;

import java.util.Comparator;

class PoiNameComparator implements Comparator<CampusPOISubPOI> {
	final FloorPlanSearchInfo searchInfo;

	PoiNameComparator(FloorPlanSearchInfo searchInfo) {
		this.searchInfo = searchInfo;
	}


	@Override
	public int compare(CampusPOISubPOI lhs, CampusPOISubPOI rhs) {
		return lhs.name.compareTo(rhs.name);
	}
}
