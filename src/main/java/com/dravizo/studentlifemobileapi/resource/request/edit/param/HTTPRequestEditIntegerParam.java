/*
 * Edit parameter for an Integer, sent in the JSON body as an Integer.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;

public class HTTPRequestEditIntegerParam extends AbstractHTTPRequestEditParam<Integer> {
    public HTTPRequestEditIntegerParam(String paramName) {
        super(paramName);
    }

    @Override
    public PrimitiveObject getPrimitiveObjectValueForJSON() {
        // Integer.valueOf throws if the text is null, non-numeric or out of int range.
        return new PrimitiveObject( Integer.valueOf(paramToString()));
    }
}
