/*
 * Parameter base class that adds a name, fixed once in the constructor and readable by subclasses
 * and callers.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

public abstract class AbstractHTTPRequestNamedParam<T> extends AbstractHTTPRequestParam<T>{
	
	protected final String paramName;
	
	public AbstractHTTPRequestNamedParam(String name){
		this.paramName = name;
	}
	
	public String getParamName(){
		return this.paramName;
	}
	
}
