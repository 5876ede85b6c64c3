/*
 * Final GET callback that does nothing but register the given callback through setAsyncCallback
 * when it is constructed.
 */
package com.dravizo.studentlifemobileapi.resource.request.get.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

public final class GetRequestCallBackAsyncWrapper<R extends AbstractResource> extends GetRequestCallBack<R>{

	public GetRequestCallBackAsyncWrapper(GetRequestCallBack<R> asyncCallback) {
		this.setAsyncCallback(asyncCallback);
	}

}
