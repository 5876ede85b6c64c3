/*
 * A delete callback that cannot be subclassed; its constructor passes the given callback to the
 * inherited setAsyncCallback.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

public final class DeleteRequestCallBackAsyncWrapper<R extends AbstractResource> extends DeleteRequestCallBack<R> {

    public DeleteRequestCallBackAsyncWrapper(DeleteRequestCallBack<R> callBack) {
        setAsyncCallback(callBack);
    }
}
