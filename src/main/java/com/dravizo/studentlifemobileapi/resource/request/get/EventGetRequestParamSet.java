/*
 * Holds the parameters for a GET request on events. An event id and a start–end range go in the
 * path. Seven query fields hold store and school ids, search text and five filter flags. Two
 * constructors exist, and the no-argument one delegates with false, so both paths end by setting
 * the inherited nsRequest field.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class EventGetRequestParamSet extends AbstractGetRequestParamSet<Event> {
	

	public final HTTPRequestPathIntegerParam event_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

	//query strings
	public final HTTPRequestQueryStringIntegerParam store_id = new HTTPRequestQueryStringIntegerParam("store_id");
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");
	public final HTTPRequestQueryStringIntegerParam attending_only = new HTTPRequestQueryStringIntegerParam("attending_only");
	public final HTTPRequestQueryStringIntegerParam verified_attended_only = new HTTPRequestQueryStringIntegerParam("verified_attended_only");
	public final HTTPRequestQueryStringIntegerParam no_feedback_only = new HTTPRequestQueryStringIntegerParam("no_feedback_only");
	public final HTTPRequestQueryStringIntegerParam featured_only = new HTTPRequestQueryStringIntegerParam("featured_only");

	/**
	 * Delegates to the flag constructor with false, so new EventGetRequestParamSet() has nsRequest
	 * set to false.
	 */
	public EventGetRequestParamSet() {
		this(false);
	}
	
	/**
	 * Only stores the flag; the public fields are filled in by callers afterwards.
	 */
	public EventGetRequestParamSet(boolean ns_request) {
		this.nsRequest = ns_request;
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		// event_id comes before start_end, and the base path method is not called.
		params.add(this.event_id);
		params.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
		// All seven query fields are added in declaration order. The base implementation is
		// skipped, so only these fields reach the list.
		params.add(this.store_id);
		params.add(this.school_id);
		params.add(this.search_str);
		params.add(this.attending_only);
		params.add(this.verified_attended_only);
		params.add(this.no_feedback_only);
		params.add(this.featured_only);
	}

}
