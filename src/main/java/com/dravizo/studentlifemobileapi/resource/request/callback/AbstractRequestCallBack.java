package com.dravizo.studentlifemobileapi.resource.request.callback;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

/**
 * Class used to handle an asynchronous request.
 *
 * @param <V> type of the resources of the result of the request
 */
public class AbstractRequestCallBack<V> {

	private boolean requestCompleted = false;

	@Nullable
	private AbstractRequestCallBack<V> asyncCallback = null;

	@Nullable
	private V storedResource = null;
	@Nullable
	private Integer storedHttpErrorCode = null;
	@Nullable
	private String storedResponseBody;

	/**
	 * The request has been completed with the specified resource, httpErrorCode and responseBody.<br>
	 * If an asyncCallback has been set with this callback, the result is stored so that runAndWaitAsyncResult() can pass it to the asyncCallback.
	 * @param resource
	 * @param httpErrorCode
	 * @param responseBody
	 */
	public final void requestCompleted(@Nullable V resource, int httpErrorCode, String responseBody) {
		// The result is stored before requestResult runs, so runAndWaitAsyncResult() can forward
		// it even if requestResult throws.
		try {
			if(this.asyncCallback != null) {
				this.storedResource = resource;
				this.storedHttpErrorCode = httpErrorCode;
				this.storedResponseBody = responseBody;
			}

			requestResult(resource, httpErrorCode, responseBody);
		}
		finally {
			// The flag is set in finally so that waiters are always released, even when
			// requestResult throws.
			synchronized (this) {
				this.requestCompleted = true;
				this.notifyAll();
			}
		}

	}

	/**
	 * Method called when the request is completed, whatever the http error code.<br>
	 * Implementers should listen here to notify the application when the backend request is completed.<br>
	 * @param resource the resulting resource, may be null
	 * @param httpErrorCode the error code of the request
	 * @param responseBody
	 */
	protected void requestResult(@Nullable V resource, int httpErrorCode, String responseBody) {
		this.requestResult(resource);
	}

	/**
	 * This method will only be called if the requestCompleted method used the default requestResult(V,int,String) method.<br>
	 * Implementers should listen here to notify the application when the backend request is completed.<br>
	 * @param resource the resulting resource, may be null
	 */
	protected void requestResult(@Nullable V resource) {

	}



	/**
	 * Blocking way to handle the request and return.<br>
	 * Returns when the backend API request is completed or an exception has been thrown.<br>
	 * If asyncCallback is not null and an http error code has been stored, will run the set callback in the current thread.
	 */
	public final void runAndWaitAsyncResult() {

		this.waitForRequestCompletion();

		if(this.asyncCallback == null) {
			// we do nothing
		}
		else {
			// Null means the async callback was set after this request completed, so no result was
			// stored and nothing is forwarded.
			if(this.storedHttpErrorCode == null) {
				return;
			}
			this.asyncCallback.requestCompleted(this.storedResource, this.storedHttpErrorCode, this.storedResponseBody);
		}
	}

	/**
	 * Blocking way to handle the request and return.<br>
	 * Returns when the backend API request is completed or an exception has been thrown.<br>
	 */
	public final void waitForRequestCompletion() {
		// Fast path without the lock. The loop below rechecks under the lock and guards against
		// spurious wakeups.
		if(this.requestCompleted == true) {
			return;
		}

		synchronized (this) {
			while (this.requestCompleted == false) {
				Utils.waitOnObject(this);
			}
		}
	}

	/**
	 * Defined callback that will be run after a request is completed. <br>
	 * If an async callback is set, the resource given in the requestCompleted method will be given as parameter to the asyncCallback requestCompleted method.<br>
	 * This is to allow the callback to be completed in synchronous mode after another request having subscribed to the pending request.<br>
	 * Usually, the runAndWaitAsyncResult() method will have to be called after this method.
	 * @param asyncCallback
	 */
	protected void setAsyncCallback(@Nullable AbstractRequestCallBack<V> asyncCallback) {
		this.asyncCallback = asyncCallback;
	}

	/**
	 * Reinit the requestCompleted flag to false to allow a request to be asked by another object.<br>
	 * Should only be called on a request that will not be shared with another request.<br>
	 * Used by the RequestBatchCallBack class.
	 */
	protected final void reinitRequestCompletedFlag() {
		// This is set without the lock. Only reset a callback that no thread is waiting on.
		this.requestCompleted = false;
	}
}
