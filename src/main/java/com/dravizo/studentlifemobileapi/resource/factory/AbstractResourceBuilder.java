package com.dravizo.studentlifemobileapi.resource.factory;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract resource builder. This class has a method to create a resource
 * from a JSON String from the request result.
 * This class also provides the resource path of the resource.
 *
 * @param <V> type of the built resource
 */
abstract class AbstractResourceBuilder<V extends AbstractResource> {

	protected abstract String getResourcePath();

	/**
	 * Malformed JSON throws JSONException here, before any subclass mapping code sees the data.
	 */
	protected V createResourceFromJSONString(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		return this.createResourceFromJSONObject(jsonObject);
	}

	/**
	 * Subclasses override this to map the object. Without an override every build yields null.
	 */
	protected V createResourceFromJSONObject(JSONObject jsonObject) throws JSONException {
		return null;
	}
}
