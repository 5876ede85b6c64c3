/*
 * Declares the parameters of a GET request for search: a start/end range in the path and four
 * query-string parameters. The constructor's school id is stored in a private school_id parameter
 * and decides the inherited nsRequest flag, so both stay fixed after construction. The other
 * fields are public for the caller to set.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Search;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class SearchGetRequestParamSet extends AbstractGetRequestParamSet<Search> {

    public final HTTPRequestPathIntegerRangeParam start_end;
    
    /**
     * Private with no setter in this class, so the constructor argument is its only source of a
     * value.
     */
    private final HTTPRequestQueryStringIntegerParam school_id;
    
    public final HTTPRequestQueryStringIntegerParam get_searchable_obj_types;
    public final HTTPRequestQueryStringStringParam search_str;
    public final HTTPRequestQueryStringStringParam obj_types;
    
    
    public SearchGetRequestParamSet(Integer school_id) {
        super();
        
        this.start_end = new HTTPRequestPathIntegerRangeParam();
        
        this.school_id = new HTTPRequestQueryStringIntegerParam("school_id");
        this.school_id.setValue(school_id);
        
        // get_searchable_obj_types uses the integer parameter type, so a caller sets it with a
        // number rather than a boolean.
        this.get_searchable_obj_types = new HTTPRequestQueryStringIntegerParam("get_searchable_obj_types");
        
        this.search_str = new HTTPRequestQueryStringStringParam("search_str");
        this.obj_types = new HTTPRequestQueryStringStringParam("obj_types");
        
        // For example, new SearchGetRequestParamSet(3) sets school_id to 3 and nsRequest to true,
        // while passing null gives nsRequest false.
        this.nsRequest = school_id != null; //A given school id makes this a NS request
    }

    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
        param_list.add(this.start_end);
    }


    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> qsparam_list) {
        // school_id is appended first, even when it was built from null.
        qsparam_list.add(this.school_id);
        qsparam_list.add(this.get_searchable_obj_types);
        qsparam_list.add(this.search_str);
        qsparam_list.add(this.obj_types);
    }
}
