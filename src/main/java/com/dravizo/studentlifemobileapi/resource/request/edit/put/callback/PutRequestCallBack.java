/*
 * Narrows the generic request callback to PUT requests and adds no members of its own.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

public abstract class PutRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R> {
    
}
