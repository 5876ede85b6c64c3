/*
 * Builds one immutable value, an integer type code plus up to three object ids, from either the
 * extras of a notification intent or a server-side UserNotification record, and translates between
 * those type codes and the names of OLLNotificationsManager.NotificationsTag constants. Tag
 * strings are always matched by comparing them with an enum constant's name(), so a tag
 * round-trips only when it was produced by name(). A tag then picks a channel id, a category
 * string and a localized label, each drawn from the same three tag groups. getNotificationId picks
 * which stored id identifies the notification for a given type, and getNotificationTag goes from
 * type back to tag name.
 */
package com.dravizo.controller.service.pushnotification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PushNotification {


	/**
	 * Type code, normally one of the constants below; the JSON branch stores whatever integer the
	 * payload holds, so unlisted values can occur, and getNotificationTag turns those into OTHER.
	 */
	public final int type;
	/**
	 * Null whenever the object is built from a tag or from a UserNotification, and -1 when the
	 * JSON cannot be parsed or lacks "user_id"; getNotificationId falls back to it for types
	 * without a dedicated id.
	 */
	@Nullable
	public final Integer user_id;
	/**
	 * For tag-built APP_REMINDER types this holds the Android notification id; it is null for
	 * other tag-built types and for the listed raw UserNotification types, and -1 after a JSON
	 * parse failure.
	 */
	@Nullable
	public final Integer related_obj_id;
	/**
	 * getNotificationId reads this for the wall and group comment and comment-like types.
	 */
	@Nullable
	public final Integer extra_obj_id;


	//non Push notification "type" (will correspond to the notification tag in OLLNotificationsManager.NotificationsTag)
	public static final int NOTIFICATION_TYPE_APP_REMINDER_EVENT = -2;
	/**
	 * Local reminder codes, returned by getNotificationTypeByTag for the APP_REMINDER_* tags.
	 * getNotificationTagByType has no case for any of them, so converting a reminder type back to
	 * a tag yields OTHER.
	 */
	public static final int NOTIFICATION_TYPE_APP_REMINDER_TODO = -22;
	public static final int NOTIFICATION_TYPE_APP_REMINDER_EXAM = -23;
	public static final int NOTIFICATION_TYPE_APP_REMINDER_CAMPUS_EVENT = -24;
	public static final int NOTIFICATION_TYPE_APP_REMINDER_COURSE = -21;
	/**
	 * Reached from the STUDY_TIMER tag, but the Bundle constructor leaves it out of the reminder
	 * check, so related_obj_id stays null for it.
	 */
	public static final int NOTIFICATION_TYPE_STUDY_TIMER = -3;

	//Unknown notification type
	public static final int NOTIFICATION_TYPE_UNKNOWN = -4;

	//common values
	public static final int PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE = -1;
	/**
	 * Note that -1 is also the default the JSON branch uses when "type" is absent, so a payload
	 * without a type gets the chat message code.
	 */
	public static final int PUSH_NOTIFICATION_TYPE_APP_ANNOUNCEMENT = 0;

	//campus wall threads
	public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD = 1;
	/**
	 * Wall codes 1 to 4 and social group codes 5 to 8 run in parallel;
	 * getTypeByUserNotificationType can produce every one of them from the server enum.
	 */
	public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT = 2;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE = 3;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE = 4;

	//social group threads
	public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD = 5;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT = 6;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE = 7;
	public static final int PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE = 8;



	/**
	 * No UserNotification enum value maps here; getNotificationId reads related_obj_id for this
	 * type.
	 */
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL = 101;
	/**
	 * Arrays.asList gives a fixed-size list, so add and remove throw. It holds the eight wall and
	 * group codes plus 302, which is every code getTypeByUserNotificationType can return except
	 * 701 and -4. The forward reference to 302 compiles and reads correctly because a static final
	 * int with a constant initializer is inlined, not read as 0.
	 */
	public static final List<Integer> NOTIFICATION_CENTER_NOTIFICATION_TYPES = Arrays.asList(
			PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD,
			PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT,
			PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE,
			PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE,
			PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD,
			PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT,
			PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE,
			PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE,
			PushNotification.PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT
	);


	/**
	 * Each of 201, 202 and 211 has its own tag, but USER_SCHEDULE_REQUEST is in none of the tag
	 * groups, so it gets channel OTHER and category "msg".
	 */
	public static final int PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST = 201;
	public static final int PUSH_NOTIFICATION_TYPE_USER_SCHEDULE_REQUEST = 202;
	public static final int PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED = 211;

	/**
	 * 301 belongs to the messages group; 302 belongs to no group, so it ends up in channel OTHER
	 * with category "msg".
	 */
	public static final int PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT = 301;
	public static final int PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT = 302;

	/**
	 * 401 to 403 have tags and sit in the reminder group; 404 has no case in
	 * getNotificationTagByType and no tag of its own, so it maps to OTHER.
	 */
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_NOTIFICATION = 401;
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED = 402;
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER = 403;
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_USER_EVENT_RATING_REMINDER = 404;

	/**
	 * Filed with the reminder group for both channel and category.
	 */
	public static final int PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER = 601;

	/**
	 * Also in the reminder group; in the UserNotification constructor the raw value 701 clears
	 * related_obj_id.
	 */
	public static final int PUSH_NOTIFICATION_TYPE_NEW_FINANCIAL_INFORMATION = 701;



	/**
	 * Each of the three paths (no extra data, unparseable JSON, parsed JSON) assigns every final
	 * field exactly once, as Java's definite assignment rules demand; adding a branch means
	 * assigning all four fields in it.
	 */
	public PushNotification(@NonNull Bundle extras) {

		String extraData = OLLNotificationsManager.getNotificationIntentExtrasExtraData(extras);
		if (Utils.isStringNullOrEmpty(extraData)) { //no custom data, the type comes from the notification tag
			this.type = PushNotification.getNotificationTypeByTag(OLLNotificationsManager.getNotificationIntentExtrasTag(extras));
			this.user_id = null;
			// Only the five APP_REMINDER codes take the notification id; STUDY_TIMER and every
			// push type leave related_obj_id null.
			if (this.type == NOTIFICATION_TYPE_APP_REMINDER_COURSE
					|| this.type == NOTIFICATION_TYPE_APP_REMINDER_EVENT
					|| this.type == NOTIFICATION_TYPE_APP_REMINDER_TODO
					|| this.type == NOTIFICATION_TYPE_APP_REMINDER_EXAM
					|| this.type == NOTIFICATION_TYPE_APP_REMINDER_CAMPUS_EVENT) {
				this.related_obj_id = OLLNotificationsManager.getNotificationIntentExtrasNotificationId(extras); //the notification id of these reminders is the object id
			}
			else {
				this.related_obj_id = null;
			}
			this.extra_obj_id = null;
		}
		else {
			// Any Throwable from parsing, such as a JSONException for malformed text or a
			// non-object value, is printed and leaves json_data null, which routes to the dummy
			// branch.
			JSONObject json_data = null;
			try {
				json_data = new JSONObject(extraData);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			if (json_data == null) {
				//use dummy values if we can't parse the json data
				this.type = PushNotification.NOTIFICATION_TYPE_UNKNOWN;
				// Ids are -1 rather than null, and type -4 falls through to user_id in
				// getNotificationId, so this object reports id -1.
				this.user_id = -1;
				this.related_obj_id = -1;
				this.extra_obj_id = -1;
			} else {
				// "type" and "user_id" default to -1 when absent, while the two related ids use
				// the helper without a default. Example: {"type":2,"user_id":7,"extra_obj_id":55}
				// gives type 2, and getNotificationId returns 55.
				this.type = Utils.getJSONOptionalInteger(json_data, "type", -1);
				this.user_id = Utils.getJSONOptionalInteger(json_data, "user_id", -1);
				this.related_obj_id = Utils.getJSONOptionalInteger(json_data, "related_obj_id");
				this.extra_obj_id = Utils.getJSONOptionalInteger(json_data, "extra_obj_id");
			}
		}
	}

	/**
	 * The enum from getNotificationTypeAsEnum sets the type through getTypeByUserNotificationType;
	 * user_id is always null and extra_obj_id is copied unchanged.
	 */
	public PushNotification(@NonNull UserNotification notification) {
		this.type = PushNotification.getTypeByUserNotificationType(notification.getNotificationTypeAsEnum());
		this.user_id = null;

		// Checks the raw integer field, not the enum: for the seven listed values related_obj_id
		// is dropped, and for every other value it is copied from the record.
		if (notification.notification_type == 1
				|| notification.notification_type == 2
				|| notification.notification_type == 4

				|| notification.notification_type == 5
				|| notification.notification_type == 6
				|| notification.notification_type == 8

				|| notification.notification_type == 701) {
			this.related_obj_id = null;
		}
		else {
			this.related_obj_id = notification.related_obj_id;
		}
		this.extra_obj_id = notification.extra_obj_id;
	}
	
	
	/* **********************************
	 *			NOTIFICATION TAGS 		*
	 ********************************** */
	
	@NonNull
	private static OLLNotificationsManager.NotificationsTag getNotificationTagByType(int notificationType) {
		// Covers push codes only: every negative code except -1, plus 404, -4 and any unlisted
		// integer, hits the default. Example: 203 returns OTHER, while 402 returns
		// CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION.
		switch (notificationType) {
			case PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE:
				return OLLNotificationsManager.NotificationsTag.NEW_CHAT_MESSAGE;
			case PUSH_NOTIFICATION_TYPE_APP_ANNOUNCEMENT:
				return OLLNotificationsManager.NotificationsTag.APP_ANNOUNCEMENT;
			case PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT:
				return OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT;
			case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD:
				return OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD;
			case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT:
				return OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT;
			case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE:
				return OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE;
			case PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE:
				return OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE;
			case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD:
				return OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD;
			case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT:
				return OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT;
			case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE:
				return OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE;
			case PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE:
				return OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE;
			case PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL:
				return OLLNotificationsManager.NotificationsTag.CAMPUS_GAME_PRIZE_STEAL;
			case PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST:
				return OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST;
			case PUSH_NOTIFICATION_TYPE_USER_SCHEDULE_REQUEST:
				return OLLNotificationsManager.NotificationsTag.USER_SCHEDULE_REQUEST;
			case PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED:
				return OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED;
			case PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT:
				return OLLNotificationsManager.NotificationsTag.USER_TARGETED_ANNOUNCEMENT;
			case PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_NOTIFICATION:
				return OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_NOTIFICATION;
			case PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED:
				return OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION;
			case PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER:
				return OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION;
			case PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER:
				return OLLNotificationsManager.NotificationsTag.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION;
			case PUSH_NOTIFICATION_TYPE_NEW_FINANCIAL_INFORMATION:
				return OLLNotificationsManager.NotificationsTag.NEW_FINANCIAL_INFORMATION;
			default:
				return OLLNotificationsManager.NotificationsTag.OTHER;
		}
	}

	/**
	 * Tests the names in order and returns on the first match; a null tag fails every equals call
	 * and so returns -4, as do unknown strings and "OTHER". Example: "NEW_SOCIAL_GROUP_COMMENT"
	 * gives 6, and getNotificationTagByType(6) gives that name back.
	 */
	public static int getNotificationTypeByTag(@Nullable String tag) {
		if (OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT.name().equals(tag)) {
			return NOTIFICATION_TYPE_APP_REMINDER_EVENT;
		}
		else if(OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO.name().equals(tag)) {
			return NOTIFICATION_TYPE_APP_REMINDER_TODO;
		}
		else if(OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM.name().equals(tag)) {
			return NOTIFICATION_TYPE_APP_REMINDER_EXAM;
		}
		else if(OLLNotificationsManager.NotificationsTag.APP_REMINDER_CAMPUS_EVENT.name().equals(tag)) {
			return NOTIFICATION_TYPE_APP_REMINDER_CAMPUS_EVENT;
		}
		else if(OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE.name().equals(tag)) {
			return NOTIFICATION_TYPE_APP_REMINDER_COURSE;
		}
		else if(OLLNotificationsManager.NotificationsTag.STUDY_TIMER.name().equals(tag)) {
			return NOTIFICATION_TYPE_STUDY_TIMER;
		}

		else if(OLLNotificationsManager.NotificationsTag.NEW_CHAT_MESSAGE.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE;
		}
		else if(OLLNotificationsManager.NotificationsTag.APP_ANNOUNCEMENT.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_APP_ANNOUNCEMENT;
		}
		else if(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD;
		}
		else if(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT;
		}
		else if(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE;
		}
		else if(OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE;
		}
		else if(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD;
		}
		else if(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT;
		}
		else if(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE;
		}
		else if(OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE;
		}
		else if(OLLNotificationsManager.NotificationsTag.CAMPUS_GAME_PRIZE_STEAL.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL;
		}

		else if(OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST;
		}
		else if(OLLNotificationsManager.NotificationsTag.USER_SCHEDULE_REQUEST.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_USER_SCHEDULE_REQUEST;
		}
		else if(OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED;
		}

		else if(OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT;
		}
		else if(OLLNotificationsManager.NotificationsTag.USER_TARGETED_ANNOUNCEMENT.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT;
		}

		else if(OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_NOTIFICATION.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_NOTIFICATION;
		}
		else if(OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED;
		}
		else if(OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER;
		}
		else if(OLLNotificationsManager.NotificationsTag.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER;
		}
		else if(OLLNotificationsManager.NotificationsTag.NEW_FINANCIAL_INFORMATION.name().equals(tag)) {
			return PUSH_NOTIFICATION_TYPE_NEW_FINANCIAL_INFORMATION;
		}
		else {
			return NOTIFICATION_TYPE_UNKNOWN;
		}
	}

	/**
	 * A null argument matches no constant and returns -4, as does any enum value without a branch;
	 * -4 later maps to tag OTHER.
	 */
	private static int getTypeByUserNotificationType(@Nullable UserNotification.NotificationTypes notificationType) {
		if (notificationType == UserNotification.NotificationTypes.CAMPUS_THREAD) {
			return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD;
		}
		if (notificationType == UserNotification.NotificationTypes.CAMPUS_COMMENT) {
			return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT;
		}
		if (notificationType == UserNotification.NotificationTypes.CAMPUS_THREAD_LIKE) {
			return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE;
		}
		if (notificationType == UserNotification.NotificationTypes.CAMPUS_COMMENT_LIKE) {
			return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE;
		}

		if (notificationType == UserNotification.NotificationTypes.GROUP_THREAD) {
			return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD;
		}
		if (notificationType == UserNotification.NotificationTypes.GROUP_COMMENT) {
			return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT;
		}
		if (notificationType == UserNotification.NotificationTypes.GROUP_THREAD_LIKE) {
			return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE;
		}
		if (notificationType == UserNotification.NotificationTypes.GROUP_COMMENT_LIKE) {
			return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE;
		}

		// Folding these into codes 2 and 6 means they share the plain comment's tag, channel,
		// category and id choice (extra_obj_id in getNotificationId).
		if (notificationType == UserNotification.NotificationTypes.CAMPUS_COMMENT_OTHERS_THREAD) {
			return PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT; //We treat this as an ordinary comment
		}
		if (notificationType == UserNotification.NotificationTypes.GROUP_COMMENT_OTHERS_THREAD) {
			return PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT; //We treat this as an ordinary comment
		}

		if (notificationType == UserNotification.NotificationTypes.USER_TARGETED_ANNOUNCEMENT) {
			return PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT;
		}
		if (notificationType == UserNotification.NotificationTypes.NEW_FINANCIAL_INFORMATION) {
			return PUSH_NOTIFICATION_TYPE_NEW_FINANCIAL_INFORMATION;
		}

		return NOTIFICATION_TYPE_UNKNOWN;
	}

	/* *****************************************
	 *			NOTIFICATION CATEGORIES			*
	 ***************************************** */


	public static String getNotificationCategoryByTag(String tag) {

		// Same three groups, in the same order, as getNotificationChannelIdByTag; only the
		// fallback differs, "msg" here against channel OTHER there. Tags in no group:
		// USER_SCHEDULE_REQUEST, CAMPUS_GAME_PRIZE_STEAL, USER_TARGETED_ANNOUNCEMENT and OTHER.
		if (isTagOneOf(tag, OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_CAMPUS_EVENT,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE,
				OLLNotificationsManager.NotificationsTag.STUDY_TIMER,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.NEW_FINANCIAL_INFORMATION)) {
			return "reminder";
		}

		if (isTagOneOf(tag, OLLNotificationsManager.NotificationsTag.NEW_CHAT_MESSAGE,
				OLLNotificationsManager.NotificationsTag.APP_ANNOUNCEMENT,
				OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT)) {
			return "msg";
		}

		if (isTagOneOf(tag, OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE,
				OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST,
				OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED)) {
			return "social";
		}

		// Null tags end up here too, since isTagOneOf returns false for null.
		return "msg";
	}

	/* *******************************************
	 *			NOTIFICATION CHANNEL IDS 		*
	 ******************************************* */

	private static final String NOTIFICATION_CHANNEL_ID_REMINDER = "REMINDER";
	/**
	 * Private, so within this class only getNotificationChannelIdByTag returns these and
	 * getNotificationNameByTag compares against them; changing a value changes both together.
	 */
	private static final String NOTIFICATION_CHANNEL_ID_MESSAGES = "MESSAGES";
	private static final String NOTIFICATION_CHANNEL_ID_NOTIFICATION_TYPE_SOCIAL = "SOCIAL";
	private static final String NOTIFICATION_CHANNEL_ID_OTHER = "OTHER";

	/**
	 * @param tag the notification's tag, can be null
	 */
	@NonNull
	public static String getNotificationChannelIdByTag(@Nullable String tag) {
		// Example: "USER_FRIEND_REQUEST_ACCEPTED" gives "SOCIAL", "STUDY_TIMER" gives "REMINDER",
		// and null gives "OTHER" because isTagOneOf rejects a null tag.
		if (isTagOneOf(tag, OLLNotificationsManager.NotificationsTag.APP_REMINDER_EVENT,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_TODO,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_EXAM,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_CAMPUS_EVENT,
				OLLNotificationsManager.NotificationsTag.APP_REMINDER_COURSE,
				OLLNotificationsManager.NotificationsTag.STUDY_TIMER,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION,
				OLLNotificationsManager.NotificationsTag.NEW_FINANCIAL_INFORMATION)) {
			return NOTIFICATION_CHANNEL_ID_REMINDER;
		} else if (isTagOneOf(tag, OLLNotificationsManager.NotificationsTag.NEW_CHAT_MESSAGE,
				OLLNotificationsManager.NotificationsTag.APP_ANNOUNCEMENT,
				OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT)) {
			return NOTIFICATION_CHANNEL_ID_MESSAGES;
		} else if (isTagOneOf(tag, OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_THREAD_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_CAMPUS_WALL_COMMENT_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_THREAD_LIKE,
				OLLNotificationsManager.NotificationsTag.NEW_SOCIAL_GROUP_COMMENT_LIKE,
				OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST,
				OLLNotificationsManager.NotificationsTag.USER_FRIEND_REQUEST_ACCEPTED)) {
			return NOTIFICATION_CHANNEL_ID_NOTIFICATION_TYPE_SOCIAL;
		} else {
			return NOTIFICATION_CHANNEL_ID_OTHER;
		}
	}

	/* ***************************************
	 *			GET NOTIFICATION NAME 		*
	 *************************************** */

	/**
	 * Returns the notification name, which is a simple version of the notification's tag for user interface purposes
	 * @param tag the notification's tag, can be null
	 * @return the notification name for user interface purposes
	 */
	@NonNull
	public static String getNotificationNameByTag(@NonNull Context context, String tag) {
		// The label comes from the channel id, not straight from the tag, so it always agrees with
		// the channel; the OTHER channel shares the messages label.
		String channelId = PushNotification.getNotificationChannelIdByTag(tag);
		if (NOTIFICATION_CHANNEL_ID_REMINDER.equals(channelId)) {
			return context.getString(R.string.reminder);
		} else if (NOTIFICATION_CHANNEL_ID_MESSAGES.equals(channelId)) {
			return context.getString(R.string.messages);
		} else if (NOTIFICATION_CHANNEL_ID_NOTIFICATION_TYPE_SOCIAL.equals(channelId)) {
			return context.getString(R.string.notification_type_social);
		} else {
			return context.getString(R.string.messages);
		}
	}

	/**
	 * Exact, case-sensitive comparison against each constant's name(); null entries are skipped,
	 * and a null or empty tags array or a null tag returns false.
	 */
	private static boolean isTagOneOf(@Nullable String tag, @Nullable OLLNotificationsManager.NotificationsTag... tags) {
		if (tags == null || tags.length == 0) {
			return false;
		}
		if (tag == null) {
			return false;
		}
		for (OLLNotificationsManager.NotificationsTag t : tags) {
			if (t != null) {
				if (tag.equals(t.name())) {
					return true;
				}
			}
		}
		return false;
	}

	/* **************************************
	 *			GETTERS 					*
	 ************************************** */

	@Nullable
	public Integer getNotificationId() {
		// Comment and comment-like types are identified by extra_obj_id. Example: JSON type 4 with
		// extra_obj_id 90 returns 90.
		if (this.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT
				|| this.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE) {
			return this.extra_obj_id;
		}
		if (this.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT
				|| this.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE) {
			return this.extra_obj_id;
		}

		// These four types use related_obj_id; every other type falls back to user_id, which is
		// null for objects built from a tag or from a UserNotification and -1 after a JSON parse
		// failure.
		if (this.type == PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL
				|| this.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE
				|| this.type == PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE
				|| this.type == PushNotification.PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT) {
			return this.related_obj_id;
		}
		else {
			return this.user_id;
		}
	}

	/**
	 * Routes through getNotificationTagByType, so a code with no case, such as a reminder code, -4
	 * or 404, yields "OTHER"; type 401 yields "CAMPUS_EVENT_NOTIFICATION".
	 */
	@NonNull
	public String getNotificationTag() {
		return PushNotification.getNotificationTagByType(this.type).name();
	}

}
