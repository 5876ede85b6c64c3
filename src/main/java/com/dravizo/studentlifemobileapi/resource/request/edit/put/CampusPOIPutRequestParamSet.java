/*
 * Builds a PUT request for a campus point of interest identified by an integer id, which the
 * parent class places in the path. The body carries checkin and campus_tour_id as integers and
 * latitude and longitude as doubles.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

public class CampusPOIPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<CampusPOI> {

	public final HTTPRequestEditIntegerParam checkin = new HTTPRequestEditIntegerParam("checkin");
	public final HTTPRequestEditIntegerParam campus_tour_id = new HTTPRequestEditIntegerParam("campus_tour_id");
	public final HTTPRequestEditDoubleParam latitude = new HTTPRequestEditDoubleParam("latitude");
	public final HTTPRequestEditDoubleParam longitude = new HTTPRequestEditDoubleParam("longitude");

	/**
	 * The id goes straight to the parent, which stores it in its public id path param.
	 */
	public CampusPOIPutRequestParamSet(int id) {
		super(id);
	}

	/**
	 * Replaces the parent's empty edit list; the path params still come only from
	 * AbstractPutByIntIdRequestParamSet.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.checkin);
		paramsList.add(this.campus_tour_id);
		paramsList.add(this.latitude);
		paramsList.add(this.longitude);
	}
	
}
