/*
 * Base for PUT requests that target one resource by an integer id. The id is stored in a public
 * path param at construction, and it is the only path param this class contributes.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class AbstractPutByIntIdRequestParamSet<T extends AbstractResource> extends AbstractPutRequestParamSet<T> {

	public final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();
	
	/**
	 * The int is wrapped in the id path param, which fillListWithRequestPathParams later adds to
	 * the URL.
	 */
	public AbstractPutByIntIdRequestParamSet(int id) {
		this.id.setValue(id);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		params.add(this.id);
	}

	/**
	 * This is empty by default, so a direct instance sends no edit params; subclasses override it
	 * to list their own fields.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {

	}

	
}
