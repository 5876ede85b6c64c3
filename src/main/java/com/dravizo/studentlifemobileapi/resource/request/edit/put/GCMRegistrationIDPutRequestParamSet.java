/*
 * Builds the parameters for a PUT on a GCMRegistrationID: one path parameter holding the
 * registration id string, and two integer edit parameters keyed "school_id" and "is_activated".
 * The constructor sets values for the path parameter and school_id, and sets nsRequest from
 * whether a school id was given. It leaves is_activated without a value for the caller to set
 * through the public field. The two fill overrides add the path parameter and the edit parameters
 * to the lists they receive.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathStringParam;

import java.util.List;

public class GCMRegistrationIDPutRequestParamSet extends AbstractPutRequestParamSet<GCMRegistrationID> {
	
    public final HTTPRequestPathStringParam gcm_reg_id; //url param
    

    public final HTTPRequestEditIntegerParam school_id;
    public final HTTPRequestEditIntegerParam is_activated;
    
    

    /**
     * Constructor.
     * 
     * @param schoolId
     * @param gcmRegId
     * 
     */
    public GCMRegistrationIDPutRequestParamSet(@Nullable Integer schoolId, String gcmRegId) {
        this.gcm_reg_id = new HTTPRequestPathStringParam();
        this.gcm_reg_id.setValue(gcmRegId);
        
        this.school_id = new HTTPRequestEditIntegerParam("school_id");
        this.school_id.setValue(schoolId);
        
        this.is_activated = new HTTPRequestEditIntegerParam("is_activated");
        
        
        // nsRequest is true only when a school id is supplied; for example, new
        // GCMRegistrationIDPutRequestParamSet(null, id) leaves it false.
        this.nsRequest = (schoolId != null);
    }
    


    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> parameters) {
        parameters.add(this.gcm_reg_id);
    }



    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
        // Both edit parameters are added whether or not a value was set on them.
        parameters.add(this.school_id);

        parameters.add(this.is_activated);
    }

}
