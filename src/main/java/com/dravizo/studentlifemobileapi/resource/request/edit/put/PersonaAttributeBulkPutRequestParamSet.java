/*
 * Turns a list of (persona attribute id, value) pairs into one bulk PUT for PersonaAttribute. Each
 * pair becomes its own private sub-parameter set, which is added to the bulk set through
 * addParamSet. The value's runtime type decides which of two parameters gets the value. Both
 * parameters share the key "user_values", and only one of them is filled per pair. An empty input
 * list, or one in which every value has an unhandled type, yields a bulk set with no sub-sets.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.value.PrimitiveObjectsArray;
import com.dravizo.utils.tuple.Tuple2NN;

import java.util.List;

public class PersonaAttributeBulkPutRequestParamSet extends AbstractBulkPutRequestParamSet<PersonaAttribute> {
    
    /**
     * Constructor.
     * 
     * @param bulkRequestParams
     * 
     */
    public PersonaAttributeBulkPutRequestParamSet(List<Tuple2NN<Integer, Object>> bulkRequestParams) {
        // Pairs are handled in list order, so sub-sets are added in that order. A repeated
        // attribute id is not merged, and each occurrence yields its own sub-set.
        for (Tuple2NN<Integer, Object> attributePair : bulkRequestParams) {
            PersonaAttributePutRequestParamSet paramSet = new PersonaAttributePutRequestParamSet();
            // The id is set before the value's type is checked, so a sub-set may be built and then
            // thrown away when the value turns out to be unusable.
            paramSet.persona_attribute_id.setValue(attributePair.get1());
            Object attributeValue = attributePair.get2();
            
            // Integer and String values go as a string, lists as an array; other types are skipped
            boolean addSet = true;
            // Example: value 5 becomes the string "5" on user_values_str. A null value fails every
            // instanceof test, reaches the else branch and is dropped. So is a Double such as 2.5.
            if (attributeValue instanceof Integer) {
                paramSet.user_values_str.setValue(attributeValue.toString());
            } else if (attributeValue instanceof String) {
                paramSet.user_values_str.setValue((String) attributeValue);
            } else if (attributeValue instanceof List<?>) {
                // The raw List cast is needed because the element type is unknown here; the
                // warning suppression covers only this declaration.
                @SuppressWarnings({"unchecked", "rawtypes"})
                PrimitiveObjectsArray valuesArray = new PrimitiveObjectsArray((List) attributeValue);
                paramSet.user_values_array.setValue(valuesArray);
            } else {
                addSet = false;
            }
            if (addSet) {
                this.addParamSet(paramSet);
            }
        }
    }
    
    /**
     * Sub-parameter-set for parameters necessary in a bulk put request
     */
    private static class PersonaAttributePutRequestParamSet extends AbstractPutRequestParamSet<PersonaAttribute> {
        
        final HTTPRequestEditIntegerParam persona_attribute_id;
        /**
         * This parameter and user_values_array use the same key "user_values". The outer
         * constructor gives a value to at most one of them in each sub-set.
         */
        final HTTPRequestEditStringParam user_values_str;
        final HTTPRequestEditArrayParam user_values_array;
        
        
        /**
         * All three parameters start without values; only the outer constructor fills them.
         */
        PersonaAttributePutRequestParamSet() {
            this.persona_attribute_id = new HTTPRequestEditIntegerParam("persona_attribute_id");
            this.user_values_str = new HTTPRequestEditStringParam("user_values");
            this.user_values_array = new HTTPRequestEditArrayParam("user_values");
        }
        
        
        /* (non-Javadoc)
         * @see com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutRequestParamSet#fillListWithRequestEditParams(java.util.List)
         */
        @Override
        protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
            // All three parameters are added every time, including the "user_values" one that was
            // given no value.
            parameters.add(this.persona_attribute_id);
            parameters.add(this.user_values_str);
            parameters.add(this.user_values_array); 
        }
    }
}
