/*
 * Declares the parameters of a GET request for SocialGroupThread resources. The path holds a
 * thread id or a start/end range, and the query string holds an integer group_id and two string
 * parameters, order_by and search_str. The overrides pass these public final parameter objects to
 * the inherited AbstractGetRequestParamSet by appending them to caller-supplied lists, one list
 * for path parameters and one for query-string parameters.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class SocialGroupThreadGetRequestParamSet extends AbstractGetRequestParamSet<SocialGroupThread> {

	//request path param
	public final HTTPRequestPathIntegerParam thread_id = new HTTPRequestPathIntegerParam();
	/**
	 * Built with a no-argument constructor like thread_id, since path parameters take no key.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

    //request query string param
	public final HTTPRequestQueryStringIntegerParam group_id = new HTTPRequestQueryStringIntegerParam("group_id");
	public final HTTPRequestQueryStringStringParam order_by = new HTTPRequestQueryStringStringParam("order_by");
	/**
	 * Keyed "search_str" and string-valued, as is order_by.
	 */
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");
	
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// Appends thread_id then start_end, in place, adding two entries.
		list.add(this.thread_id);
		list.add(this.start_end);
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Appends the three query-string parameters in declaration order: group_id, order_by,
		// search_str.
		list.add(this.group_id);
		list.add(this.order_by);
		list.add(this.search_str);
	}
	
}
