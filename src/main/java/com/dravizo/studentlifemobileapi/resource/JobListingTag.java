/*
 * Holds a job-listing tag name and its listing count, read from a JSON object as a sub-resource.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class JobListingTag extends AbstractResource.AbstractSubResource {
		public final String name;
		public final int job_listing_count;

		public JobListingTag(JSONObject json) throws JSONException {
			super(json);
			this.name = json.getString("name");
			this.job_listing_count = json.getInt("job_listing_count");
		}
}
