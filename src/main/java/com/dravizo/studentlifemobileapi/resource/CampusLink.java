package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an object link/url that can be viewed/accessed by clicking on it (using its link url)
 * with a user friendly name/description/logo
 *
 */
public class CampusLink extends AbstractResource {
	
	public final int id; // 0 if not used
	
	public final String name;
	public final String description;

	public final int link_type;
	
	/**
	 * the raw link url is provided by {@link #getRawLinkURL()}
	 */
	@Deprecated
	public final String link_url;
	@Deprecated
	public final String link_params;
	
	public final String img_url;
	
	public final boolean open_in_browser;

	public CampusLink(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
	public CampusLink(JSONObject json) throws JSONException {
		// Every key except open_in_browser is required; a missing one throws JSONException.
		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.description = json.getString("description");

		this.link_type = json.getInt("link_type");
		this.link_url = json.getString("link_url");
		this.link_params = json.getString("link_params");
		this.img_url = json.getString("img_url");
		this.open_in_browser = Utils.getJSONOptionalBoolean(json, "open_in_browser", false);
	}
	
	public CampusLink(String link_name, String link_url) {
		// The type is derived from the url, and description and image are empty.
		this(link_name, "", getLinkTypeForUrl(link_url), link_url, "", false);
	}
	
	/**
	 * Creates a CampusLink using all field
	 * @param name
	 * @param description
	 * @param link_type
	 * @param link_url
	 * @param img_url
	 * @param open_in_browser - if true, the link will only be opened in web browser
	 */
	public CampusLink(String name, String description, int link_type, String link_url, String img_url, boolean open_in_browser) {
		// 0 marks a link built in the app rather than read from JSON.
		this.id = 0;
		this.name = name;
		this.description = description;
		this.link_type = link_type;
		this.link_url = link_url;
		// An empty string never parses as JSON, so the link-params getters return an empty list or
		// null for these links.
		this.link_params = ""; //will not be used
		this.img_url = img_url;
		this.open_in_browser = open_in_browser;
	}
	
	/**
	 * Util function to get the link type from url
	 * @param link_url
	 * @return the link type
	 */
	private static int getLinkTypeForUrl(String link_url) {
		if (Utils.isStringNullOrEmpty(link_url)) {
			return TYPE_HTTP;
		}
		else if (link_url.startsWith(CampusLinkAppInternalURLS.APP_LINK_PREFIX)) {
			return TYPE_APP_INTERNAL;
		}
		else {
			return TYPE_HTTP;
		}
	}
	
	/**
	 * link_type values come from JSON and are compared against these numbers, so they must not be
	 * renumbered.
	 */
	public static final int TYPE_HTTP = 0;
	public static final int TYPE_IOS_APP = 1;
	public static final int TYPE_AND_APP = 2;
	
	/**
	 * Link type use for internal link_url for the app
	 * the campus_link id can be provided through the link params (link_params["id"]) 
	 */
	public static final int TYPE_APP_INTERNAL = 3;
	
	//Supported by app:
	public static final class CampusLinkAppInternalURLS {
		
		/**
		 * Every internal url below begins with this prefix, which is what getLinkTypeForUrl
		 * checks.
		 */
		public static final String APP_LINK_PREFIX = "dravizo://";
		
		public static final String CAMERA_QR = "dravizo://camera_qr";
		public static final String SEARCH_COURSES = "dravizo://course_search";
		public static final String SEARCH_EXAMS = "dravizo://exam_search";
		
		public static final String TIMETABLE = "dravizo://timetable";
		public static final String SUBSCRIBABLE_CALENDAR = "dravizo://subscribable_calendar";
		public static final String ACADEMIC_CALENDARS_LIST = "dravizo://academic_calendar_list";
		public static final String ORIENTATION = "dravizo://orientation_calendar_list";

		public static final String PROVIDE_FEEDBACK = "dravizo://in_app_feedback";
		
		//events list
		public static final String EVENTS = "dravizo://event_list";
		
		//other lists
		public static final String SCHOOL_CAMPAIGN = "dravizo://school_campaign";
		
		public static final String ADVISORS_LIST = "dravizo://advisor_list";
		public static final String CAMPUS_SERVICE = "dravizo://campus_service";
		public static final String CAMPAIGNS = "dravizo://campaign_list";
		public static final String ATTENDED_EVENT_LIST = "dravizo://attended_event_list";

		public static final String LINKS = "dravizo://default_campus_link_list";
		
		public static final String CAMPUS_SERVICE_LIST = "dravizo://campus_service_list";
		public static final String CAMPUS_LINK_LIST = "dravizo://campus_link_list";
		public static final String STORE_LIST = "dravizo://store_list";
		public static final String JOBS = "dravizo://job_list";
		
		
		public static final String DEALS = "dravizo://deal_store_list";
		
		//other options
		public static final String USER_ORIENTATION_CALENDAR_LIST = "dravizo://user_orientation_calendar_list";
		public static final String CAMPUS_TOUR_LIST = "dravizo://campus_tour_list";
		
		public static final String CAMPUS_POI_LIST = "dravizo://campus_poi_list";

		//getters
		public static final String CAMPUS_POI = "dravizo://campus_poi";
		public static final String CAMPUS_SECURITY = "dravizo://campus_security";
		public static final String CAMPUS_SECURITY_SERVICE = "dravizo://campus_security_service";
		public static final String STORE = "dravizo://store";
		public static final String INTEGRATION_CONFIG = "dravizo://integration_config";

		//courses and exams

		public static final String COURSE_MATERIAL_LIST = "dravizo://user_school_course_material_list";
	}
	
	/**
	 * Gets only the raw link url provided when creating the object
	 * @return the link url provided when creating the object
	 */
	public String getRawLinkURL() {
		return this.link_url;
	}

	/**
	 * dependent of the link type return the link url
	 * if link type is app internal it will return an empty string
	 * otherwise it returns {@link #link_url}
	 * 
	 */
	public String getWebLinkUrl() {
		// Internal links have no web form, so callers get an empty string instead of the internal
		// url.
		if (link_type == CampusLink.TYPE_APP_INTERNAL) {
			return "";
		}
		else {
			return link_url;
		}
	}

	/**
	 * @param name name of the link params
	 * @return an empty list if an exception was thrown
	 */
	@NonNull
	private List<Integer> getIntegerListFromLinkParams(String name) {
		try {
			List<Integer> list = new ArrayList<Integer>();
			// link_params is expected to look like {"ids":[1,2]}. Malformed JSON, a missing key or
			// a non-int element discards the whole list and returns an empty one.
			JSONObject json = new JSONObject(this.link_params);
			JSONArray jsonArray = json.getJSONArray(name);
			for (int i = 0; i < jsonArray.length(); ++i) {
				list.add(Integer.valueOf(jsonArray.getInt(i)));
			}
			return list;
		}
		catch (Throwable e) {
			return new ArrayList<Integer>();
		}
	}
	
	/**
	 * @return an empty list if an exception was thrown
	 */
	@NonNull
	public List<Integer> getIdListFromLinkParams() {
		// Reads the "ids" array from link_params.
		return getIntegerListFromLinkParams("ids");		
	}
	
	/**
	 * @return null if exception was thrown or the id does not exist in the link_params
	 */
	@Nullable
	public Integer getIdFromLinkParams() {
		try {
			JSONObject json = new JSONObject(this.link_params);
			// {"id":7} gives 7. getInt also accepts a numeric string such as "7". A missing key
			// gives null.
			int id = json.getInt("id");
			return Integer.valueOf(id);
		}
		catch (Throwable e) {
			return null;
		}
	}
	
	/**
	 * @return an empty list if an exception was thrown
	 */
	@NonNull
	public List<Integer> getCategoryIdListFromLinkParams() {
		// Reads the "category_ids" array from link_params.
		return getIntegerListFromLinkParams("category_ids");		
	}

	/**
	 * @return an empty list if an exception was thrown
	 */
	@NonNull
	public List<Integer> getXCategoryIdListFromLinkParams() {
		// Reads the "x_category_ids" array from link_params.
		return getIntegerListFromLinkParams("x_category_ids");		
	}
}
