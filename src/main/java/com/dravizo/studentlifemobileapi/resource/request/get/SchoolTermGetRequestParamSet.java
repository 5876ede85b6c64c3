/*
 * Declares a GET request for school terms that adds no parameters; the path-list override leaves
 * the list as it was passed in.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolTerm;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class SchoolTermGetRequestParamSet extends AbstractGetRequestParamSet<SchoolTerm> {

    
    public SchoolTermGetRequestParamSet() {
        super();
    }
    
    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
    }
}
