/*
 * Holds the parameters a GET request for campus points of interest can carry: two path parameters
 * and seven named query-string parameters. Each parameter sits in a public final field that
 * callers set before the set is used. The two fill methods hand those same field objects to the
 * lists they are given, in a fixed order. The constructor only stores the flag it receives.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class CampusPOIGetRequestParamSet extends AbstractGetRequestParamSet<CampusPOI> {

	/**
	 * Path parameters take no name argument, unlike the query-string fields below. building_id is
	 * added to the path list before start_end.
	 */
	public final HTTPRequestPathIntegerParam building_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	
	// query strings
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	public final HTTPRequestQueryStringStringParam name = new HTTPRequestQueryStringStringParam("name");
	public final HTTPRequestQueryStringDoubleParam latitude = new HTTPRequestQueryStringDoubleParam("latitude");
	public final HTTPRequestQueryStringDoubleParam longitude = new HTTPRequestQueryStringDoubleParam("longitude");
	public final HTTPRequestQueryStringIntegerParam campus_tour_id = new HTTPRequestQueryStringIntegerParam("campus_tour_id");
	public final HTTPRequestQueryStringStringParam location_type = new HTTPRequestQueryStringStringParam("location_type");
	public final HTTPRequestQueryStringIntegerParam school_campus_id = new HTTPRequestQueryStringIntegerParam("school_campus_id");
	
	/**
	 * The flag goes to the inherited nsRequest field and nothing else is set, so every parameter
	 * starts as its own constructor leaves it.
	 */
	public CampusPOIGetRequestParamSet(boolean ns_request) {
		this.nsRequest = ns_request;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		// The base implementation is not called, so the path list gets only these two fields, in
		// this order.
		params.add(this.building_id);
		params.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
		// All seven query fields are added in declaration order, with latitude and longitude kept
		// together. The base method is skipped here, unlike in the service-provider set.
		params.add(this.school_id);
		params.add(this.name);
		
		params.add(this.latitude);
		params.add(this.longitude);
		
		params.add(this.campus_tour_id);
		params.add(this.location_type);
		params.add(this.school_campus_id);
	}

}
