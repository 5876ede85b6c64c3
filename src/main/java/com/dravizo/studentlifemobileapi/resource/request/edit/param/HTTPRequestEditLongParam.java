/*
 * Edit parameter for a Long, sent in the JSON body as a Long.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;

public class HTTPRequestEditLongParam extends AbstractHTTPRequestEditParam<Long> {
    public HTTPRequestEditLongParam(String paramName) {
        super(paramName);
    }


    @Override
    public PrimitiveObject getPrimitiveObjectValueForJSON() {
        // Long.valueOf throws if the text is null, non-numeric or out of long range.
        return new PrimitiveObject( Long.valueOf(paramToString()));
    }
}
