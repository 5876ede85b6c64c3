/*
 * Edit parameter for a Double, sent in the JSON body as a Double.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;

public class HTTPRequestEditDoubleParam extends AbstractHTTPRequestEditParam<Double> {
    public HTTPRequestEditDoubleParam(String paramName) {
        super(paramName);
    }


    @Override
    public PrimitiveObject getPrimitiveObjectValueForJSON() {
        // Double.valueOf throws if the text is null or not a number.
        return new PrimitiveObject( Double.valueOf(paramToString()));
    }
}
