/*
 * Holds the single edit parameter for a PUT on a SocialPostCategory identified by an integer id,
 * which goes to the superclass constructor. receive_notification is created without a value and is
 * the only parameter added to the list given to fillListWithRequestEditParams.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

public class SocialPostCategoryPutRequestParamSet extends AbstractPutByIntIdRequestParamSet<SocialPostCategory> {
	
	
    public final HTTPRequestEditIntegerParam receive_notification;
    


	/**
	 * Constructor.
	 * 
	 * @param resourceId
	 * 
	 */
	public SocialPostCategoryPutRequestParamSet(int resourceId) {
		// The id is kept by AbstractPutByIntIdRequestParamSet, not by this class.
		super(resourceId);
		
		this.receive_notification = new HTTPRequestEditIntegerParam("receive_notification");
	}


	
	/* (non-Javadoc)
	 * @see com.dravizo.studentlifemobileapi.resource.request.edit.put.AbstractPutByIntIdRequestParamSet#fillListWithRequestEditParams(java.util.List)
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> parameters) {
        // Added even when the caller set no value on it.
        parameters.add(this.receive_notification);
	}
}
