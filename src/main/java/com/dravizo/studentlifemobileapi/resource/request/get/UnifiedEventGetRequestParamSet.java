/*
 * Declares the parameters of a GET request for UnifiedEvent resources: an event id or start/end
 * range in the path, and one integer query-string parameter keyed "verified_attended_only". The
 * overrides append these parameter objects to caller-supplied lists, which passes them to the
 * inherited AbstractGetRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UnifiedEvent;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class UnifiedEventGetRequestParamSet extends AbstractGetRequestParamSet<UnifiedEvent> {

	public final HTTPRequestPathIntegerParam event_id = new HTTPRequestPathIntegerParam();
	/**
	 * Like event_id, built with no key.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

    /**
     * Stored as an integer parameter rather than a boolean, so a flag is expressed as an Integer
     * value.
     */
    public final HTTPRequestQueryStringIntegerParam verified_attended_only = new HTTPRequestQueryStringIntegerParam("verified_attended_only");
    
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// Appends event_id before start_end, two entries, in place.
		list.add(this.event_id);
		list.add(this.start_end);
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// The only query-string parameter, appended as a single entry.
		list.add(this.verified_attended_only);
	}
}
