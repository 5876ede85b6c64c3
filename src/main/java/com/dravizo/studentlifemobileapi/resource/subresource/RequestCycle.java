/*
 * Turns a JSON array of authentication steps into RequestCycle objects, one per element and in
 * array order. The class declares no fields of its own and hands each object to the superclass
 * constructor.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request/response step of an integration's client side authentication (see {@link com.dravizo.studentlifemobileapi.resource.IntegrationData#client_auth})
 */
public final class RequestCycle extends AbstractResource.AbstractSubResource {
	
	public RequestCycle(JSONObject jo) throws JSONException {
		super(jo);
	}
	
	/**
	 * An empty array gives an empty list. If any element is not a JSON object, getJSONObject
	 * throws JSONException and no list is returned.
	 */
	public static List<RequestCycle> createListFromJSON(JSONArray arr) throws JSONException {
		List<RequestCycle> list = new ArrayList<RequestCycle>();
		for(int i = 0; i < arr.length(); i++){
			list.add(new RequestCycle(arr.getJSONObject(i)));
		}
		return list;
	}
}
