/*
 * Declares a GET request for the recommendation feed that adds no parameters of its own: the
 * constructor only calls super.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.RecommendationFeed;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

public class RecommendationFeedGetRequestParamSet extends AbstractGetRequestParamSet<RecommendationFeed> {

    public RecommendationFeedGetRequestParamSet() {
        super();
        
    }


    /**
     * Left empty, so the list passed in comes back unchanged.
     */
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
    }
}
