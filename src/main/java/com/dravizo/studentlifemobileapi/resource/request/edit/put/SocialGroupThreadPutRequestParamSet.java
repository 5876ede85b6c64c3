/*
 * Holds the edit parameters for a PUT on a SocialGroupThread identified by an integer id, which
 * goes to the superclass constructor. The constructor creates three parameters without values: an
 * integer "like", a string "message" and an array "message_image_url_list". Callers fill them
 * through the public fields. All three are then added, in declaration order, to the list given to
 * fillListWithRequestEditParams.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

public class SocialGroupThreadPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialGroupThread> {
	
	
	public final HTTPRequestEditIntegerParam like;
	public final HTTPRequestEditStringParam message;
	/**
	 * An array parameter, unlike the single-string message_image_url used for comments.
	 */
	public final HTTPRequestEditArrayParam message_image_url_list;


	/**
	 * Constructor.
	 * 
	 * @param resourceId
	 * 
	 */
	public SocialGroupThreadPutRequestParamSet(int resourceId) {
		// The id is kept by AbstractPutByIntIdRequestParamSet; this class does not read it.
		super(resourceId);
		
		this.like = new HTTPRequestEditIntegerParam("like");
		this.message = new HTTPRequestEditStringParam("message");
		this.message_image_url_list = new HTTPRequestEditArrayParam("message_image_url_list");
	}


	
	/* (non-Javadoc)
	 * @see com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutByIntIdRequestParamSet#fillListWithRequestEditParams(java.util.List)
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
		// All three are added each time, whether or not they were given values.
		parameters.add(this.like);
		parameters.add(this.message);
		parameters.add(this.message_image_url_list);
	}
}
