/*
 * Empty subclass of AbstractRequestCallBack that ties the callback type to GET requests for
 * resource type R.
 */
package com.dravizo.studentlifemobileapi.resource.request.get.callback;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.callback.AbstractRequestCallBack;

public abstract class GetRequestCallBack<R extends AbstractResource> extends AbstractRequestCallBack<R>{

}
