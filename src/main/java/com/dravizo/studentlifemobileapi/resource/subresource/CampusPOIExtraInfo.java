/*
 * Extra POI data holding polyline segments, read as a list of strings from the "polyline_segs"
 * array of the given JSON object.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusPOIExtraInfo extends AbstractResource.AbstractSubResource {
	
	public final List<String> polyline_segs;

	public CampusPOIExtraInfo(JSONObject jo) throws JSONException {
		this.polyline_segs = Utils.getJSONStringArray(jo, "polyline_segs");
	}
	

}
