/*
 * Models a school persona (a user role choice) decoded from JSON and gives a static helper that
 * orders personas by rank. The comparator puts null entries first and orders the rest by rising
 * rank. login_requirement defaults to required and pretour_enabled defaults to true when their
 * keys are missing.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolPersona extends AbstractResource {

	public final int id;
	public final String name;
	public final int rank;
	public final boolean cre_enabled;
	public final int login_requirement; // 1 = required, 0 = optional, -1 = forbidden
	public final boolean pretour_enabled;

	public static final int LOGIN_REQUIREMENT_REQUIRED = 1;
	public static final int LOGIN_REQUIREMENT_OPTIONAL = 0;
	public static final int LOGIN_REQUIREMENT_FORBIDDEN = -1;

	/**
	 * Shared, stateless comparator; identical references, including two nulls, compare equal.
	 */
	private static final Comparator<SchoolPersona> SCHOOL_PERSONA_COMPARATOR = new Comparator<SchoolPersona>() {
		@Override
		public int compare(SchoolPersona p1, SchoolPersona p2) {
			if(p1 == p2) {
				return 0;
			}
			if(p1 == null) {
				return -1;
			}
			if(p2 == null) {
				return 1;
			}
			// Lower rank sorts first: ranks 3 and 1 give 2, so the rank 1 persona comes before the
			// rank 3 one.
			return p1.rank - p2.rank;
		}
	};


	public SchoolPersona(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		this.rank = jsonObject.getInt("rank");
		// Always false from this constructor; no JSON key is read for it.
		this.cre_enabled = false;
		// Missing key gives 1, LOGIN_REQUIREMENT_REQUIRED.
		this.login_requirement = Utils.getJSONOptionalInteger(jsonObject, "login_requirement", 1);
		this.pretour_enabled = Utils.getJSONOptionalBoolean(jsonObject, "pretour_enabled", true);
	}


	/**
	 * Sorts the given list in place with Collections.sort and returns the same reference; a null
	 * list is returned as null, and the list must be modifiable.
	 */
	public static List<SchoolPersona> sortListWithRank(@Nullable List<SchoolPersona> personas) {
		if(personas != null) {
			Collections.sort(personas, SCHOOL_PERSONA_COMPARATOR);
		}
		return personas;
	}

}
