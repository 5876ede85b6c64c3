/*
 * Holds the parameters of a GET request for UserNotification resources: a private notification-id
 * path parameter and a pagination query parameter named "count". One constructor fixes the id. The
 * other leaves the id unset and carries an optional full URL override, which
 * getFullHttpURLOverride reads back from the pagination parameter.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringPaginationParam;

import java.util.List;

public class UserNotificationGetRequestParamSet extends AbstractGetRequestParamSet<UserNotification>{

	// request path params
	private final HTTPRequestPathIntegerParam userNotificationId;
	
	
	// request query strings
	public final HTTPRequestQueryStringPaginationParam pagination;
	
	public UserNotificationGetRequestParamSet(int userNotificationId){
		this.userNotificationId = new HTTPRequestPathIntegerParam();
		// The int is autoboxed and never null, so this constructor always leaves the id set.
		this.userNotificationId.setValue(userNotificationId);
		
		this.pagination = new HTTPRequestQueryStringPaginationParam();
	}
	
	
	public UserNotificationGetRequestParamSet(@Nullable String fullHttpUrlOverride){
		// The id parameter is created but never given a value, so its paramToString returns null.
		this.userNotificationId = new HTTPRequestPathIntegerParam();
		// The override, which may be null, is stored only inside the pagination parameter.
		this.pagination = new HTTPRequestQueryStringPaginationParam(fullHttpUrlOverride);
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		list.add(this.userNotificationId);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		list.add(this.pagination);
	}
	
	@Override
	@Nullable
	public String getFullHttpURLOverride(){
		// Returns null after the int constructor, whose pagination parameter was built without an
		// override.
		return this.pagination.getFullHttpURLOverride();
	}

}
