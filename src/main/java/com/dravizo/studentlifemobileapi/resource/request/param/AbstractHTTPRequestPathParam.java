package com.dravizo.studentlifemobileapi.resource.request.param;

import java.net.URLEncoder;

public abstract class AbstractHTTPRequestPathParam<T> extends AbstractHTTPRequestParam<T>{

	@Override
	protected String valueToString(T value) {
		try {
			// UTF-8 URL encoding, so "a b" is sent as "a+b".
			return URLEncoder.encode(value.toString(), "UTF-8");
		} 
		catch (Throwable t) {
			t.printStackTrace();
			return value.toString(); // we will fallback to sending the value without encoding it
		}
	}
	

}
