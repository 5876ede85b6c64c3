/*
 * Query-string parameter holding a String, URL-encoded and rendered as "&name=value".
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

public class HTTPRequestQueryStringStringParam extends AbstractHTTPRequestQueryStringParam<String>{

	public HTTPRequestQueryStringStringParam(String name) {
		super(name);
	}

}
