/*
 * Holds the parameters for a GET request on campus wall comments. A comment id and a start–end
 * range are path parameters; a thread id and a sort order are query strings. It takes no
 * constructor flag, so nsRequest is left as the base class sets it.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class CampusWallCommentsGetRequestParamSet extends AbstractGetRequestParamSet<CampusWallComment> {

	public final HTTPRequestPathIntegerParam comment_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	
	public final HTTPRequestQueryStringIntegerParam thread_id = new HTTPRequestQueryStringIntegerParam("thread_id");
	/**
	 * order_by is a free string; nothing here checks its value.
	 */
	public final HTTPRequestQueryStringStringParam order_by = new HTTPRequestQueryStringStringParam("order_by");
	
	public CampusWallCommentsGetRequestParamSet() {
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		// comment_id goes before start_end, and the base path method is skipped.
		params.add(this.comment_id);
		params.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
		// Only thread_id and order_by are added, in that order, without calling the base method.
		params.add(this.thread_id);
		params.add(this.order_by);
	}
}
