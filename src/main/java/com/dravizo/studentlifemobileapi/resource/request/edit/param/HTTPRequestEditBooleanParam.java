/*
 * Edit parameter for a Boolean, sent in the JSON body as a Boolean.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;

public class HTTPRequestEditBooleanParam extends AbstractHTTPRequestEditParam<Boolean> {
    public HTTPRequestEditBooleanParam(String paramName) {
        super(paramName);
    }


    @Override
    public PrimitiveObject getPrimitiveObjectValueForJSON() {
        // Boolean.valueOf gives true only for the text "true" in any case; null or any other text
        // gives false.
        return new PrimitiveObject( Boolean.valueOf(paramToString()));
    }
}
