/*
 * Builds a PUT request for a campus wall thread identified by an integer id in the path. The body
 * carries an integer like value, a message string and a list of image URLs.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class CampusWallThreadPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<CampusWallThread> {

	public final HTTPRequestEditIntegerParam like = new HTTPRequestEditIntegerParam("like");
	public final HTTPRequestEditStringParam message = new HTTPRequestEditStringParam("message");
	/**
	 * The image URLs are sent as one array param, where the comment set uses a single string.
	 */
	public final HTTPRequestEditArrayParam message_image_url_list = new HTTPRequestEditArrayParam("message_image_url_list");
	
	/**
	 * Only forwards the id to the parent, which puts it in the id path param.
	 */
	public CampusWallThreadPutRequestParamSet(int id) {
		super(id);
	}

	/**
	 * Overrides the parent's empty list, so these three params make up the body.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.like);
		paramsList.add(this.message);
		paramsList.add(this.message_image_url_list);
	}
	
}
