/*
 * Parses an announcement sent by a store into public read-only fields: its ids, subject, message,
 * image link, send time and priority. The string constructor parses text and delegates to the JSON
 * constructor. Every key is required, so any missing one makes the constructor throw
 * JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreAnnouncement extends AbstractResource {
    /**
     * Constructor from a string representation of a JSON object
     * @throws org.json.JSONException
     */
    public StoreAnnouncement(String storeAnnouncementStr) throws JSONException {
        this(new JSONObject(storeAnnouncementStr));
    }
    
    /**
     * Constructor from a JSON object
     * @throws org.json.JSONException
     */
    public StoreAnnouncement(JSONObject storeAnnouncementObj) throws JSONException {
        super(storeAnnouncementObj);
        
        this.id = storeAnnouncementObj.getInt("id");
        this.store_id = storeAnnouncementObj.getInt("store_id");
        this.subject = storeAnnouncementObj.getString("subject");
        this.message = storeAnnouncementObj.getString("message");
        this.message_img_url = storeAnnouncementObj.getString("message_img_url");
        // sent_time is read as a long, unlike the int time fields in the social classes.
        this.sent_time = storeAnnouncementObj.getLong("sent_time");
        this.priority = storeAnnouncementObj.getInt("priority");
    }

    /**
     * Fields
     */
    public final int id;
    public final int store_id;
    public final String subject;
    public final String message;
    public final String message_img_url;
    public final long sent_time;
    public final int priority;
}
