/*
 * Declares the parameters of a GET request for UserCurriculum resources: only a start/end range in
 * the path, with no single-id path parameter, and one integer query-string parameter keyed
 * "calendar_id". The overrides append these parameter objects to caller-supplied lists for the
 * inherited AbstractGetRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserCurriculum;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class UserCurriculumGetRequestParamSet extends AbstractGetRequestParamSet<UserCurriculum> {
	
	//request path param
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	
    //request query string param
	public final HTTPRequestQueryStringIntegerParam calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
    
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {

		// start_end is the only path parameter, so the list grows by one entry.
		list.add(this.start_end);
		
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {

		// Appends calendar_id, the single query-string parameter.
		list.add(this.calendar_id);
		
	}

}
