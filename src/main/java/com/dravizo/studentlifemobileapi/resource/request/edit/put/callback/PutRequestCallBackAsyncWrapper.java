/*
 * Wraps a PUT callback by passing it to the inherited setAsyncCallback at construction, and adds
 * no other behaviour.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

public final class PutRequestCallBackAsyncWrapper<R extends AbstractResource> extends PutRequestCallBack<R> {

    public PutRequestCallBackAsyncWrapper(PutRequestCallBack<R> callback) {
        this.setAsyncCallback(callback);
    }
    
}
