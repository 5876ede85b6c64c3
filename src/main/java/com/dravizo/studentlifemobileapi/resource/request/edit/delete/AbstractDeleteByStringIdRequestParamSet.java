/*
 * A DELETE request whose only path segment is a string id given at construction; the body stays an
 * empty JSON object because the inherited fillListWithRequestEditParams adds nothing.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathStringParam;

import java.util.List;

public abstract class AbstractDeleteByStringIdRequestParamSet<T extends AbstractResource> extends AbstractDeleteRequestParamSet<T> {


	/**
	 * the ID of the resource to delete
	 */
	public final HTTPRequestPathStringParam id = new HTTPRequestPathStringParam();


	public AbstractDeleteByStringIdRequestParamSet(String resourceIDToDelete) {
		this.id.setValue(resourceIDToDelete);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paths) {
		// getPathParams() appends only the first param whose string form is non-null, so this id
		// is the whole path suffix.
		paths.add(this.id);
	}
}
