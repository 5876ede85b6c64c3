/*
 * Builds the app's configuration from a server JSON object and answers questions about it. The
 * constructor reads the required keys strictly, so any missing one throws JSONException. It builds
 * the campus guide, sorted by category rank. The guide is scanned for the campus security service
 * link, either for any tile or only for featured ones. getTosHTMLText turns tos_str into HTML by
 * replacing each placeholder key from tos_data_dict with a link or plain text.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.studentlifemobileapi.resource.subresource.FeatureInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.ServiceStatus;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppConfiguration extends AbstractResource {

	public final FeatureInfo feature_info;
	
	public final String xmpp_host;
	public final int post_char_limit;
	public final int chat_char_limit;
	public final int thread_hidden_threshold;
	public final boolean has_update;
	public final boolean is_update_mandatory;
	public final String campus_wall_fb_share_url;
	public final String event_fb_share_url;
	public final String club_fb_share_url;
	
	public final boolean skip_onboarding;
	
	public final List<CampusGuideCategory> personalized_guide;

	public final ServiceStatus service_status;
	
	public final String tos_str;
	@Nullable
	public final String tos_data_dict;
	
	public final boolean disable_amplitude;

	public AppConfiguration(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
	public AppConfiguration(JSONObject json) throws JSONException {
		super(json);
		
		// feature_info must be present, because getJSONObject throws when the key is missing.
		this.feature_info = new FeatureInfo(json.getJSONObject("feature_info"));
		
		this.xmpp_host = json.getString("xmpp_host");
		this.post_char_limit = json.getInt("post_char_limit");
		this.chat_char_limit = json.getInt("chat_char_limit");
		this.thread_hidden_threshold = json.getInt("thread_hidden_threshold");

		this.has_update = Utils.getJSONBoolean(json, "has_update");

		this.is_update_mandatory = Utils.getJSONBoolean(json, "is_update_mandatory");
		this.campus_wall_fb_share_url = json.getString("campus_wall_fb_share_url");
		this.event_fb_share_url = json.getString("event_fb_share_url");		
		this.club_fb_share_url = json.getString("club_fb_share_url");

		this.skip_onboarding = Utils.getJSONOptionalBoolean(json, "skip_onboarding", false);
		
		// personalized_guide is always required here. guide_customization is only read when that
		// array is empty, so it is only required in that case.
		this.personalized_guide = ResourceFactory.createResourcesListFromJSON(CampusGuideCategory.class, json.getJSONArray("personalized_guide"));
		
		//fall back to guide_customization when personalized_guide is empty
		if (this.personalized_guide.isEmpty()) {
			this.personalized_guide.addAll(ResourceFactory.createResourcesListFromJSON(CampusGuideCategory.class, json.getJSONArray("guide_customization")));
		}

		// Sorting happens after the fallback, so either source ends up ordered by the rank
		// comparator.
		Collections.sort(this.personalized_guide, CampusGuideCategory.BY_RANK_COMPARATOR);

		// service_status stays null when the key is absent.
		this.service_status = json.has("service_status") ?  new ServiceStatus(json.getJSONObject("service_status")) : null;

		this.tos_str = Utils.getJSONOptionalString(json, "tos_str", "");
		this.tos_data_dict = Utils.getJSONOptionalString(json, "tos_data_dict");
		
		this.disable_amplitude = Utils.getJSONOptionalBoolean(json, "disable_amplitude", false);
	}
	
	/**
	 * return the security service link if it the provided tile
	 * @param tile
	 * @return null if it is not a security service
	 */
	public static CampusLink getSecurityServiceLink(CampusGuideTile tile) {
		// A tile counts as the security service only when its single extra-info link is of type
		// TYPE_APP_INTERNAL and its URL equals the campus security service constant. Any other
		// link, or none, yields null.
		CampusLink link = tile.getSingleCampusLinkFromExtraInfo();
		if (link != null && link.link_type == CampusLink.TYPE_APP_INTERNAL && CampusLink.CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE.equals(link.link_url)) {
			return link;
		}
		return null;
	}
	
	/**
	 * Returns the security service link
	 * @return null if the security service is not in the guide
	 */
	public CampusLink getSecurityServiceLink() {
		// The scan returns the first match in sorted category order, then in tile order within
		// each category.
		for (CampusGuideCategory category : this.personalized_guide) {
			for (CampusGuideTile tile : category.tiles) {
				CampusLink link = getSecurityServiceLink(tile);
				if (link != null) {
					return link;
				}
			}
		}
		return null;
	}

	/**
	 * Return the html string of the terms of services after replacing the tos_data_dict values
	 * @return a fully formatted html string, or an empty string if tos_data_dict cannot be parsed
	 */
	public String getTosHTMLText() {
		
		Map<String,Tuple2<String,String>> tosStringsMap = new HashMap<String, Tuple2<String,String>>();

		// Any failure while building the map is caught below, and the method then returns an empty
		// string rather than partially substituted HTML.
		try {
			JSONObject tos_json = new JSONObject(this.tos_data_dict);
			
			Iterator<String> keys = tos_json.keys();
			while (keys.hasNext()) {
				String string = keys.next();
				// Each value must be an array with the display name at index 0 and the URL at
				// index 1. For example, key "%p" with ["Privacy", ""] maps to the plain word
				// Privacy.
				JSONArray array = tos_json.getJSONArray(string);
				String displayName = array.getString(0);
				String url = array.getString(1);
				
				tosStringsMap.put(string, new Tuple2<String, String>(displayName, url));
			}
			
		} 
		catch (Throwable e) {
			e.printStackTrace();
			return "";
		}

		String html = this.tos_str;
		for (String key : tosStringsMap.keySet()) {
			Tuple2<String,String> replacement = tosStringsMap.get(key);
			String replacement_html = "";

			// There are three cases. An empty name and URL removes the key. An empty URL leaves
			// only the name as text. Otherwise the key becomes an anchor wrapping the name.
			if (Utils.isStringNullOrEmpty(replacement.get2())) {

				if  (Utils.isStringNullOrEmpty(replacement.get1())) {
					replacement_html = "";
				}
				else {
					replacement_html = replacement.get1();
				}
			}
			else {
				replacement_html = "<a href=" + replacement.get2() + ">" + replacement.get1() + "</a>"; 
			}

			// Pattern.quote makes regex characters in the key match literally, and every
			// occurrence of the key is replaced.
			html = html.replaceAll(Pattern.quote(key), replacement_html);
		}

		html = "<html>" + html + "</html>";
		
		return html;

	}
	
	public boolean hasFeaturedSecurityTile() {
		for (CampusGuideCategory category : this.personalized_guide) {
			for (CampusGuideTile tile : category.tiles) {
				CampusLink link = getSecurityServiceLink(tile);
				// A security tile whose featured_rank is -1 does not count. The method returns
				// true on the first matching security tile with any other rank.
				if (link != null && tile.featured_rank != -1) {
					return true;
				}
			}
		}
		return false;
	}
	
}
