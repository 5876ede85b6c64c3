/*
 * Declares the parameters a GET request for job listings can carry: two path parameters, an id and
 * a start/end range, and twelve named query-string filters. Each parameter is a public final field
 * built once in the constructor, and setValue is called on none of them, so a caller sets values
 * only on the fields it needs. The two overrides append the fields to the lists passed in, path
 * parameters to one list and query-string parameters to the other.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringLongParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class JobListingGetRequestParamSet extends AbstractGetRequestParamSet<JobListing> {

    /**
     * Path parameters are built without a key string, unlike the query-string fields below, so
     * their order in fillListWithRequestPathParams is all this class says about where they go.
     */
    public final HTTPRequestPathIntegerParam job_listing_id;
    public final HTTPRequestPathIntegerRangeParam start_end;
    
    public final HTTPRequestQueryStringStringParam year_of_study;
    /**
     * The is_* flags use the integer parameter type, not a boolean one, so a caller sets them with
     * numbers.
     */
    public final HTTPRequestQueryStringIntegerParam is_full_time;
    public final HTTPRequestQueryStringIntegerParam is_part_time;
    public final HTTPRequestQueryStringIntegerParam is_summer;
    public final HTTPRequestQueryStringIntegerParam is_internship;
    public final HTTPRequestQueryStringIntegerParam is_credited;
    public final HTTPRequestQueryStringIntegerParam is_volunteer;
    public final HTTPRequestQueryStringIntegerParam is_oncampus;
    /**
     * These two use the long parameter type, unlike the integer flags, and are separate fields, so
     * either can be set without the other.
     */
    public final HTTPRequestQueryStringLongParam contract_start_start;
    public final HTTPRequestQueryStringLongParam contract_start_end;
    public final HTTPRequestQueryStringStringParam search_str;
    public final HTTPRequestQueryStringIntegerParam available_tags_only;
    
    
    public JobListingGetRequestParamSet() {
        super();
        
        this.job_listing_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();
        
        // Each string is the key the parameter is sent under and matches its field name; renaming
        // one without the other splits them.
        this.year_of_study = new HTTPRequestQueryStringStringParam("year_of_study");
        this.is_full_time = new HTTPRequestQueryStringIntegerParam("is_full_time");
        this.is_part_time = new HTTPRequestQueryStringIntegerParam("is_part_time");
        this.is_summer = new HTTPRequestQueryStringIntegerParam("is_summer");
        this.is_internship = new HTTPRequestQueryStringIntegerParam("is_internship");
        this.is_credited = new HTTPRequestQueryStringIntegerParam("is_credited");
        this.is_volunteer = new HTTPRequestQueryStringIntegerParam("is_volunteer");
        this.is_oncampus = new HTTPRequestQueryStringIntegerParam("is_oncampus");
        this.contract_start_start = new HTTPRequestQueryStringLongParam("contract_start_start");
        this.contract_start_end = new HTTPRequestQueryStringLongParam("contract_start_end");
        this.search_str = new HTTPRequestQueryStringStringParam("search_str");
        this.available_tags_only = new HTTPRequestQueryStringIntegerParam("available_tags_only");
    }


    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
        param_list.add(this.job_listing_id);
        param_list.add(this.start_end);
    }


    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> qsparam_list) {
        qsparam_list.add(this.year_of_study);
        qsparam_list.add(this.is_full_time);
        qsparam_list.add(this.is_part_time);
        qsparam_list.add(this.is_summer);
        qsparam_list.add(this.is_internship);
        qsparam_list.add(this.is_credited);
        qsparam_list.add(this.is_volunteer);
        qsparam_list.add(this.is_oncampus);
        qsparam_list.add(this.contract_start_start);
        qsparam_list.add(this.contract_start_end);
        qsparam_list.add(this.search_str);
        qsparam_list.add(this.available_tags_only);
    }
}
