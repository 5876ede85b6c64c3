/*
 * Query-string parameter holding an Integer, rendered by its base class as "&name=value".
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

public class HTTPRequestQueryStringIntegerParam extends AbstractHTTPRequestQueryStringParam<Integer>{
	
	public HTTPRequestQueryStringIntegerParam(String name){
		super(name);
	}

	

}
