/*
 * An ordered list of JSON-compatible values: Boolean, String, Double, Integer, Long, JSONObject
 * and nested PrimitiveObjectsArray. The typed add methods append to one shared list, and the
 * iterator hands that list's contents to HTTPRequestEditArrayParam for conversion to a JSONArray.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.param.value;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * This class is used to represent an object JSON Array
 */
public class PrimitiveObjectsArray implements Iterable<Object> {

    private final List<Object> objectsList;

    public PrimitiveObjectsArray() {
        objectsList     = new ArrayList<>();
    }


    /**
     * Elements are copied in order, and nested Lists become nested arrays. Any other type, or
     * null, is dropped without error, so [true, "x", [1, 2L], 3.5f] becomes [true, "x", [1, 2L]].
     */
    public PrimitiveObjectsArray(@NonNull List arrayList){
        this();

        for(Object obj : arrayList){
            if(obj instanceof Boolean){
                addBoolean((Boolean) obj);
                continue;
            }

            if(obj instanceof String){
                addString((String) obj);
                continue;
            }

            if(obj instanceof List<?>){
                addArray(new PrimitiveObjectsArray((List) obj));
                continue;
            }

            if(obj instanceof Double){
                addDouble((Double) obj);
                continue;
            }

            if(obj instanceof Integer){
                addInteger((Integer) obj);
                continue;
            }

            if(obj instanceof JSONObject){
                addJSONObject((JSONObject) obj);
                continue;
            }

            if(obj instanceof Long){
                addLong((Long) obj);
                continue;
            }

        }
    }




    public void addArray(PrimitiveObjectsArray array){
        objectsList.add(array);
    }


    public void addBoolean(Boolean bool){
        objectsList.add(bool);
    }

    public void addDouble(Double doubleValue){
        objectsList.add(doubleValue);
    }

    public void addInteger(Integer integer){
        objectsList.add(integer);
    }

    public void addJSONObject(JSONObject json){
        objectsList.add(json);
    }


    public void addLong(Long longValue){
        objectsList.add(longValue);
    }

    public void addString(String string){
        objectsList.add(string);
    }

    @Override
    public Iterator<Object> iterator() {
        // The iterator belongs to the inner list itself, so calling its remove changes this array.
        return objectsList.iterator();
    }

    public void removeArray(PrimitiveObjectsArray array) {
        // List.remove(Object) removes only the first equal element. Nested arrays do not override
        // equals, so only the same instance matches.
        objectsList.remove(array);

    }

    public void removeBoolean(Boolean bool) {
        objectsList.remove(bool);
    }

    public void removeDouble(Double doubleValue) {
        objectsList.remove(doubleValue);
    }

    public void removeInteger(Integer integer) {
        // The Integer argument selects remove(Object), not remove(int index). Equality is by type,
        // so a Long 1 is not removed by an Integer 1.
        objectsList.remove(integer);
    }

    public void removeJSONObject(JSONObject json) {
        objectsList.remove(json);
    }

    public void removeLong(Long longValue) {
        objectsList.remove(longValue);
    }

    public void removeString(String string) {
        objectsList.remove(string);
    }
}
