/*
 * Base for GET parameter sets. It fixes 200 as the success status, supplies an empty query-string
 * list by default, and prefixes the inherited description with a GET marker line.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;

import java.util.List;

public abstract class AbstractGetRequestParamSet<T extends AbstractResource> extends AbstractHTTPRequestParamSet<T> {

    
    @Override
    public int getExpectedHttpResponseCodeForSuccess() {
        // Subclasses inherit 200 as their success code unless they override this method.
        return 200;
    }
    

    @Override
    protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
        // Do nothing (Override to add params in subclasses)
        
    }
    
    
    @Override
    public String toString() {
        // The output begins with "| GET request" on its own line, followed by the base class text.
        return "| GET request\n" + super.toString();
    }

}
