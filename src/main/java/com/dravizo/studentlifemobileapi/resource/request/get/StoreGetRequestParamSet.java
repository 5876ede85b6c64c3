/*
 * Declares the parameters of a GET request for Store resources: a store id or start/end range in
 * the path, and six query-string parameters of integer, string and double type. school_id is
 * private, so the constructor is the only place it receives a value. That same value also sets the
 * inherited nsRequest flag. The overrides append every parameter object to caller-supplied lists
 * for AbstractGetRequestParamSet.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringDoubleParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class StoreGetRequestParamSet extends AbstractGetRequestParamSet<Store> {

	public final HTTPRequestPathIntegerParam store_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();

    /**
     * A public integer parameter keyed "category_id", settable by callers at any time.
     */
    public final HTTPRequestQueryStringIntegerParam category_id = new HTTPRequestQueryStringIntegerParam("category_id");
    /**
     * Private, unlike the other parameters, so code outside this class can set the school id only
     * through the constructor argument.
     */
    private final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
    /**
     * These four final fields have no initializer. Java requires every constructor to assign each
     * of them exactly once, so any added constructor must create them too, or delegate to this
     * one.
     */
    public final HTTPRequestQueryStringStringParam search_str;
    /**
     * latitude and longitude are double-valued parameters, keyed "latitude" and "longitude".
     */
    public final HTTPRequestQueryStringDoubleParam latitude;
    public final HTTPRequestQueryStringDoubleParam longitude;
    public final HTTPRequestQueryStringIntegerParam user_id;
    
    
    /**
     * 
     * @param schoolId Can be null
     */
    public StoreGetRequestParamSet(Integer schoolId) {
    	
        // The school_id field initializer has already run before this constructor body, so
        // school_id exists and can take the value. A null schoolId is stored as is.
        this.school_id.setValue(schoolId);

    	// Each query-string parameter is created with its key, matching the field name.
    	this.search_str = new HTTPRequestQueryStringStringParam("search_str");
    	this.latitude = new HTTPRequestQueryStringDoubleParam("latitude");
    	this.longitude = new HTTPRequestQueryStringDoubleParam("longitude");
    	this.user_id = new HTTPRequestQueryStringIntegerParam("user_id");
    	
    	// True only for a non-null schoolId. For example, null gives false and 4 gives true.
    	this.nsRequest = schoolId != null;
	}
    
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		// Appends store_id then start_end in place.
		list.add(this.store_id);
		list.add(this.start_end);
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// Appends all six query-string parameters in declaration order. This includes the private
		// school_id, which reaches the caller only through this list.
		list.add(this.category_id);
		list.add(this.school_id);
		list.add(this.search_str);
		list.add(this.latitude);
		list.add(this.longitude);
		list.add(this.user_id);
	}
	
}
