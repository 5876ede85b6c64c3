/*
 * Query-string parameter holding a Double, rendered as "&name=value" by its base class.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

public class HTTPRequestQueryStringDoubleParam extends AbstractHTTPRequestQueryStringParam<Double>{

	public HTTPRequestQueryStringDoubleParam(String paramName) {
		super(paramName);
	}

}
