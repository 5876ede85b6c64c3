package com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

/**
 *
 * This class wraps a new callback for all resource that are delete using a
 * DeleteRequestParamSet
 */
public abstract class DeleteRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R> {

    /**
     * Final and empty so that subclasses cannot handle a resource here. A delete reports its
     * outcome only through requestResult(boolean).
     */
    @Override
    protected final void requestResult(R resource) {
        //we override it to make it final. a delete request should not return a resource
    }

    /**
     * The resource and the message are ignored.
     */
    @Override
    public void requestResult(R resource, int responseCode, String httpResponseMessage) {
        // Only 204 counts as success. Any other code, including 200, gives false.
        requestResult(204 == responseCode);
    }


    /**
     * Called when the HTTP request is completed by the server
     * @param success success if the code is 204 (No Content)
     */
    public void requestResult(boolean success) {

    }

}
