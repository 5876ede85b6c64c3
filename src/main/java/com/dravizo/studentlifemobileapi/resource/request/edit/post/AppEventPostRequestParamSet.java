package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;

import java.util.List;

/**
 *
 * We use this class to create the custom JSON body being sent in the HTTP Request
 *
 * Each field is a simple (Key-Value) parameter, named after the key used in the JSON representation.
 * {@link #fillListWithRequestEditParams(List)} adds these parameters to the list passed as parameter
 *
 */
public class AppEventPostRequestParamSet extends AbstractPostRequestParamSet<AppEvent>{

    /**
     * Each field name matches the JSON key passed to its constructor.
     */
    public final HTTPRequestEditIntegerParam device_identifier;
    public final HTTPRequestEditIntegerParam user_id;
    public final HTTPRequestEditArrayParam app_events;

    public AppEventPostRequestParamSet() {
        device_identifier = new HTTPRequestEditIntegerParam("device_identifier");
        user_id = new HTTPRequestEditIntegerParam("user_id");
        // Holds a nested array, converted through PrimitiveObjectsArray to a JSONArray.
        app_events = new HTTPRequestEditArrayParam("app_events");
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {

    }

    /**
     * Only the params added here go into the body. Any new field must be added here too.
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(device_identifier);
        params.add(user_id);
        params.add(app_events);
    }


    /**
     * Requires token authentication, unlike the default inherited from the base set.
     */
    @Override
    public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
        return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
    }
}
