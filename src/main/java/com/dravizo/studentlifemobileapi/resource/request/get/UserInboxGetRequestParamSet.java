/*
 * Describes the parameters of a GET request for UserInbox resources: two path parameters and three
 * integer query-string parameters, each a public field the caller fills with setValue. The two
 * fill methods pass these objects to the base AbstractGetRequestParamSet, path parameters in one
 * list and query parameters in another. A parameter left unset keeps a null value, so its
 * paramToString returns null.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class UserInboxGetRequestParamSet extends AbstractGetRequestParamSet<UserInbox>{
	
	//request path params
	public final HTTPRequestPathIntegerParam inbox_id = new HTTPRequestPathIntegerParam();
	
	/**
	 * Written as "start;end", e.g. (0, 20) gives "0;20"; its own valueToString replaces the URL
	 * encoding of the path base class.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	
	
	//request query strings
	public final HTTPRequestQueryStringIntegerParam friends_only = new HTTPRequestQueryStringIntegerParam("friends_only");
	
	public final HTTPRequestQueryStringIntegerParam blocked_only = new HTTPRequestQueryStringIntegerParam("blocked_only");
	
	public final HTTPRequestQueryStringIntegerParam with_other_user_resource = new HTTPRequestQueryStringIntegerParam("with_other_user_resource");


	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// inbox_id is added before start_end; this is the order the base class receives.
		list.add(this.inbox_id);
		
		list.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Each query parameter renders as "&name=value", e.g. friends_only set to 1 gives
		// "&friends_only=1".
		list.add(this.friends_only);
		
		list.add(this.blocked_only);
		
		list.add(this.with_other_user_resource);
	}
}
