/*
 * Declares the path and query-string parameters of a GET request for SocialGroup resources. There
 * are two path parameters: a single group id and a start/end range. There are five integer
 * query-string parameters, each keyed by the same text as its field name. The two overrides append
 * these fields to lists passed in by the caller, so AbstractGetRequestParamSet receives them
 * through those lists and not by reading the fields itself.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class SocialGroupGetRequestParamSet extends AbstractGetRequestParamSet<SocialGroup> {

	//request path param
	public final HTTPRequestPathIntegerParam group_id = new HTTPRequestPathIntegerParam();
	/**
	 * Sits beside group_id in the path list. Unlike the query-string fields, it is built with no
	 * key.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

	
    //request query string param
	public final HTTPRequestQueryStringIntegerParam course_id = new HTTPRequestQueryStringIntegerParam("course_id");
	/**
	 * Each query-string field is an integer parameter whose key string matches its field name.
	 * Renaming a field does not change the key sent, because the key is the separate string
	 * argument.
	 */
	public final HTTPRequestQueryStringIntegerParam store_id = new HTTPRequestQueryStringIntegerParam("store_id");
	public final HTTPRequestQueryStringIntegerParam calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
	public final HTTPRequestQueryStringIntegerParam group_type = new HTTPRequestQueryStringIntegerParam("group_type");
	/**
	 * Typed as an integer parameter like the other four, so any flag-like value it carries is an
	 * Integer, not a boolean.
	 */
	public final HTTPRequestQueryStringIntegerParam with_user_post_count = new HTTPRequestQueryStringIntegerParam("with_user_post_count");

	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// Adds group_id first and start_end second. The list is changed in place.
		list.add(this.group_id);
		list.add(this.start_end);
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Appends all five query-string fields in declaration order. A new query-string field must
		// be added here as well, or this method will not hand it over.
		list.add(this.course_id);
		list.add(this.store_id);
		list.add(this.calendar_id);
		list.add(this.group_type);
		list.add(this.with_user_post_count);
	}  
    
}
