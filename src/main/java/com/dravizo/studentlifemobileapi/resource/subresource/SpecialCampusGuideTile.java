package com.dravizo.studentlifemobileapi.resource.subresource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campus guide tile that the school's guide customization places apart from its categories
 */
public final class SpecialCampusGuideTile extends CampusGuideTile {
	
	public SpecialCampusGuideTile(JSONObject jo) throws JSONException {
		super(jo);
	}
}
