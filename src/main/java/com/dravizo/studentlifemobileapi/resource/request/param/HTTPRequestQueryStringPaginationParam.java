/*
 * Integer query parameter always named "count" that also carries an optional full URL override,
 * fixed at construction. The no-argument constructor leaves the override null.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

import android.support.annotation.Nullable;

public class HTTPRequestQueryStringPaginationParam extends HTTPRequestQueryStringIntegerParam {

	@Nullable
	private final String fullHttpUrlOverride;
	
	public HTTPRequestQueryStringPaginationParam(){
		this(null);
	}
	
	public HTTPRequestQueryStringPaginationParam(@Nullable String fullHttpUrlOverride){
		super("count");
		this.fullHttpUrlOverride = fullHttpUrlOverride;
	}
	
	@Nullable
	public String getFullHttpURLOverride(){
		return this.fullHttpUrlOverride;
	}
}
