/*
 * Parses a notification from JSON text or an object into final fields and maps its integer type to
 * an enum. The enum ids are sparse, so the lookup uses a map that is built once when the enum
 * class loads. getNotificationTypeAsEnum passes the stored type through that map.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserNotification extends AbstractResource {
	
	
	public UserNotification(String str) throws JSONException {
		this(new JSONObject(str));
	}
	
	public UserNotification(JSONObject obj) throws JSONException {
		super(obj);

        this.id = obj.getInt("id");
        this.notification_type = obj.getInt("notification_type");
        this.related_obj_id = obj.getInt("related_obj_id");
        this.extra_obj_id = obj.getInt("extra_obj_id");
        this.display_text = obj.getString("display_text");
        this.display_text_data = Utils.getJSONObjectsMap(obj, "display_text_data");
        this.image_list = WallImage.createListFromJSON(obj.getJSONArray("image_list"));
        this.content_updated_time_epoch = obj.getLong("content_updated_time_epoch");
        this.read_at_epoch = obj.getLong("read_at_epoch");
	}
	
	/**
	 * Enum that contains all the notification types
	 */
	public enum NotificationTypes {
        /**
         * Ids are explicit and not contiguous (1 to 10, then 302 and 701), so ordinal() does not
         * match the server value.
         */
        CAMPUS_THREAD(1), 
        CAMPUS_COMMENT(2),
        CAMPUS_THREAD_LIKE(3),
        CAMPUS_COMMENT_LIKE(4),
        GROUP_THREAD(5),
        GROUP_COMMENT(6),
        GROUP_THREAD_LIKE(7),
        GROUP_COMMENT_LIKE(8),
        CAMPUS_COMMENT_OTHERS_THREAD(9), 
        GROUP_COMMENT_OTHERS_THREAD(10),

        USER_TARGETED_ANNOUNCEMENT(302),

        NEW_FINANCIAL_INFORMATION(701);
		
		final int id;
		
		NotificationTypes(int id) {
			this.id = id;
		}
		
		public int getId() {
			return this.id;
		}
		
		/**
		 * Declared before the static block so it is already assigned when the block fills it; in
		 * the reverse order the loop would hit a null map.
		 */
		private static final Map<Integer, NotificationTypes> INTEGER_NOTIFICATION_TYPES_MAP = new HashMap<>();
		
		static{
			for(NotificationTypes notificationType : NotificationTypes.values()){
				INTEGER_NOTIFICATION_TYPES_MAP.put(notificationType.id, notificationType);
			}
		}
		
		/**
		 * Returns null for any id without a constant, for example 11 or 301; the inherited
		 * valueOf(String) still resolves by name.
		 */
		public static NotificationTypes valueOf(int id) {
			return INTEGER_NOTIFICATION_TYPES_MAP.get(id);
		}
		
		@Override
		public String toString() {
			return ("Notification type: " + this.name() + "(" + this.id + ")");
		}
	}
	
	/**
	 * May return null when notification_type has no matching constant.
	 */
	public NotificationTypes getNotificationTypeAsEnum(){
		return NotificationTypes.valueOf(this.notification_type);
	}
	
	public final int id;
	
	public final int notification_type;
	
	public final int related_obj_id;
	
	public final int extra_obj_id;
	
	@NonNull
	public final String display_text;
	
	@NonNull
	public final Map<String, String> display_text_data;
	
	public final List<WallImage> image_list;
	
	public final long content_updated_time_epoch;

    public final long read_at_epoch;
	
	
}
