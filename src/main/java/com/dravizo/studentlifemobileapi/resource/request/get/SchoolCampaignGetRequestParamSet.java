/*
 * Declares the parameters of a GET request for school campaigns: an id and a start/end range in
 * the path and a school_id query-string filter. The constructor flag is stored in the inherited
 * nsRequest field, so the caller chooses at construction whether this is an nsRequest request.
 * Unlike the exam-time and search sets, the flag is not derived from school_id.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class SchoolCampaignGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCampaign> {

    public final HTTPRequestPathIntegerParam school_campaign_id;
    public final HTTPRequestPathIntegerRangeParam start_end;
    
    public final HTTPRequestQueryStringIntegerParam school_id;
    
    
    public SchoolCampaignGetRequestParamSet(boolean school_ns_request) {
        super();
        
        // Set before the fields are built, and nothing ties it to school_id: passing true leaves
        // nsRequest true even if school_id never gets a value.
        this.nsRequest = school_ns_request;
        
        this.school_campaign_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();
        
        // Public, so unlike the private school_id in the exam-time set, callers can set it after
        // construction.
        this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
    }
    
    

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
        param_list.add(this.school_campaign_id);
        param_list.add(this.start_end);
    }


    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> qsparam_list) {
        qsparam_list.add(this.school_id);
    }
}
