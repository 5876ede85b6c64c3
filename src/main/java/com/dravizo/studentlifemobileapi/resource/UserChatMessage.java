package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for resources of type UserChatMessage.
 */
public final class UserChatMessage extends AbstractResource{
	
	/**
	 * The id of the chat message
	 */
	public final int id;
	
	/**
	 * The ref id of the chat message
	 */
	@Nullable
	public String message_ref_id;
	
	/**
	 * The id of the sender
	 */
	public final int from_user_id;
	
	/**
	 * The id of the receiver
	 */
	public final int to_user_id;
	
	/**
	 * The chat message
	 */
	public final String message;
	
	/**
	 * The time the chat message was sent
	 * in unix time stamp
	 */
	public final long time;
	
	/**
	 * Whether the message has an image
	 */
	public final boolean message_has_image;
	
	/**
	 * The url to the chat image.
	 */
	public final String image_url;
	
	/**
	 * Whether the chat message is read or not.
	 */
	public final boolean is_read;
	
	
	/**
	 * Constructor
	 * 
	 * @param jsonString the json representation of the object
	 * @throws JSONException
	 */
	public UserChatMessage(String jsonString) throws JSONException {
		this (new JSONObject(jsonString));
	}
	
	/**
	 * Constructor
	 * 
	 * @param jsonObject the json object representing the object
	 * @throws JSONException
	 */
	public UserChatMessage(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		// Parsing requires this key and throws if it is missing. Only the full constructor can
		// leave the field null.
		this.message_ref_id = jsonObject.getString("message_ref_id");
		this.from_user_id = jsonObject.getInt("from_user_id");
		this.to_user_id = jsonObject.getInt("to_user_id");
		this.message = jsonObject.getString("message");
		this.time = jsonObject.getLong("time");
		this.message_has_image = Utils.getJSONBoolean(jsonObject, "message_has_image");
		this.image_url = jsonObject.getString("image_url");
		// image_url and is_read are read even when message_has_image is false, so both keys must
		// be present in every message.
		this.is_read = Utils.getJSONBoolean(jsonObject, "is_read");
	}
	
	
	/**
	 * Full constructor
	 * @param id
	 * @param message_ref_id
	 * @param from_user_id
	 * @param to_user_id
	 * @param message
	 * @param time
	 * @param message_has_image
	 * @param image_url
	 * @param is_read
	 */
	public UserChatMessage(int id, @Nullable String message_ref_id, int from_user_id, int to_user_id, String message, long time, boolean message_has_image, String image_url, boolean is_read) {
		// Used for messages built on the device. Values are stored exactly as given and are not
		// checked against each other.
		super();
		this.id = id;
		this.message_ref_id = message_ref_id;
		this.from_user_id = from_user_id;
		this.to_user_id = to_user_id;
		this.message = message;
		this.time = time;
		this.message_has_image = message_has_image;
		this.image_url = image_url;
		this.is_read = is_read;
	}
}
