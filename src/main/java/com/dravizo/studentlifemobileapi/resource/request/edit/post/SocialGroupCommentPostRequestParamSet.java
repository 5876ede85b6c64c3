/*
 * Builds the edit parameters for a POST that adds a comment to a social group thread. The
 * constructor only creates the five params, all without values. The caller then fills the text,
 * thread id, anonymity flag, post type and image URL array through the public fields. No path
 * params are added.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 * SocialGroup comment POST SocialGroupCommentPostRequestParamSet.java
 */
public class SocialGroupCommentPostRequestParamSet extends AbstractPostRequestParamSet<SocialGroupComment> {

	// ////////////////
	// Fields
	// ////////////////

	// Edit Params
	public final HTTPRequestEditStringParam comment;
	public final HTTPRequestEditIntegerParam thread_id;
	/**
	 * is_anonymous and post_type are integer params; any flag or type values are chosen by the
	 * caller, not checked here.
	 */
	public final HTTPRequestEditIntegerParam is_anonymous;
	public final HTTPRequestEditIntegerParam post_type;
	/**
	 * comment_image_url_list is an array param, so several image URLs can go with one comment.
	 */
	public final HTTPRequestEditArrayParam comment_image_url_list;

	/**
	 * No argument is required, so a comment can be built with every field still unset.
	 */
	public SocialGroupCommentPostRequestParamSet() {
		this.comment = new HTTPRequestEditStringParam("comment");
		this.thread_id = new HTTPRequestEditIntegerParam("thread_id");
		this.is_anonymous = new HTTPRequestEditIntegerParam("is_anonymous");
		this.post_type = new HTTPRequestEditIntegerParam("post_type");
		this.comment_image_url_list = new HTTPRequestEditArrayParam("comment_image_url_list");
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
		// Every field is added in declaration order, including any the caller left empty.
		curParams.add(this.comment);
		curParams.add(this.thread_id);
		curParams.add(this.is_anonymous);
		curParams.add(this.post_type);
		curParams.add(this.comment_image_url_list);
	}
}
