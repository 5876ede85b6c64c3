package com.dravizo.studentlifemobileapi.resource.request.param;

public abstract class AbstractHTTPRequestParam<T> {
	private T value = null;
	
	public T getValue(){
		return this.value;
	}
	
	
	protected abstract String valueToString(T value);
	
	public final String paramToString(){
		// Unset params yield null rather than a string.
		if(this.value == null){
			return null;
		}
		return this.valueToString(this.value);
	}
	
	/**
	 * A null argument is ignored, so a value once set can never be cleared back to null.
	 */
	public final void setValue(T value){
		if(value == null){ //we do not set an param if its value is null
			return;
		}
		
		this.value = value;
	}
}
