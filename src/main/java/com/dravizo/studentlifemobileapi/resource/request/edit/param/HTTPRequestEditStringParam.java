/*
 * Edit parameter for a String, sent in the JSON body as a String.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;

public class HTTPRequestEditStringParam  extends AbstractHTTPRequestEditParam<String> {
    public HTTPRequestEditStringParam(String paramName) {
        super(paramName);
    }


    @Override
    public PrimitiveObject getPrimitiveObjectValueForJSON() {
        // The text is wrapped as it stands, so a null text is wrapped as null.
        return new PrimitiveObject(paramToString());
    }
}
