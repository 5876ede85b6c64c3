/*
 * Holds the parameters for a GET request on friend requests. A request id and a start–end range go
 * in the path. Three integer query fields name another user, mark sent requests and ask for that
 * user's resource. Nothing is preset, and the fill methods add the fields in a fixed order without
 * calling the base methods.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class FriendRequestGetRequestParamSet extends AbstractGetRequestParamSet<FriendRequest> {

    public final HTTPRequestPathIntegerParam request_id = new HTTPRequestPathIntegerParam();
    public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
    
    //query strings
    public final HTTPRequestQueryStringIntegerParam other_user_id = new HTTPRequestQueryStringIntegerParam("other_user_id");
    public final HTTPRequestQueryStringIntegerParam sent = new HTTPRequestQueryStringIntegerParam("sent");
    public final HTTPRequestQueryStringIntegerParam with_other_user_resource = new HTTPRequestQueryStringIntegerParam("with_other_user_resource");
    
    /**
     * Sets nothing, so every field starts as its own constructor leaves it, and nsRequest is left
     * as the base class sets it.
     */
    public FriendRequestGetRequestParamSet() {
        
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {
        // request_id goes before start_end in the path list.
        params.add(this.request_id);
        params.add(this.start_end);
    }

    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> params) {
        // The three query fields are added in declaration order; the base method is not called.
        params.add(this.other_user_id);
        params.add(this.sent);
        params.add(this.with_other_user_resource);
        
    }
}
