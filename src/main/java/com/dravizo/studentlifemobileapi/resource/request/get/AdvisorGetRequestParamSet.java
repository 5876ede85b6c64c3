/*
 * Describes a GET for advisors. An advisor id and an integer range go in the path and a calendar
 * id goes in the query string, all created without values. The base class collects them through
 * the two fill methods.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Advisor;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class AdvisorGetRequestParamSet extends AbstractGetRequestParamSet<Advisor> {
    
    
    public final HTTPRequestPathIntegerParam advisor_id;
    public final HTTPRequestPathIntegerRangeParam start_end;
    
    public final HTTPRequestQueryStringIntegerParam calendar_id;
    
    
    /**
     * This constructor takes no integration flag and does not call setIntegrationDevEnv, so that
     * inherited setting stays as the base class leaves it.
     */
    public AdvisorGetRequestParamSet() {
        this.advisor_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();
        
        this.calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
    }

    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
        // The advisor id is added before the range, and neither is skipped when it holds no value.
        list.add(this.advisor_id);
        list.add(this.start_end);
    }
    
    
    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
        // This overrides without calling super. Because the base query list is empty, the result
        // is the same either way.
        list.add(this.calendar_id);
    }

}
