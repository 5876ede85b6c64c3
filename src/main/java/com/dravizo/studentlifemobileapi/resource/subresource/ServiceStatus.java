package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How much content the school's services hold (sent with the app configuration when asked for)
 */
public final class ServiceStatus extends AbstractResource.AbstractSubResource {

	public final int num_campus_events;
	public final int num_campus_pois;
	
	
	public ServiceStatus(JSONObject jo) throws JSONException {
		super(jo);
		this.num_campus_events = jo.getInt("num_campus_events");
		this.num_campus_pois = jo.getInt("num_campus_pois");
	}
}
