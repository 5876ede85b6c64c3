package com.dravizo.studentlifemobileapi.resource.subresource;

/**
 * A point of interest shown on the campus map: a campus POI or one of its sub POIs
 */
public interface ICampusPOI {
	
	int getId();
	
	String getName();
	
	String getShortName();
	
	double getLatitude();
	
	double getLongitude();
	
	/**
	 * @return the tour data of a campus tour POI, null for any other POI
	 */
	CampusTourData getTourData();
}
