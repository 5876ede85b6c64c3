/*
 * Edit parameter for a JSON array value. The array is held as a PrimitiveObjectsArray and turned
 * into JSON text by valueToString. getPrimitiveObjectValueForJSON reads the parameter's text back
 * through paramToString and parses it into an org.json JSONArray for the request body.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObject;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;

import org.json.JSONArray;
import org.json.JSONException;

public class HTTPRequestEditArrayParam extends AbstractHTTPRequestEditParam<PrimitiveObjectsArray>{
    public HTTPRequestEditArrayParam(String paramName) {
        super(paramName);
    }


    @Override
    public PrimitiveObject getPrimitiveObjectValueForJSON() {

        try {
            // Parsing throws JSONException on text that is not a JSON array, including an empty
            // string, and the method then returns null.
            String  jsonArray   = paramToString();

            if(jsonArray ==null) return null;

            return new PrimitiveObject(new JSONArray(jsonArray));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Nested PrimitiveObjectsArray elements are converted recursively; all other elements are put
     * in unchanged, so [1, [\"a\"]] becomes the JSONArray [1,[\"a\"]].
     */
    public JSONArray primitiveArrayToJSONArray(PrimitiveObjectsArray array){
        JSONArray   jsonArray   = new JSONArray();

        for(Object obj : array){
            if(obj instanceof PrimitiveObjectsArray)
                obj   = primitiveArrayToJSONArray((PrimitiveObjectsArray) obj);

            jsonArray.put(obj);
        }

        return jsonArray;
    }


    @Override
    protected String valueToString(PrimitiveObjectsArray obj) {

        try {
            // Any failure during conversion, such as a null array, yields an empty string.
            return primitiveArrayToJSONArray(obj).toString();
        }catch (Throwable t){
            return "";
        }
    }
}
