/*
 * Holds the edit parameters for a PUT on a UserContentVote. Unlike the by-id sets, its constructor
 * takes no id. The target is named only by the content_type and content_id edit parameters, with
 * vote_type alongside them. All three integer parameters start without values, are set by the
 * caller through public fields, and are added in that order to the list given to
 * fillListWithRequestEditParams.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserContentVote;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

public class UserContentVotePutRequestParamSet extends AbstractPutRequestParamSet<UserContentVote> {
    
    
    public final HTTPRequestEditIntegerParam content_type;
    public final HTTPRequestEditIntegerParam content_id;
    public final HTTPRequestEditIntegerParam vote_type;
    
    
    
    /**
     * Constructor.
     * 
     */
    public UserContentVotePutRequestParamSet() {
        
        // No values are given here; the caller must set content_type and content_id to point the
        // vote at anything.
        this.content_type = new HTTPRequestEditIntegerParam("content_type");
        this.content_id = new HTTPRequestEditIntegerParam("content_id");
        this.vote_type = new HTTPRequestEditIntegerParam("vote_type");

    }
    
    
    
    /* (non-Javadoc)
     * @see com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutRequestParamSet#fillListWithRequestEditParams(java.util.List)
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
        // All three are added each time, whether set or not.
        parameters.add(this.content_type);
        parameters.add(this.content_id);
        parameters.add(this.vote_type);
    }

}
