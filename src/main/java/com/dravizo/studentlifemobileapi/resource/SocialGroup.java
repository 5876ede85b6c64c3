/*
 * Models a social group and the current user's standing in it, built from JSON or from only an id
 * and name. The nested enum maps known group_type codes to named kinds. is_membership_visible and
 * receive_notification are left non-final so they can be changed locally after construction, while
 * every other field is fixed once built. Several keys are optional with defaults, and the rest are
 * required and throw when absent.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroup extends AbstractResource {
	
	/**
	 * Covers only codes 6 and 7; any other group_type has no matching constant.
	 */
	public enum SocialGroupType {
		
		TYPE_STORE_CLUB(6),
		TYPE_CALENDAR(7);
		
		public final int code;
		
		private SocialGroupType(int code) {
			this.code = code;
		}
		
		/**
		 * Scans values() in declaration order and returns the first code equal to
		 * group.group_type; a null group or an unmatched code gives null, so a group built by the
		 * two-argument constructor (group_type 0) gives null.
		 */
		public static @Nullable SocialGroupType getSocialGroupType(@Nullable SocialGroup group) {
			if(group == null) {
				return null;
			}
			for(SocialGroupType type : SocialGroupType.values()) {
				if(type.code == group.group_type) {
					return type;
				}
			}
			return null;
		}
	}
	
	public final int id;
	public final String name;
	public final String image_url;
	@Deprecated
	public final int group_type;
	public final int member_count;
	public boolean is_membership_visible; //so that it can be changed locally
	public final int memberlist_visibility_level;
	public final int creator_id;
	public final int related_obj_id;
	public final int min_posting_member_type;
	public final int min_commenting_member_type;
	public final boolean is_read_only;
	public final boolean is_photo_only;
	public final boolean allow_thread_user_search;
	public final boolean is_member;
	public final int joined_time;
	public final int member_type;
	public boolean receive_notification; //so that it can be changed locally
	public final int num_unread_threads;
	public final String last_message;
	public final boolean last_message_has_image;
	public final String last_message_user_display_name;
	public final int last_message_time;
	
	
	
	/**
	 * Fills every field other than id and name with a neutral default: zero counts, empty strings,
	 * false flags, and membership shown as visible.
	 */
	public SocialGroup(int id, String name) {
		this.id = id;
		this.name = name;
		this.image_url = "";
		this.group_type = 0;
		this.member_count = 0;
		this.is_membership_visible = true;
		this.memberlist_visibility_level = 0;
		this.creator_id = 0;
		this.related_obj_id = 0;
		this.min_posting_member_type = 0;
		this.min_commenting_member_type = 0;
		this.is_read_only = false;
		this.is_photo_only = false;
		this.allow_thread_user_search = false;
		this.is_member = false;
		this.joined_time = 0;
		this.member_type = 0;
		this.receive_notification = false;
		this.num_unread_threads = 0;
		this.last_message = "";
		this.last_message_has_image = false;
		this.last_message_user_display_name = "";
		this.last_message_time = 0;
	}
	
	
	/**
	 * Parses the text and delegates to the JSONObject constructor.
	 */
	public SocialGroup(String jsonString) throws JSONException {this(new JSONObject(jsonString));}
	public SocialGroup(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		this.image_url = jsonObject.getString("image_url");
		this.group_type = jsonObject.getInt("group_type");
		this.member_count = jsonObject.getInt("member_count");
		// A missing key gives true, the same default as the two-argument constructor.
		this.is_membership_visible = Utils.getJSONOptionalBoolean(jsonObject, "is_membership_visible", true);
		this.memberlist_visibility_level = jsonObject.getInt("memberlist_visibility_level");
		this.creator_id = jsonObject.getInt("creator_id");
		this.related_obj_id = jsonObject.getInt("related_obj_id");
		// Both minimum member types default to 0 when absent, while memberlist_visibility_level
		// just above is required.
		this.min_posting_member_type = Utils.getJSONOptionalInteger(jsonObject, "min_posting_member_type", 0);
		this.min_commenting_member_type = Utils.getJSONOptionalInteger(jsonObject, "min_commenting_member_type", 0);
		this.is_read_only = Utils.getJSONBoolean(jsonObject, "is_read_only");
		this.is_photo_only = Utils.getJSONBoolean(jsonObject, "is_photo_only");
		this.allow_thread_user_search = Utils.getJSONBoolean(jsonObject, "allow_thread_user_search");
		this.is_member = Utils.getJSONBoolean(jsonObject, "is_member");
		this.joined_time = jsonObject.getInt("joined_time");
		this.member_type = jsonObject.getInt("member_type");
		// Sets the first value of a field that callers may later change.
		this.receive_notification = Utils.getJSONBoolean(jsonObject, "receive_notification");
		this.num_unread_threads = jsonObject.getInt("num_unread_threads");
		this.last_message = jsonObject.getString("last_message");
		this.last_message_has_image = Utils.getJSONBoolean(jsonObject, "last_message_has_image");
		this.last_message_user_display_name = jsonObject.getString("last_message_user_display_name");
		// Read as an int, like joined_time; every String field in this constructor is required, so
		// a missing "last_message" throws.
		this.last_message_time = jsonObject.getInt("last_message_time");
	}
	
}
