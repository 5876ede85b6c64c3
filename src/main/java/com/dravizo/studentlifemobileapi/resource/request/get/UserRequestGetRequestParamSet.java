/*
 * Describes the parameters of a GET request for UserRequest resources: two path parameters and
 * three integer query-string parameters, each a public field set by the caller through setValue.
 * The fill methods pass these objects to the base AbstractGetRequestParamSet, path parameters in
 * one list and query parameters in another. An unset parameter keeps a null value, and its
 * paramToString returns null.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserRequest;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class UserRequestGetRequestParamSet extends AbstractGetRequestParamSet<UserRequest>{
	
	//request path params
	public final HTTPRequestPathIntegerParam request_id = new HTTPRequestPathIntegerParam();
	
	/**
	 * Rendered as "start;end" without URL encoding, e.g. (10, 30) gives "10;30".
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	
	
	//request query string param
	public final HTTPRequestQueryStringIntegerParam request_type = new HTTPRequestQueryStringIntegerParam("request_type");
	
	public final HTTPRequestQueryStringIntegerParam all = new HTTPRequestQueryStringIntegerParam("all");
	
	public final HTTPRequestQueryStringIntegerParam with_other_user_resource = new HTTPRequestQueryStringIntegerParam("with_other_user_resource");

	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// request_id is added ahead of start_end; this is the order the base class receives.
		list.add(this.request_id);
		
		list.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Each renders as "&name=value", e.g. all set to 1 gives "&all=1".
		list.add(this.request_type);
		
		list.add(this.all);
		
		list.add(this.with_other_user_resource);
	}

}
