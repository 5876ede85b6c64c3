/*
 * Holds the parameters for a GET request on campus tours. A tour id and a start–end range go in
 * the path, and a school id goes in the query string.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class CampusTourGetRequestParamSet extends AbstractGetRequestParamSet<CampusTour> {

	public final HTTPRequestPathIntegerParam campus_tour_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	
	// query strings
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	
	/**
	 * Only stores the flag on the inherited nsRequest field; parameter values are set afterwards
	 * through the public fields.
	 */
	public CampusTourGetRequestParamSet(boolean ns_request) {
		this.nsRequest = ns_request;
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		// campus_tour_id is listed before start_end, and the base implementation is not called.
		params.add(this.campus_tour_id);
		params.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
		params.add(this.school_id);
	}

}
