/*
 * DELETE request for the user resource itself, with no id in the path; the optional reason is the
 * only content and is sent as a field of the JSON body.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 * DELETE request for the user, with an optional reason in the body content
 */
public class UserDeleteRequestParamSet extends AbstractDeleteRequestParamSet<User> {


	/**
	 * When its paramToString() returns null, it is left out, and the body stays an empty JSON
	 * object.
	 */
	public final HTTPRequestEditStringParam reason = new HTTPRequestEditStringParam("reason");

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> requestParams) {
		requestParams.add(this.reason);
	}

	/**
	 * No path segment is added, so the URL ends at the resource path.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paths) {

	}
}
