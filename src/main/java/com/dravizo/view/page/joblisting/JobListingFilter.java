/*
 * Holds job search criteria: seven job-type flags and a free-text search. It compares two sets of
 * criteria field by field and converts them to web request parameters, where an unchecked flag or
 * empty text is sent as null instead of a value.
 */
package com.dravizo.view.page.joblisting;

import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;

public class JobListingFilter {

	public boolean fullTime = false;
	public boolean partTime = false;
	public boolean summer = false;
	public boolean internship = false;
	public boolean credited = false;
	public boolean volunteer = false;
	public boolean onCampus = false;

	/**
	 * Starts empty rather than null, because equals calls searchStr.equals on it.
	 */
	public String searchStr = "";

	/**
	 * Maps true to 1 and maps false or null to null. For example, fullTime false gives null, so
	 * is_full_time carries no value.
	 */
	private Integer booleanObjectToInteger(Boolean value) {
		if (value != null && value) {
			return 1;
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof JobListingFilter)) {
			return false;
		}
		JobListingFilter other = (JobListingFilter) obj;


		// Every flag and the text must match. The filter page uses this to skip a reload when
		// nothing was changed.
		return this.fullTime == other.fullTime &&
				this.partTime == other.partTime &&
				this.summer == other.summer &&
				this.internship == other.internship &&
				this.credited == other.credited &&
				this.volunteer == other.volunteer &&
				this.onCampus == other.onCampus &&
				this.searchStr.equals(other.searchStr);
	}

	/**
	 * This method is used in the get request web service calls to obtain a
	 * JobListingGetRequestParamSet object
	 *
	 * @see JobListingGetRequestParamSet
	 */
	public JobListingGetRequestParamSet toGetRequestParamSet() {
		JobListingGetRequestParamSet params = new JobListingGetRequestParamSet();

		params.is_full_time.setValue(booleanObjectToInteger(this.fullTime));
		params.is_part_time.setValue(booleanObjectToInteger(this.partTime));
		params.is_summer.setValue(booleanObjectToInteger(this.summer));
		params.is_internship.setValue(booleanObjectToInteger(this.internship));
		params.is_credited.setValue(booleanObjectToInteger(this.credited));
		params.is_volunteer.setValue(booleanObjectToInteger(this.volunteer));
		params.is_oncampus.setValue(booleanObjectToInteger(this.onCampus));

		// Empty text becomes null, matching how unchecked flags are sent.
		params.search_str.setValue("".equals(searchStr)?null:this.searchStr);

		return params;
	}

}
