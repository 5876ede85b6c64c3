/*
 * Builds the edit parameters for a POST that creates a thread in a social group. The constructor
 * creates five params without values: the group id, message text, anonymity flag, post type and an
 * array of image URLs. The caller fills these through the public fields, and there are no path
 * params.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 * SocialGroup thread POST SocialGroupThreadPostRequestParamSet.java
 */
public class SocialGroupThreadPostRequestParamSet extends AbstractPostRequestParamSet<SocialGroupThread> {

	// ////////////////
	// Fields
	// ////////////////

	// Edit Params
	public final HTTPRequestEditIntegerParam group_id;
	/**
	 * message is a string param and message_image_url_list is an array param, so text and several
	 * images can be sent in the same post.
	 */
	public final HTTPRequestEditStringParam message;
	public final HTTPRequestEditIntegerParam is_anonymous;
	public final HTTPRequestEditIntegerParam post_type;
	public final HTTPRequestEditArrayParam message_image_url_list;

	/**
	 * No argument is required, so even group_id may still be unset when the edit list is built.
	 */
	public SocialGroupThreadPostRequestParamSet() {
		this.group_id = new HTTPRequestEditIntegerParam("group_id");
		this.message = new HTTPRequestEditStringParam("message");
		this.is_anonymous = new HTTPRequestEditIntegerParam("is_anonymous");
		this.post_type = new HTTPRequestEditIntegerParam("post_type");
		this.message_image_url_list = new HTTPRequestEditArrayParam("message_image_url_list");
	}

	// ////////////////
	// From Abstract Parent
	// ////////////////

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> curParams) {
		/* no params */
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> curParams) {
		// The five params are added in declaration order, including any the caller left empty.
		curParams.add(this.group_id);
		curParams.add(this.message);
		curParams.add(this.is_anonymous);
		curParams.add(this.post_type);
		curParams.add(this.message_image_url_list);
	}

}
