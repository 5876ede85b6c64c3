/*
 * Holds the parameters for a GET request on deals. A deal id and a start–end range go in the path,
 * and a store id goes in the query string.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class DealGetRequestParamSet extends AbstractGetRequestParamSet<Deal> {
	
	public final HTTPRequestPathIntegerParam deal_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	
	//query strings
	public final HTTPRequestQueryStringIntegerParam store_id = new HTTPRequestQueryStringIntegerParam("store_id");
	
	/**
	 * Stores the flag on the inherited nsRequest field and sets nothing else.
	 */
	public DealGetRequestParamSet(boolean ns_request) {
		this.nsRequest = ns_request;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		// deal_id goes before start_end; the base path method is not run.
		params.add(this.deal_id);
		params.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
		// store_id is the only query field; base entries are not included.
		params.add(this.store_id);
	}

}
