package com.dravizo.studentlifemobileapi;

import android.support.annotation.NonNull;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;
import com.dravizo.utils.Utils;

/**
 * class that manages an OLL API request - allows callback - failure attempt and
 * reauthentication - building of the OLL API call request
 */
abstract class SLMAPIRequestProcess<T extends AbstractResource, R extends AbstractResource> {


    private final SLMAPIBridge slmapib;

    SLMAPIRequestProcess(SLMAPIBridge _slmapib) {
        this.slmapib = _slmapib;
    }



    /**
     * Build a request and run it in the given callback
     * 
     * @param _targetClass
     *            the target class used by the request to parse the result
     * 
     * @param _returnClass
     *            the response class used by the callback
     * 
     * @param _resourceGetRequestParams
     *            the object containing the query params
     * 
     * @param _callback
     *            the callback called when the asynchronous operation is complete
     */
    public final void runRequestProcess(Class<T> _targetClass, Class<R> _returnClass, AbstractHTTPRequestParamSet<T> _resourceGetRequestParams, @NonNull AbstractRequestCallBack<R> _callback) {
        // Every request starts with the full retry budget, and each retry lowers it by one. A
        // budget of 2 allows up to 3 calls: at 2, at 1 and at 0.
        this.runRequestProcess(_targetClass, _returnClass, _resourceGetRequestParams, _callback, SLMAPIBridge.ON_REQUEST_FAIL_ATTEMPTS_NUMBER);
    }

    private void runRequestProcess(Class<T> _targetClass, Class<R> _returnClass, AbstractHTTPRequestParamSet<T> _resourceGetRequestParams, @NonNull AbstractRequestCallBack<R> _callback, int _remainingAttemptsCount) {
        // The session is read again on each attempt, so a retry after reconnecting uses the new
        // session.
        Session currentSession = this.slmapib.currentSession;

        // first check if Authentication is Needed
        if (_resourceGetRequestParams.isAuthenticationNeeded() && currentSession == null) {
            //block until a session is obtained from the cached credentials
            currentSession = this.slmapib.connectFromCachedCredentialsBlocking();
            // With no session available, the request is reported as 401 and no network call is
            // made.
            if (currentSession == null) {
                _callback.requestCompleted(null, SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_UNAUTHORIZED, null);
                return;
            }
        }

        //perform the call
        SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> requestResponse = this.performRequest(currentSession == null ? null : currentSession.id, _returnClass);

        //check for errors occurred
        if (_resourceGetRequestParams.getExpectedHttpResponseCodeForSuccess() != requestResponse.rawHttpResponse.responseCode) {
            OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, requestResponse.toLogString(_resourceGetRequestParams, _remainingAttemptsCount), true);
            this.performFailedRequestResult(_targetClass, _returnClass, _resourceGetRequestParams, _callback, _remainingAttemptsCount, requestResponse);
        }
        else {
            OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WS_API_CALLS, requestResponse.toLogString(_resourceGetRequestParams, _remainingAttemptsCount));
    
            //notify the callback
            try {
                // Exceptions thrown by the success callback are printed and swallowed so they do
                // not escape the request process or trigger a retry.
                @SuppressWarnings({ "rawtypes", "unchecked" })
                AbstractRequestCallBack<R> rcb = (AbstractRequestCallBack) _callback;
                rcb.requestCompleted(requestResponse.resource, requestResponse.rawHttpResponse.responseCode, requestResponse.rawHttpResponse.responseBody);
            }
            catch (Throwable t) {
                t.printStackTrace();
                //an error occurred in the callback code
            }
        }
    }

    /**
     * Implementations must return a response whose rawHttpResponse is set. _authToken is null when
     * there is no session.
     */
    @NonNull
    protected abstract SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> performRequest(String _authToken, Class<R> _returnClass);




    /**
     * This chooses between retrying and reporting. Every path either calls the callback once or
     * posts a retry, and the retry then takes over that duty.
     */
    private void performFailedRequestResult(final Class<T> _targetClass, final Class<R> _returnClass, final AbstractHTTPRequestParamSet<T> _resourceGetRequestParams, @NonNull final AbstractRequestCallBack<R> _callback, final int _remainingAttemptsCount, SLMAPIWebServiceCaller.SLMAPIRequestResponse<R> requestResponse) {

        Runnable runnable;

        switch (requestResponse.rawHttpResponse.responseCode) {

            // -1 is HTTP_STATUS_CODE_NETWORK.
            case -1:
                //Network Error
                if (_remainingAttemptsCount <= 0) {
                	
                	// Once the budget is spent, the request callback runs first and
                	// networkErrorOccurred runs after it.
                	_callback.requestCompleted(requestResponse.resource, requestResponse.rawHttpResponse.responseCode, requestResponse.rawHttpResponse.responseBody);
                    this.slmapib.callback.networkErrorOccurred();
                }
                else {
                    // Pause and retry, network issue
                    Utils.sleep(500);
                    // The 500 ms sleep blocks the current thread before the retry is queued on
                    // networkActionsExecutor with one attempt fewer.
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            runRequestProcess(_targetClass, _returnClass, _resourceGetRequestParams, _callback, _remainingAttemptsCount - 1);
                        }
                    };
                    this.slmapib.networkActionsExecutor.postRunnable(runnable);
                }
                return;

            // This reconnects synchronously from cached credentials. A retry follows only if the
            // session is now valid and budget remains; otherwise control falls through and the
            // callback gets the 401.
            case 401:
                //UnAuthorized : bad session
            	this.slmapib.connectFromCachedCredentialsBlocking();

                if (_remainingAttemptsCount > 0 && this.slmapib.isSessionValid()) {
                    //we successfully logged back in :), retry
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            runRequestProcess(_targetClass, _returnClass, _resourceGetRequestParams, _callback, _remainingAttemptsCount - 1);
                        }
                    };
                    this.slmapib.networkActionsExecutor.postRunnable(runnable);
                    return;
                    //else fail
                }
                break;

            case 403:
                //Forbidden can happen when trying to access something we don't have access to
				_callback.requestCompleted(requestResponse.resource, requestResponse.rawHttpResponse.responseCode, requestResponse.rawHttpResponse.responseBody);
                // A 403 is never retried. A body of exactly "user_verify" also fires
                // userVerifyErrorOccurred, after the request callback.
                if("user_verify".equals(requestResponse.rawHttpResponse.responseBody)) {
                    //need to re-veryfy the user
                    this.slmapib.callback.userVerifyErrorOccurred();
                }
                return;
                
            case 503:
                // With no attempts left, a 503 falls through to the shared callback below.
                if (_remainingAttemptsCount <= 0) {
                    break;
                }
                //Service unavailable, wait a bit longer
                Utils.sleep(1000);
                // Pause and retry
                runnable = new Runnable() {
                    // The retry here waits 1000 ms, twice the network-error pause, before it is
                    // queued.
                    @Override
                    public void run() {
                        runRequestProcess(_targetClass, _returnClass, _resourceGetRequestParams, _callback, _remainingAttemptsCount - 1);
                    }
                };
                this.slmapib.networkActionsExecutor.postRunnable(runnable);
                return;

            default: //no retry, the callback is notified below
                break;
        }

        //an error occurred, notify the callback if still not executed
		_callback.requestCompleted(requestResponse.resource, requestResponse.rawHttpResponse.responseCode, requestResponse.rawHttpResponse.responseBody);
    }
}
