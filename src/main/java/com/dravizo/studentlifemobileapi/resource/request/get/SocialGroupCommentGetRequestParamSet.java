/*
 * Declares the path and query-string parameters of a GET request for SocialGroupComment resources.
 * The parameters are public final fields, so callers can reach the parameter objects but cannot
 * replace them. The two overrides hand these objects to the inherited AbstractGetRequestParamSet
 * by appending them to a list supplied by the caller: path parameters through one method and
 * query-string parameters through the other.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class SocialGroupCommentGetRequestParamSet extends AbstractGetRequestParamSet<SocialGroupComment> {

	//request path param
	public final HTTPRequestPathIntegerParam comment_id = new HTTPRequestPathIntegerParam();
	/**
	 * Path parameters are built with no-argument constructors. Query-string parameters instead
	 * take the key they appear under.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

    //request query string param
	public final HTTPRequestQueryStringIntegerParam thread_id = new HTTPRequestQueryStringIntegerParam("thread_id");
	/**
	 * Carries a string, while thread_id carries an integer. Both are keyed by the same text as
	 * their field names.
	 */
	public final HTTPRequestQueryStringStringParam order_by = new HTTPRequestQueryStringStringParam("order_by");
	
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// Appends in place in declaration order, comment_id then start_end. The list therefore
		// grows by two entries and nothing is returned.
		list.add(this.comment_id);
		list.add(this.start_end);
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Appends thread_id before order_by. Any parameter added as a field must also be appended
		// here, or this method will not hand it over.
		list.add(this.thread_id);
		list.add(this.order_by);
	}
	
}
