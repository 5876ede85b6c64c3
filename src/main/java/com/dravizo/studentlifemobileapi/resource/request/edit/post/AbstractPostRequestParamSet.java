/*
 * Base for single-resource POST requests. It builds the request body from the edit params that a
 * subclass lists in fillListWithRequestEditParams. By default it adds no path or query-string
 * params, and success is expected as HTTP 201.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.AbstractEditRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.net.HttpURLConnection;
import java.util.List;

public abstract class AbstractPostRequestParamSet<T extends AbstractResource> extends AbstractEditRequestParamSet<T> {


	@Override
	@NonNull
	protected AbstractBodyContentPrinter<T, AbstractEditRequestParamSet<T>> createBodyContentPrinter() {
		// The anonymous printer delegates to the outer instance through
		// AbstractPostRequestParamSet.this. Dynamic dispatch then reaches a subclass's override,
		// which is the only hook a subclass needs.
		return new SimpleBodyContentPrinter<T, AbstractEditRequestParamSet<T>>() {
			@Override
			protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> params) {
				AbstractPostRequestParamSet.this.fillListWithRequestEditParams(params);
			};
		};
	}

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {}


	/**
	 * Left empty by default, so a subclass that does not override it adds no body fields.
	 */
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> params) {}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {}

	@Override
	public int getExpectedHttpResponseCodeForSuccess() {
		return HttpURLConnection.HTTP_CREATED;
	}

    @Override
    public String toString() {
        // Puts a POST label in front of the parent's description.
        return  "| POST request\n" + super.toString();
    }

}
