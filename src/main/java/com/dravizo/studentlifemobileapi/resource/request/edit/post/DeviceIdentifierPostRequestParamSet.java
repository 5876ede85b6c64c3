package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.request.AbstractHTTPRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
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
public class DeviceIdentifierPostRequestParamSet extends AbstractPostRequestParamSet<DeviceIdentifier> {

    public final HTTPRequestEditStringParam os_ver;
    public final HTTPRequestEditStringParam device_model;

    /**
     * Each field name matches the JSON key passed to its constructor.
     */
    public DeviceIdentifierPostRequestParamSet() {
        os_ver = new HTTPRequestEditStringParam("os_ver");
        device_model = new HTTPRequestEditStringParam("device_model");
    }

    /**
     * Only these two params are sent. A new field must also be added here.
     */
    @Override
    protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> params) {
        params.add(os_ver);
        params.add(device_model);
    }

    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> params) {

    }

    /**
     * Requires token authentication for this POST.
     */
    @Override
    public AbstractHTTPRequestParamSet.RequiredAuthenticationType getAuthenticationType() {
        return AbstractHTTPRequestParamSet.RequiredAuthenticationType.TOKEN;
    }

}
