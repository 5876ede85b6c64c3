package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for resources of type User.
 */
public class User extends AbstractResource{

	/**
	 * Names of the first and last name fields
	 */
	public static final String FIRST_NAME_FIELD_NAME = "firstname";
	public static final String LAST_NAME_FIELD_NAME = "lastname";
	
	/**
	 * Name of the password field
	 */
	public static final String PASSWORD_FIELD_NAME = "password";
	
	/**
	 * Max number of characters the first name field can hold.
	 */
	public static final int FIRST_NAME_MAX_CHAR_COUNT = 60;
	
	/**
	 * Max number of characters the last name field can hold.
	 */
	public static final int LAST_NAME_MAX_CHAR_COUNT = 60;
	
	/**
	 * Max number of characters the looking for field can hold.
	 */
	public static final int LOOKING_FOR_MAX_CHAR_COUNT = 128;
	
    
    /**
     * Represents the user's id
     */
	public final int id;
	
	/**
	 * Represents the user's username
	 */
	public final String username;

	/**
	 * Represents the user's firstname
	 */
	public final String firstname;
	
	/**
	 * Represents the user's lastname
	 */
	public final String lastname;
	
	/**
	 * Represents the user's school id
	 */
	public final int school_id;
	
	/**
	 * Represents the user's school persona id
	 */
	public final int school_persona_id;
	
	/**
	 * Represents the user's status
	 */
	public final int status;
	
	/**
	 * Represents the user's school's name
	 */
	@Nullable
	public final String school_name;
	
	/**
	 * Represents the user's has avatar
	 */
	public final boolean has_avatar;
	
	/**
	 * Represents the user's avatar url
	 */
	public final String avatar_url;
	
	/**
	 * Represents the user's avatar thumb url.
	 */
	public final String avatar_thumb_url;
	
	/**
	 * Represents the user's cover photo url
	 */
	public final String cover_photo_url;
	
	/**
	 * Represents the user's jid
	 */
	public final String jid;
	
	/**
	 * Represents what the user is looking for.
	 */
	public final String looking_for;
	
	/**
	 * Represents the user's relationship status.
	 */
	public final int relationship_status;
	
	/**
	 * Represents the user's profile likes
	 */
	public final int profile_likes;
	
	/**
	 * Represents the user's profile hots
	 */
	public final int profile_hots;
	
	/**
	 * Represents the user's profile crushes
	 */
	public final int profile_crushes;
	
	/**
	 * Represents the user's number of friends
	 */
	public final int num_friends;
	
	/**
	 * Represents the user's twitter handler
	 */
	public final String twitter_handler;
	
	/**
	 * Represents the user's instagram handler
	 */
	public final String instagram_handler;
	
	/**
	 * Represents the user's instagram uid.
	 */
	public final int instagram_uid;
	
	/**
	 * Represents the user's campus thread points
	 */
	public final int campus_thread_points;
	
	/**
	 * Represents the user's campus comment points
	 */
	public final int campus_comment_points;
	
	/**
	 * Represents whether the user is friend
	 * or not.
	 */
	@Nullable
	public final Boolean is_friend;
	
	/**
	 * Represents whether the user is
	 * blocked or not.
	 */
	@Nullable
	public final Boolean is_blocked;
	
	/**
	 * Represents whether their's a pending
	 * friend request that has been sent to this user.
	 */
	@Nullable
	public final Boolean pending_friend_request_sent;
	
	/**
	 * Represents whether their's a pending
	 * friend request from this user.
	 */
	@Nullable
	public final Boolean pending_friend_request_received;
	
	/**
	 * Represents the current user's email.
	 */
	@NonNull
	public final String email;
	
	/**
	 * Whether persona attributes is initalized of not.
	 */
	public final boolean persona_attributes_initialized;
	
	/**
	 * Represents whether the primary email is verified or not.
	 */
	public final boolean primary_email_verified;
	
	/**
	 * Represents the user's secondary emails.
	 */
	public final List <UserSecondaryEmail> secondary_emails;
	
	/**
	 * Represents the user's personal addresses
	 */
	public final List <UserPersonalAddress> addresses;
	
	/**
	 * Represents whether the user is permanent or not.
	 */
	@Nullable
	public final Boolean is_permanent_account;
	
	/**
	 * Represents the date of when the user has joined
	 * in unix time stamp.
	 */
	@Nullable
	public final Integer date_joined;
	
	/**
	 * Represents whether this is a facebook account or not
	 */
	public final boolean is_facebook;
	
	/**
	 * Represents the jid_pass
	 */
	@Nullable
	public final String jid_pass;
	
	/**
	 * Represents the user's academic status
	 */
	@Nullable
	public final String academic_status;
	
	/**
	 * Represents the user's academic year
	 */
	@Nullable
	public final String academic_year;
	
	/**
	 * Represents the user's year of graduation
	 */
	@Nullable
	public final Integer year_of_graduation;
	
	/**
	 * Represents the user's programs of study
	 */
	public final List <SchoolProgram> programs_of_study;
	
	/**
	 * Represent's the user's partner's rating policy
	 */
	@Nullable
	public final Boolean allow_ratings;
	
	/**
	 * Represent's the user's partner's number of deals views
	 */
	@Nullable
	public final Integer deals_viewed;
	
	/**
	 * Represent's the user's partner's number of events views
	 */
	@Nullable
	public final Integer events_viewed;
	
	/**
	 * Represents the user's partner's number of photos shared.
	 */
	@Nullable
	public final Integer photos_shared;
	
	/**
	 * Represents the user's partner's number of profile views.
	 */
	@Nullable
	public final Integer profile_views;
	
	
	/**
	 * Represents the global notifications setting.
	 */
	public boolean global_notify;
	
	/**
	 * Represents the campus wall notifications setting.
	 */
	public boolean campus_wall_notify;
	
	/**
	 * Represents the group wall notifications setting.
	 */
	public boolean group_wall_notify;
	
	/**
	 * Represents the announcement notifications setting
	 */
	public boolean announcement_notify;
	
	/**
	 * Represents the chat notifications setting
	 */
	public boolean chat_notify;
	
	
	/**
	 * Represents whether the user is
	 * considered nearby for the current
	 * logged in user.
	 */
	@Nullable
	public final Boolean nearby_online;
	
	/**
	 * Represents if user is dev account.
	 */
	public final boolean is_dev;




	/**
	 * List of fields that can't be modified if present in this object.
	 */
	@NonNull
	public final List <String> read_only_fields;
	
	/**
	 * Represents whether the user's membership is visible or not
	 */
	@Nullable
	public final Boolean is_membership_visible;
	
	
	/**
	 * Represents whether the user prefers to get social emails
	 */
	@Nullable
	public boolean receive_app_social_emails;
	
	/**
	 * Represents if user allows user calsendar shares
	 */
	@Nullable
	public final Boolean user_cal_share;
	
	
	/**
	 * Represents the user's campus key qr image url
	 */
	@Nullable
	public final String qr_img_url;
	
	
	/**
	 * Represents the user's friend list if they are within
	 * the {@link User} resource.
	 */
	public final List <User> friend_list;
	
	/**
	 * isSpecialMember compares this against 2, and a null value counts as not special.
	 */
	@Nullable
	public final Integer member_type;
	
	@Nullable
	public final String member_position;
	
	/**
	 * Represents the temp password for a temp account.
	 */
	public final String temp_password;
	
	/**
	 * Constructor
	 * 
	 * @param jsonString the json representation of the object
	 * @throws JSONException
	 */
	public User(String jsonString) throws JSONException {
		// Parses the text and hands off to the JSONObject constructor, so malformed JSON throws
		// JSONException before any field is set.
		this (new JSONObject(jsonString));
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param jsonObject the json object representing the object
	 * @throws JSONException
	 */
	public User(JSONObject jsonObject) throws JSONException {
		super();
		// Fields read with the plain get methods are required. A missing key or a value of the
		// wrong type throws JSONException and no User is built. The Utils optional readers are
		// used for keys that may be absent.
		this.id = jsonObject.getInt("id");
		this.username = jsonObject.getString("username");
		this.firstname = jsonObject.getString("firstname");
		this.lastname = jsonObject.getString("lastname");
		this.school_id = jsonObject.getInt("school_id");
		this.school_persona_id = jsonObject.getInt("school_persona_id");
		this.status = jsonObject.getInt("status");
		this.school_name = Utils.getJSONOptionalString(jsonObject, "school_name");
		this.has_avatar = Utils.getJSONBoolean(jsonObject, "has_avatar");
		this.avatar_url = jsonObject.getString("avatar_url");
		this.avatar_thumb_url = jsonObject.getString("avatar_thumb_url");
		this.cover_photo_url = jsonObject.getString("cover_photo_url");
		this.jid = jsonObject.getString("jid");
		this.looking_for = jsonObject.getString("looking_for");
		this.relationship_status = jsonObject.getInt("relationship_status");
		this.profile_likes = jsonObject.getInt("profile_likes");
		this.profile_hots = jsonObject.getInt("profile_hots");
		this.profile_crushes = jsonObject.getInt("profile_crushes");
		this.num_friends = jsonObject.getInt("num_friends");
		this.twitter_handler = jsonObject.getString("twitter_handler");
		this.instagram_handler = jsonObject.getString("instagram_handler");
		this.instagram_uid = jsonObject.getInt("instagram_uid");
		this.campus_thread_points = jsonObject.getInt("campus_thread_points");
		this.campus_comment_points = jsonObject.getInt("campus_comment_points");
		this.is_friend = Utils.getJSONOptionalBoolean(jsonObject, "is_friend");
		this.is_blocked = Utils.getJSONOptionalBoolean(jsonObject, "is_blocked");
		this.pending_friend_request_sent = Utils.getJSONOptionalBoolean(jsonObject, "pending_friend_request_sent");
		this.pending_friend_request_received = Utils.getJSONOptionalBoolean(jsonObject, "pending_friend_request_received");
		// Falls back to an empty string so the field stays non-null. isEmailVerified never matches
		// it, because that method rejects empty input before comparing.
		this.email = Utils.getJSONOptionalString(jsonObject, "email", "");
		this.persona_attributes_initialized = Utils.getJSONOptionalBoolean(jsonObject, "persona_attributes_initialized", false);
		this.primary_email_verified = Utils.getJSONOptionalBoolean(jsonObject, "primary_email_verified", false);
		this.secondary_emails = ResourceFactory.createResourcesListFromJSON(UserSecondaryEmail.class, jsonObject, "secondary_emails");
		this.addresses = ResourceFactory.createResourcesListFromJSON(UserPersonalAddress.class, jsonObject, "addresses");
		this.is_permanent_account = Utils.getJSONOptionalBoolean(jsonObject, "is_permanent_account");
		this.date_joined = Utils.getJSONOptionalInteger(jsonObject, "date_joined");
		this.is_facebook = Utils.getJSONOptionalBoolean(jsonObject, "is_facebook", false);
		this.jid_pass = Utils.getJSONOptionalString(jsonObject, "jid_pass");
		this.academic_status = Utils.getJSONOptionalString(jsonObject, "academic_status");
		this.academic_year = Utils.getJSONOptionalString(jsonObject, "academic_year");
		this.year_of_graduation = Utils.getJSONOptionalInteger(jsonObject, "year_of_graduation");
		// When the key is absent this becomes an empty list rather than null.
		// isStudyProgramProfileComplete then reports the profile as incomplete. When the key is
		// present, the value must be a JSON array or getJSONArray throws.
		this.programs_of_study = jsonObject.has("programs_of_study") ?
				ResourceFactory.createResourcesListFromJSON(SchoolProgram.class, jsonObject.getJSONArray("programs_of_study"))
				: new ArrayList <> ();
		this.allow_ratings = Utils.getJSONOptionalBoolean(jsonObject, "allow_ratings");
		this.deals_viewed = Utils.getJSONOptionalInteger(jsonObject, "deals_viewed");
		this.events_viewed = Utils.getJSONOptionalInteger(jsonObject, "events_viewed");
		this.photos_shared = Utils.getJSONOptionalInteger(jsonObject, "photos_shared");
		this.profile_views = Utils.getJSONOptionalInteger(jsonObject, "profile_views");
		// The optional reader returns a nullable Boolean. Comparing with TRUE maps both absent and
		// false to false, and avoids an unboxing NullPointerException when assigning to a
		// primitive boolean.
		this.global_notify = Boolean.TRUE.equals(Utils.getJSONOptionalBoolean(jsonObject, "global_notify"));
		this.campus_wall_notify = Boolean.TRUE.equals(Utils.getJSONOptionalBoolean(jsonObject, "campus_wall_notify"));
		this.group_wall_notify = Boolean.TRUE.equals(Utils.getJSONOptionalBoolean(jsonObject, "group_wall_notify"));
		this.announcement_notify = Boolean.TRUE.equals(Utils.getJSONOptionalBoolean(jsonObject, "announcement_notify"));
		this.chat_notify = Boolean.TRUE.equals(Utils.getJSONOptionalBoolean(jsonObject, "chat_notify"));
		this.nearby_online = Utils.getJSONOptionalBoolean(jsonObject, "nearby_online");
		this.is_dev = Utils.getJSONOptionalBoolean(jsonObject, "is_dev", false);
		
		this.read_only_fields = Utils.getJSONStringArray(jsonObject, "read_only_fields");
		
		this.is_membership_visible = Utils.getJSONOptionalBoolean(jsonObject, "is_membership_visible");
		this.receive_app_social_emails = Utils.getJSONOptionalBoolean(jsonObject, "receive_app_social_emails", false);
		this.user_cal_share = Utils.getJSONOptionalBoolean(jsonObject, "user_cal_share");
		this.qr_img_url = Utils.getJSONOptionalString(jsonObject, "qr_img_url");
		// When the key is absent this becomes an empty list rather than null. The value is read as
		// a string and given to the factory together with User.class.
		this.friend_list = jsonObject.has("friend_list") ?
				ResourceFactory.createResourcesListFromJSON(User.class, jsonObject.getString("friend_list"))
				: new ArrayList <> ();
		
		this.member_type = Utils.getJSONOptionalInteger(jsonObject, "member_type");
		this.member_position = Utils.getJSONOptionalString(jsonObject, "member_position");
		this.temp_password = Utils.getJSONOptionalString(jsonObject, "temp_password");
	}


	/**
	 * Returns a String representation of the given personal address
	 * @param address The address whose stringified representation is requested
	 * @return A nicely stringified representation of the given address
	 */
	public static String getAddressToString(UserPersonalAddress address){
		// Builds one multi-line string from the non-empty parts. Empty and null parts are skipped,
		// and addedSomething keeps a separator from ever leading the result. For example,
		// address_1 "A", city "C", province "P", country "N" and postal_code "Z" give "A\nC, P,
		// N\nZ". A fully empty address gives "".
		boolean addedSomething = false;
		StringBuilder builder = new StringBuilder();
		if(!Utils.isStringNullOrEmpty(address.address_1)){
			builder.append(address.address_1);
			addedSomething = true;
		}
		if(!Utils.isStringNullOrEmpty(address.address_2)){
			if(addedSomething){
				builder.append("\n");
			}
			addedSomething = true;
			builder.append(address.address_2);
		}
		if(!Utils.isStringNullOrEmpty(address.address_3)){
			if(addedSomething){
				builder.append("\n");
			}
			addedSomething = true;
			builder.append(address.address_3);
		}
		if(!Utils.isStringNullOrEmpty(address.city)){
			if(addedSomething){
				builder.append("\n");
			}
			addedSomething = true;
			builder.append(address.city);
		}
		if(!Utils.isStringNullOrEmpty(address.province)){
			if(addedSomething){
				// Province shares the city's line after ", " and starts a new line only when there
				// is no city.
				if(Utils.isStringNullOrEmpty(address.city)){
					builder.append("\n");
				}else{
					builder.append(", ");
				}
			}
			addedSomething = true;
			builder.append(address.province);
		}
		if(!Utils.isStringNullOrEmpty(address.country)){
			if(addedSomething){
				// Country joins the line with ", " when a city or province came before it.
				// Otherwise it starts a new line, for example "A\nN".
				if(Utils.isStringNullOrEmpty(address.city) && Utils.isStringNullOrEmpty(address.province)){
					builder.append("\n");
				}else{
					builder.append(", ");
				}
			}
			addedSomething = true;
			builder.append(address.country);
		}
		if(!Utils.isStringNullOrEmpty(address.postal_code)){
			if(addedSomething){
				builder.append("\n");
			}
			// Postal code is the last part, so addedSomething is no longer needed after it.
			builder.append(address.postal_code);
		}
		
		return builder.toString();
	}
	
	/**
	 * Returns whether the given user's study program is complete or not.
	 * @param user The user whose study program's completeness is requested.
	 * @return Whether the study program is complete or not
	 */
	public static boolean isStudyProgramProfileComplete(User user){
		// The profile is complete only when all three parts hold a value. A graduation year of -2
		// is treated the same as a missing year.
		return !(user.academic_status == null
				|| "".equals(user.academic_status)
				|| user.year_of_graduation == null
				|| user.year_of_graduation == -2
				|| user.programs_of_study == null
				|| user.programs_of_study.isEmpty());
	}
	
	/**
	 * Checks whethet the given email is verified or not.
	 * @param email The email to be checked for verification.
	 * @return Whether the email is verified or not
	 */
	public boolean isEmailVerified(String email){
		// If null or empty, return false
		if(Utils.isStringNullOrEmpty(email)){
			return false;
		}
		
		// If equal primary email, then return verification status
		if(Utils.isObjectsEqual(this.email, email)){
			// An exact primary match decides the result and the secondary emails are not checked.
			return this.primary_email_verified;
		}
		
		// Check if email is in the secondary emails
		for (UserSecondaryEmail secondaryEmail : this.secondary_emails) {
			// The first secondary entry with a matching address decides the result, even if a
			// later duplicate has another status.
			if(Utils.isObjectsEqual(secondaryEmail.secondary_email, email)){
				// Only status 1 counts as verified, and any other status returns false.
				return secondaryEmail.status == 1;
			}
		}
		
		// Email dont exist within the secondary email
		return false;
	}
	
	public boolean isSpecialMember() {
		// Comparing from the Integer side keeps a null member_type from being unboxed, which would
		// throw.
		return Integer.valueOf(2).equals(this.member_type);
	}
}
