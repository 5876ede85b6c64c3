/*
 * Wraps another PostRequestCallBack by passing it to setAsyncCallback at construction, and adds no
 * behavior of its own.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

public final class PostRequestCallBackAsyncWrapper<R extends AbstractResource> extends PostRequestCallBack<R> {

	public PostRequestCallBackAsyncWrapper(PostRequestCallBack<R> callback) {
		this.setAsyncCallback(callback);
	}

}
