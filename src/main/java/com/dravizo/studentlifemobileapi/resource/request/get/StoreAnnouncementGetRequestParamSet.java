/*
 * Declares the parameters of a GET request for StoreAnnouncement resources: an announcement id or
 * start/end range in the path, and an integer school_id in the query string. The only constructor
 * takes the school id, stores it in school_id and sets the inherited nsRequest flag from whether
 * it was given. Both overrides then append the parameter objects to caller-supplied lists for
 * AbstractGetRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class StoreAnnouncementGetRequestParamSet extends AbstractGetRequestParamSet<StoreAnnouncement> {
	
	//request path param
	public final HTTPRequestPathIntegerParam announcement_id = new HTTPRequestPathIntegerParam();
	/**
	 * Created with no key, like announcement_id.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

	//request query string param
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	
	/**
	 * 
	 * @param schoolId can be null
	 */
	public StoreAnnouncementGetRequestParamSet(Integer schoolId) {
		// Stores schoolId in the school_id parameter even when it is null.
		this.school_id.setValue(schoolId);
		// nsRequest becomes true exactly when a school id is supplied. For example, 12 gives true
		// and null gives false. Setting school_id later through its field does not update this
		// flag.
		this.nsRequest = schoolId != null;
	}
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// Appends announcement_id then start_end in place.
		list.add(this.announcement_id);
		list.add(this.start_end);
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// school_id is the only query-string parameter and is appended whether or not it holds a
		// value.
		list.add(this.school_id);
	}
	
}
