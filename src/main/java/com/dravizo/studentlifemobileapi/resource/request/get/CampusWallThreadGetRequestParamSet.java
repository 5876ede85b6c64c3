/*
 * Holds the parameters for a GET request on campus wall threads. A thread id and a start–end range
 * go in the path. Eight query-string fields carry filters, sort order, search text and an
 * interval. The fill methods add each group in declaration order without calling the base methods.
 * The empty constructor leaves every value for callers to set.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class CampusWallThreadGetRequestParamSet extends AbstractGetRequestParamSet<CampusWallThread> {

	public final HTTPRequestPathIntegerParam thread_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	
	/**
	 * These integer fields read as flags, but they are plain integer parameters; nothing here
	 * limits them to 0 or 1.
	 */
	public final HTTPRequestQueryStringIntegerParam is_global = new HTTPRequestQueryStringIntegerParam("is_global");
	public final HTTPRequestQueryStringIntegerParam with_global = new HTTPRequestQueryStringIntegerParam("with_global");
	public final HTTPRequestQueryStringIntegerParam unread_count_only = new HTTPRequestQueryStringIntegerParam("unread_count_only");
	
	public final HTTPRequestQueryStringStringParam order_by = new HTTPRequestQueryStringStringParam("order_by");
	public final HTTPRequestQueryStringStringParam post_types = new HTTPRequestQueryStringStringParam("post_types");
	/**
	 * search_str is passed as a free string, with no length or content check in this class.
	 */
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");
	/**
	 * hot_interval is an integer whose unit is not given here.
	 */
	public final HTTPRequestQueryStringIntegerParam hot_interval = new HTTPRequestQueryStringIntegerParam("hot_interval");
	
	public final HTTPRequestQueryStringIntegerParam self_post_only = new HTTPRequestQueryStringIntegerParam("self_post_only");
	
	public CampusWallThreadGetRequestParamSet() {
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		// thread_id precedes start_end; nothing from the base class is added.
		params.add(this.thread_id);
		params.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
		// All eight query fields are added in declaration order; the base method is not called.
		params.add(this.is_global);
		params.add(this.with_global);
		params.add(this.unread_count_only);
		params.add(this.order_by);
		params.add(this.post_types);
		params.add(this.search_str);
		params.add(this.hot_interval);
		params.add(this.self_post_only);
	}
}
