package com.dravizo.studentlifemobileapi.resource.request.edit.param.value;

import org.json.JSONArray;

/**
 * This class is used to wrap a primitive value
 *
 * These values can either be a Boolean, String, Double, Integer, Long or a JSONArray
 */
public final class PrimitiveObject {

    /**
     * Refer to the different constructors
     */
    private final Object    value;

    /**
     * The overloads limit the value to six types. A bare null argument is ambiguous at compile
     * time and needs a cast.
     */
    public PrimitiveObject(Boolean value){
        this.value  = value;
    }

    public PrimitiveObject(Double value){
        this.value  = value;
    }

    public PrimitiveObject(Integer value){
        this.value  = value;
    }

    public PrimitiveObject(Long value){
        this.value  = value;
    }

    public PrimitiveObject(String value){
        this.value  = value;
    }

    public PrimitiveObject(JSONArray value){
        this.value  = value;
    }




    /**
     * May be null, because every constructor accepts null.
     */
    public Object   getValue(){
        return this.value;
    }

}
