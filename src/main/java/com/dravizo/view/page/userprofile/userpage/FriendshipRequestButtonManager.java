/*
 * Answers a pending incoming friend request with two web calls. The first looks up the incoming
 * requests for the given id. The second sends accept or decline for the first request found. The
 * outcome is reported as a boolean: false when no request is found, otherwise true only when the
 * answer call returns HTTP 200. The Runnable overload drops that boolean.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.CallbackNN;

public class FriendshipRequestButtonManager {

	static void putFriendRequestAnswer(OLLController _controller, int requestId, boolean _accept, @Nullable CallbackNN<Boolean> _requestResult) {
		// First, get the incoming friend request
		_controller.getWebserviceAPISubController().getFriendRequestIncoming(requestId, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
			@Override
			protected void requestResult(ResourcesListResource<FriendRequest> friendRequest) {
				// A null response and an empty list both count as no pending request. The callback
				// gets false and no answer is sent.
				if(friendRequest == null || friendRequest.resourcesList.isEmpty()) {
					// no pending request found
					if(_requestResult != null) {
						_requestResult.result(false);
					}
				} else {
					// there is a request in progress
					// answer it
					int request_id = friendRequest.resourcesList.get(0).id;
					_controller.getWebserviceAPISubController().putFriendRequest(request_id, _accept, new PutRequestCallBack<PlainTextResource>() {
						@Override
						public void requestResult(PlainTextResource plainTextResource, int responseCode, String _originalRequestURL) {
							if(_requestResult != null) {
								// Any response code other than 200, including other 2xx codes, is
								// reported as false.
								_requestResult.result(responseCode == 200);
							}
						}
					});

				}
			}
		});
	}


	/**
	 * The Runnable runs on success, on failure and when no request is found, so callers learn only
	 * that the attempt ended. A null Runnable makes the call fire-and-forget.
	 */
	public static void putFriendRequestAnswer(OLLController controller, int requestId, boolean accept, @Nullable Runnable _requestFinishedRunnable) {
		putFriendRequestAnswer(controller, requestId, accept, new CallbackNN<Boolean>() {
			@Override
			public void result(final @NonNull Boolean result) {
				if(_requestFinishedRunnable != null) {
					_requestFinishedRunnable.run();
				}
			}
		});
	}

}
