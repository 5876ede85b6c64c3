/*
 * Builds a final postal address from a JSON object. Only address_type is required; each text line
 * is read with an empty-string default.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address of the user, as the school's records hold it
 */
public final class UserPersonalAddress extends AbstractResource.AbstractSubResource {

	/**
	 * 1: primary address, 0: secondary address
	 */
	public final int address_type;
	public final String address_1;
	public final String address_2;
	public final String address_3;
	public final String city;
	public final String province;
	public final String country;
	public final String postal_code;
	
	
	/**
	 * A missing or non-integer address_type throws JSONException before any text field is read.
	 */
	public UserPersonalAddress(JSONObject jo) throws JSONException {
		super(jo);
		this.address_type = jo.getInt("address_type");
		// Each text field goes through Utils.getJSONOptionalString with "" as its default, so a
		// record lacking some lines still yields an address.
		this.address_1 = Utils.getJSONOptionalString(jo, "address_1", "");
		this.address_2 = Utils.getJSONOptionalString(jo, "address_2", "");
		this.address_3 = Utils.getJSONOptionalString(jo, "address_3", "");
		this.city = Utils.getJSONOptionalString(jo, "city", "");
		this.province = Utils.getJSONOptionalString(jo, "province", "");
		this.country = Utils.getJSONOptionalString(jo, "country", "");
		this.postal_code = Utils.getJSONOptionalString(jo, "postal_code", "");
	}
}
