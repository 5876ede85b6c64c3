/*
 * Builds a PUT request for a campus wall comment identified by an integer id in the path. The body
 * carries integer like and fb_share values and a message image URL string.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class CampusWallCommentPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<CampusWallComment> {

	public final HTTPRequestEditIntegerParam like = new HTTPRequestEditIntegerParam("like");
	public final HTTPRequestEditStringParam message_image_url = new HTTPRequestEditStringParam("message_image_url");
	public final HTTPRequestEditIntegerParam fb_share = new HTTPRequestEditIntegerParam("fb_share");
	
	/**
	 * Only forwards the id to AbstractPutByIntIdRequestParamSet, which sets its id path param.
	 */
	public CampusWallCommentPutRequestParamSet(int id) {
		super(id);
	}

	/**
	 * Overrides the parent's empty list, so these three params make up the body.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.like);
		paramsList.add(this.message_image_url);
		paramsList.add(this.fb_share);
	}
	
}
