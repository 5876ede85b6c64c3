/*
 * Holds a job listing read from a JSON object or a parsed string. It contains the posting text,
 * the store's contact details, contract timing, tag and year-of-study string lists, several
 * job-type flags, and an optional email and phone. Required keys use the strict getters and throw
 * JSONException when missing, while the lists and flags go through Utils helpers. The nested
 * YearOfStudyCode enum maps study levels to short codes, but the constructor does not use it.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JobListing extends AbstractResource {
	/**
	 * Each constant carries a short code; for example, MASTER_GRADUATE_ANY_YEAR has "MS".
	 * year_of_study keeps its raw strings and is not converted to this enum.
	 */
	public enum YearOfStudyCode {
		UNDERGRADUATE_FIRST_YEAR("U1"), UNDERGRADUATE_SECOND_YEAR("U2"), UNDERGRADUATE_THIRD_YEAR("U3"), UNDERGRADUATE_FOURTH_YEAR(
				"U4"), MASTER_GRADUATE_ANY_YEAR("MS"), POST_GRADUATE_PHD_ANY_YEAR("PHD");

		public final String codeString;

		YearOfStudyCode(String codeString) {
			this.codeString = codeString;
		}
	}

	public final int id;
	public final String title;
	public final String description;
	public final String how_to_apply;

	public final int store_id;
	public final String store_name;
	public final String store_logo_url;
	public final String store_email;
	public final String store_phone;
	public final String store_website;

	/**
	 * contract_length, application_deadline and contract_start are plain ints, read with no unit
	 * conversion.
	 */
	public final int contract_length;
	public final int application_deadline;
	public final int contract_start;

	public final List<String> tags;
	public final List<String> year_of_study;

	public final boolean is_full_time;
	public final boolean is_part_time;
	public final boolean is_summer;

	public final boolean is_internship;
	public final boolean is_credited;
	public final boolean is_volunteer;
	public final boolean is_oncampus;

	// optional fields (can be null)
	@Nullable
	public final String email;
	@Nullable
	public final String phone;

	public JobListing(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	public JobListing(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.title = json.getString("title");
		this.description = json.getString("description");
		this.how_to_apply = json.getString("how_to_apply");
		this.store_id = json.getInt("store_id");
		this.store_name = json.getString("store_name");

		this.store_logo_url = json.getString("store_logo_url");
		this.store_email = json.getString("store_email");
		this.store_phone = json.getString("store_phone");
		this.store_website = json.getString("store_website");
		this.contract_length = json.getInt("contract_length");
		this.application_deadline = json.getInt("application_deadline");
		this.contract_start = json.getInt("contract_start");
		this.tags = Utils.getJSONStringArray(json, "tags");
		this.year_of_study = Utils.getJSONStringArray(json, "year_of_study");
		// The job-type flags use Utils.getJSONBoolean, while the text and number fields above use
		// the strict getters.
		this.is_full_time = Utils.getJSONBoolean(json, "is_full_time");
		this.is_part_time = Utils.getJSONBoolean(json, "is_part_time");
		this.is_summer = Utils.getJSONBoolean(json, "is_summer");
		this.is_internship = Utils.getJSONBoolean(json, "is_internship");
		this.is_credited = Utils.getJSONBoolean(json, "is_credited");
		this.is_volunteer = Utils.getJSONBoolean(json, "is_volunteer");
		this.is_oncampus = Utils.getJSONBoolean(json, "is_oncampus");

		// Only email and phone are optional here; store_email and store_phone above are required.
		this.email = Utils.getJSONOptionalString(json, "email");
		this.phone = Utils.getJSONOptionalString(json, "phone");
	}
}
