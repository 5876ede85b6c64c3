package com.dravizo.studentlifemobileapi.resource.request.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * An AbstractRequestCallBack to notify multiple callbacks in one callback.<br>
 * When this callback's request is completed, requestCompleted is called on every given callback with the same result.<br>
 */
public class RequestBatchCallBack<V> extends AbstractRequestCallBack<V> {

	private final List<AbstractRequestCallBack<V>> callbacksList = new ArrayList<AbstractRequestCallBack<V>>();


	/**
	 * @param callbacks the callbacks to notify, null entries are ignored
	 */
	public RequestBatchCallBack(AbstractRequestCallBack<V>... callbacks) {
		// A null varargs array or null entries give an empty batch. Completing it then only
		// releases its own waiters.
		if(callbacks != null) {
			for(AbstractRequestCallBack<V> callback : callbacks) {
				if(callback == null) {
					continue;
				}
				this.callbacksList.add(callback);
			}
		}
	}

	/**
	 * for each back: call back.reinitRequestCompletedFlag();
	 * @param <V>
	 * @param callbacks
	 */
	public static <V> void callReinitRequestCompletedFlag(AbstractRequestCallBack<V>... callbacks) {
		if(callbacks != null) {
			for(AbstractRequestCallBack<V> callback : callbacks) {
				if(callback == null) {
					continue;
				}
				callback.reinitRequestCompletedFlag();
			}
		}
	}

	/**
	 * Create a RequestBatchCallBack with the given callbacks and call request completed for this RequestBatchCallBack, which will notify the given callbacks.
	 * @param <V>
	 * @param requestCompleted_resources
	 * @param requestCompleted_httpResponseCode
	 * @param requestCompleted_responseBody
	 * @param callbacks
	 */
	public static <V> void callRequestCompletedOnCallbacks(V requestCompleted_resources, int requestCompleted_httpResponseCode, String requestCompleted_responseBody, AbstractRequestCallBack<V>... callbacks) {
		RequestBatchCallBack<V> allCallback = new RequestBatchCallBack<V>(callbacks);
		// The batch is completed on the calling thread, and each callback is completed in argument
		// order before this returns.
		allCallback.requestCompleted(requestCompleted_resources, requestCompleted_httpResponseCode, requestCompleted_responseBody);
	}


	/**
	 * Never reached, because the three-argument override below does not delegate to it.
	 */
	@Override
	protected final void requestResult(V backEndRequestResponseResource) {
		// requestResult will never be called in this class
	}

	@Override
	protected final void requestResult(V backEndRequestResponseResource, int httpResponseErrorCode, String requestCompleted_responseBody) {
		// All callbacks receive the same resource and response body objects. If one callback
		// throws, the later ones are not notified.
		for(AbstractRequestCallBack<V> callback : this.callbacksList) {
			callback.requestCompleted(backEndRequestResponseResource, httpResponseErrorCode, requestCompleted_responseBody);
		}
	}
}
