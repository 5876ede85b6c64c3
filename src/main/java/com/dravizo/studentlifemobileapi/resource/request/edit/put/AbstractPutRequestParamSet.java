/*
 * Base for PUT requests. It supplies a body printer whose edit params come from the subclass, adds
 * no query-string or path params by default, and expects HTTP 200 on success. Subclasses declare
 * body fields in fillListWithRequestEditParams and override the path or query hooks when the URL
 * needs values.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.net.HttpURLConnection;
import java.util.List;

public abstract class AbstractPutRequestParamSet<T extends AbstractResource> extends AbstractEditRequestParamSet<T>{

	@NonNull
	@Override
	protected AbstractBodyContentPrinter<T, AbstractEditRequestParamSet<T>> createBodyContentPrinter() {
		// The anonymous printer forwards its own fillListWithRequestEditParams to the enclosing
		// param set through AbstractPutRequestParamSet.this, so the body holds whatever the
		// subclass adds.
		return new SimpleBodyContentPrinter<T, AbstractEditRequestParamSet<T>>() {
			
			@Override
			protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
				AbstractPutRequestParamSet.this.fillListWithRequestEditParams(paramsList);
			}
			
		};
	}
	
	/**
	 * These are empty defaults, so a subclass that needs no URL values can leave both hooks alone.
	 */
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
		
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		
	}
	
	protected abstract void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList);
	
	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		return HttpURLConnection.HTTP_OK;
	}
	
	/**
	 * Puts a PUT marker line before the inherited description.
	 */
	@Override
	public String toString(){
		return "| PUT request\n" + super.toString();
	}
	
}
