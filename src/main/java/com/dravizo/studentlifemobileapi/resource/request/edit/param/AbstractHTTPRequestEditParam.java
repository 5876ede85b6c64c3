package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestNamedParam;

/**
 * A named parameter whose value is written into the JSON body of an edit request.
 */
public abstract class AbstractHTTPRequestEditParam<T> extends AbstractHTTPRequestNamedParam<T>{

    public AbstractHTTPRequestEditParam(String paramName) {
        super(paramName);
    }

    /**
     * Returns the value of this parameter wrapped in a PrimitiveObject,
     * to be put in the JSON body of the request.
     *
     * @return the wrapped value
     */
    public abstract PrimitiveObject getPrimitiveObjectValueForJSON();

    /**
     * A null value throws NullPointerException here. Subclasses that must handle null or nested
     * values override this.
     */
    @Override
    protected String valueToString(T obj) {
        return obj.toString();
    }
}
