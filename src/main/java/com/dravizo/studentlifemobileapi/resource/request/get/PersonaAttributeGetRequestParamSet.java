/*
 * Declares the two path parameters of a GET request for persona attributes, an id and a start/end
 * range, and adds no query-string parameters of its own. Both are public final fields built
 * without values, and fillListWithRequestPathParams appends them id first.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;

import java.util.List;

public class PersonaAttributeGetRequestParamSet extends AbstractGetRequestParamSet<PersonaAttribute> {

    public final HTTPRequestPathIntegerParam user_persona_attribute_data_id;
    public final HTTPRequestPathIntegerRangeParam start_end;
    
    
    public PersonaAttributeGetRequestParamSet() {
        super();
        
        this.user_persona_attribute_data_id = new HTTPRequestPathIntegerParam();
        this.start_end = new HTTPRequestPathIntegerRangeParam();
    }
    
    
    @Override
    protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> param_list) {
        // fillListWithRequestQueryStringParams is not overridden, so only these path parameters
        // come from this class.
        param_list.add(this.user_persona_attribute_data_id);
        param_list.add(this.start_end);
    }
}
