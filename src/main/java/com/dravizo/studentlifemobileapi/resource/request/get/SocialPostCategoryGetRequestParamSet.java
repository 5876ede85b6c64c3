/*
 * Declares the parameters of a GET request for SocialPostCategory resources: a category id or
 * start/end range in the path, and a single integer query-string parameter keyed "types". The
 * overrides append these parameter objects to caller-supplied lists, which hands them to the
 * inherited AbstractGetRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class SocialPostCategoryGetRequestParamSet extends AbstractGetRequestParamSet<SocialPostCategory> {

	/**
	 * A public static final int initialised with a literal is a compile-time constant. Java
	 * inlines it into any class that reads it, so changing the value requires recompiling those
	 * classes.
	 */
	public static final int CATEGORY_TYPE_CAMPUS_FEED = 1;
	
	//request path param
	public final HTTPRequestPathIntegerParam category_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

    //request query string param
	public final HTTPRequestQueryStringIntegerParam types = new HTTPRequestQueryStringIntegerParam("types");
	
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// Appends category_id then start_end, two entries, in place.
		list.add(this.category_id);
		list.add(this.start_end);
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Appends only types, so the query-string list grows by one entry.
		list.add(this.types);		
	}
	
}
