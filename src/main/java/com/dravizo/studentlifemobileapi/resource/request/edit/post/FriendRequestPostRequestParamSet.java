/*
 * Builds the parameters for a POST that creates friend requests, addressed either to one user id
 * or to a list of user ids. Each constructor creates the lang query param and all three edit
 * params, but it gives a value only to the recipient field that matches its argument. The message
 * and lang values are left for the caller to set through the public fields. The fill overrides
 * then add these params to the lists they are given: lang as the only query-string param, the
 * three edit fields in a fixed order, and no path params.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * friend request FriendRequest.java
 */
public class FriendRequestPostRequestParamSet extends AbstractPostRequestParamSet<FriendRequest> {

	// ////////////////
	// Fields
	// ////////////////

	// Query String Params
	public final HTTPRequestQueryStringStringParam lang = new HTTPRequestQueryStringStringParam("lang");

	// Edit Params
	public final HTTPRequestEditIntegerParam recipient_user_id;
	public final HTTPRequestEditArrayParam recipient_user_id_list;
	public final HTTPRequestEditStringParam message;

	/**
	 * Single-recipient form: only recipient_user_id gets a value, and recipient_user_id_list stays
	 * empty.
	 */
	public FriendRequestPostRequestParamSet(int recipient_user_id) {
		this.recipient_user_id = new HTTPRequestEditIntegerParam("recipient_user_id");
		this.recipient_user_id.setValue(recipient_user_id);
		this.recipient_user_id_list = new HTTPRequestEditArrayParam("recipient_user_id_list");
		this.message = new HTTPRequestEditStringParam("message");
	}

	/**
	 * List form: each id is copied in iteration order into a PrimitiveObjectsArray, so [4, 9]
	 * becomes the array 4, 9. An empty list still sets an empty array, and a null list throws
	 * NullPointerException in the loop.
	 */
	public FriendRequestPostRequestParamSet(List<Integer> recipient_user_id_list) {
		this.recipient_user_id = new HTTPRequestEditIntegerParam("recipient_user_id");
		this.recipient_user_id_list = new HTTPRequestEditArrayParam("recipient_user_id_list");
		PrimitiveObjectsArray recipientUserIdListArray = new PrimitiveObjectsArray();
		for (Integer curUserId : recipient_user_id_list) {
			recipientUserIdListArray.addInteger(curUserId);
		}
		this.recipient_user_id_list.setValue(recipientUserIdListArray);
		this.message = new HTTPRequestEditStringParam("message");
	}
	

	// ////////////////
	// From Abstract Parent
	// ////////////////

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> curParams) {

		// no params
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> curParams) {
		// lang has no value unless the caller sets it after construction.
		curParams.add(this.lang);
	}

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> curParams) {
		// All three edit params are added whichever constructor ran, including the recipient field
		// that was never given a value.
		curParams.add(this.recipient_user_id);
		curParams.add(this.recipient_user_id_list);
		curParams.add(this.message);
	}
}
