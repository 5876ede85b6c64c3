/*
 * DELETE request for one chat message. The integer message_id goes in the path, other_user_id goes
 * in the query string, and the body is an empty JSON object. No constructor takes these values, so
 * both params are left for the caller to set after construction.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class UserChatMessageDeleteRequestParamSet extends AbstractDeleteRequestParamSet<UserChatMessage> {


	/**
	 * the ID of the chat_message to delete
	 */
	public final HTTPRequestPathIntegerParam message_id = new HTTPRequestPathIntegerParam();

	/**
	 * the id of the conversation partner.
	 */
	public final HTTPRequestQueryStringIntegerParam other_user_id = new HTTPRequestQueryStringIntegerParam("other_user_id");


	/**
	 * Nothing is added here, so SimpleBodyContentPrinter produces an empty JSON object as the
	 * body.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> requestParams) {

	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paths) {
		// getPathParams() keeps only the first path param whose string form is non-null, so this
		// is the single id segment.
		paths.add(this.message_id);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> requestParams) {
		// Its string form is appended to the query only when paramToString() returns non-null.
		requestParams.add(this.other_user_id);
	}
}
