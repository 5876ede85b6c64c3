/*
 * Query-string parameter holding a Long, rendered as "&name=value" by its base class.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

public class HTTPRequestQueryStringLongParam extends AbstractHTTPRequestQueryStringParam<Long>{

	public HTTPRequestQueryStringLongParam(String paramName) {
		super(paramName);
	}

}
