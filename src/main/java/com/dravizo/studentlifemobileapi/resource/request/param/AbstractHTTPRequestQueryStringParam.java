package com.dravizo.studentlifemobileapi.resource.request.param;

import java.net.URLEncoder;

public abstract class AbstractHTTPRequestQueryStringParam<T> extends AbstractHTTPRequestNamedParam<T>{
	
	public AbstractHTTPRequestQueryStringParam(String name){
		super(name);
	}


	@Override
	protected String valueToString(T value) {
		try {
			// Every param carries its own leading "&", so name "count" with value 20 gives
			// "&count=20".
			return "&" + this.paramName + "=" + URLEncoder.encode(value.toString(), "UTF-8");
		} 
		catch (Throwable t) {
			return "&" + this.paramName + "=" + value.toString(); // we will fallback to sending the value without encoding it (the "&" is still needed)
		}
	}
}
