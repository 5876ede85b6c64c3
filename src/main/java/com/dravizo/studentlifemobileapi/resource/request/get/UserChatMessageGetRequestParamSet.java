/*
 * Declares the parameters of a GET request for UserChatMessage resources: a message id or
 * start/end range in the path, and an integer user_id in the query string. The overrides append
 * these parameter objects to caller-supplied lists, which passes them to the inherited
 * AbstractGetRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class UserChatMessageGetRequestParamSet extends AbstractGetRequestParamSet<UserChatMessage> {

	//request path param
	public final HTTPRequestPathIntegerParam message_id = new HTTPRequestPathIntegerParam();
	/**
	 * Like message_id, built with a no-argument constructor.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

    //request query string param
	public final HTTPRequestQueryStringIntegerParam user_id = new HTTPRequestQueryStringIntegerParam("user_id");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// Appends message_id then start_end, two entries, in place.
		list.add(this.message_id);
		list.add(this.start_end);
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Appends user_id, the only query-string parameter.
		list.add(this.user_id);
	}
}
