/*
 * Holds the edit parameters for a PUT on a Store identified by an integer id, which goes to the
 * superclass constructor. Two integer parameters, keyed "fav" and "like", are created without
 * values and exposed for the caller to set. fillListWithRequestEditParams adds both, fav first, to
 * the list it is given.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

public class StorePutRequestParamSet extends AbstractPutByIntIdRequestParamSet<Store> {
	
	
    public final HTTPRequestEditIntegerParam fav;
    public final HTTPRequestEditIntegerParam like;



	/**
	 * Constructor.
	 * 
	 * @param resourceId
	 * 
	 */
	public StorePutRequestParamSet(int resourceId) {
		// The id is handled by AbstractPutByIntIdRequestParamSet.
		super(resourceId);
		
        // The key strings match the field names only by convention.
        this.fav = new HTTPRequestEditIntegerParam("fav");
        this.like = new HTTPRequestEditIntegerParam("like");
	}


	
	/* (non-Javadoc)
	 * @see com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutByIntIdRequestParamSet#fillListWithRequestEditParams(java.util.List)
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
	    // Both are added on every call, set or not.
	    parameters.add(this.fav);
	    parameters.add(this.like);
	}
}
