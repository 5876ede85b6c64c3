/*
 * Holds two query-string parameters for a GET request on campus service providers and adds no path
 * parameters.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class CampusServiceProviderGetRequestParamSet extends AbstractGetRequestParamSet<CampusServiceProvider> {

	public final HTTPRequestQueryStringIntegerParam campus_service_id = new HTTPRequestQueryStringIntegerParam("campus_service_id");
	public final HTTPRequestQueryStringIntegerParam need_feedback_only = new HTTPRequestQueryStringIntegerParam("need_feedback_only");
	
	public CampusServiceProviderGetRequestParamSet() {
	}

	/**
	 * Left empty, so the base implementation is not run and no path parameters are added.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
		// The base method runs first, so anything it adds comes before campus_service_id and
		// need_feedback_only. This is the only set in these files that keeps the base entries.
		super.fillListWithRequestQueryStringParams(params);
		params.add(this.campus_service_id);
		params.add(this.need_feedback_only);
	}
	
}
