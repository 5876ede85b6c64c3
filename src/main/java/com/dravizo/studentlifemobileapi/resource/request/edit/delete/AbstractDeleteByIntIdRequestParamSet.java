package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Abstract class to be used for delete requests that only need an "id" path param, wich is an integer param
 */
public abstract class AbstractDeleteByIntIdRequestParamSet<T extends AbstractResource> extends AbstractDeleteRequestParamSet<T> {

	/**
	 * the ID of the resource to delete
	 */
	public final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();


	/**
	 * The id is set at construction, so the path param is always present.
	 */
	public AbstractDeleteByIntIdRequestParamSet(int resourceIDToDelete) {
		this.id.setValue(resourceIDToDelete);
	}


	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> requestParams) {

	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paths) {
		// This is the only path param, so it alone forms the path suffix.
		paths.add(this.id);
	}
}
