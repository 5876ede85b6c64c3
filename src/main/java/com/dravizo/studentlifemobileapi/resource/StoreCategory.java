/*
 * Parses a store category from JSON into public fields; the string constructor parses text and
 * delegates to the JSON constructor. id, name, description and image_url are required and throw
 * JSONException when absent.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreCategory extends AbstractResource {
	/**
	 * Constructor from a string representation of a JSON object
	 * @throws org.json.JSONException
	 */
	public StoreCategory (String storeCategoryStr) throws JSONException {
		this(new JSONObject(storeCategoryStr));
	}
	
	/**
	 * Constructor from a JSON object
	 * @throws org.json.JSONException
	 */
	public StoreCategory (JSONObject storeCategoryObj) throws JSONException {
		super(storeCategoryObj);
		
		this.id = storeCategoryObj.getInt("id");
		this.name = storeCategoryObj.getString("name");
		this.description = storeCategoryObj.getString("description");
		this.image_url = storeCategoryObj.getString("image_url");
		// store_count is optional and declared nullable, so callers must handle null before
		// unboxing.
		this.store_count = Utils.getJSONOptionalInteger(storeCategoryObj, "store_count");
	}

	
	/**
	 * Fields
	 */
	public final int id;
	public final String name;
	public final String description;
	public final String image_url;
	@Nullable
    public final Integer store_count;
}
