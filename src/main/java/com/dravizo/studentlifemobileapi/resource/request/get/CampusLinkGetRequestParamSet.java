/*
 * Describes a GET for campus links. A link id and an integer range go in the path, and a school
 * id, a links-id string and a search string go in the query. The constructor creates all five
 * params unset and copies its argument into the inherited nsRequest flag. The base class then
 * collects the params through the two fill methods.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class CampusLinkGetRequestParamSet extends AbstractGetRequestParamSet<CampusLink> {
    
    public final HTTPRequestPathIntegerParam campus_link_id;
    public final HTTPRequestPathIntegerRangeParam start_end;
    
    public final HTTPRequestQueryStringIntegerParam school_id;
    /**
     * This is sent as a single string param, not a list, so callers supply the whole value as one
     * string.
     */
    public final HTTPRequestQueryStringStringParam campus_link_ids;
    public final HTTPRequestQueryStringStringParam search_str;
    
    /**
     * nsRequest is taken directly from the argument here, unlike the app configuration set, which
     * derives it from whether a school id was given. No integration flag is applied in this
     * constructor.
     */
    public CampusLinkGetRequestParamSet(boolean is_nsRequest) {
        this.campus_link_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();
        
        this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
        this.campus_link_ids = new HTTPRequestQueryStringStringParam("campus_link_ids");
        this.search_str = new HTTPRequestQueryStringStringParam("search_str");
        nsRequest = is_nsRequest;
    }

    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
        // The link id is added before the range, and both are added even when unset.
        list.add(this.campus_link_id);
        list.add(this.start_end);
    }
    
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
        // The three query params are added in declaration order. Because super is not called, only
        // these three come from this set.
        list.add(this.school_id);
        list.add(this.campus_link_ids);
        list.add(this.search_str);
    }

}
