/*
 * Builds a PUT request that answers a friend request: the int id from the constructor fills the
 * requestId path param, and the body carries one integer answer param.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

public class FriendRequestPutRequestParamSet extends AbstractPutRequestParamSet<FriendRequest> {

	public final HTTPRequestPathIntegerParam requestId = new HTTPRequestPathIntegerParam();
	
	/**
	 * The constructor only creates this param, so its value is left for the caller to set.
	 */
	public final HTTPRequestEditIntegerParam answer;
	
	/**
	 * Sets the path id first, then creates the final answer param, which must be assigned here
	 * because it has no inline initializer.
	 */
	public FriendRequestPutRequestParamSet(int friendRequestId){
		this.requestId.setValue(friendRequestId);
		this.answer = new HTTPRequestEditIntegerParam("answer");
	}

	/**
	 * requestId is the sole path param.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
		params.add(this.requestId);
	}
	
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.answer);
	}
	
}
