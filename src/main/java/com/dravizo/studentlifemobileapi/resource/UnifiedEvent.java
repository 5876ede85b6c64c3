/*
 * Wraps either an Event or a UserEvent behind EventInterface, choosing which to build from the
 * obj_type key of the JSON object. Each interface method forwards to the wrapped event, or returns
 * an empty string or zero when no event was built.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedEvent extends AbstractResource implements EventInterface {

	/**
	 * These values are matched exactly against obj_type; any other value leaves eventObj null.
	 */
	private static final String EVENT_OBJ_TYPE_USER_EVENT = "user_event";
	private static final String EVENT_OBJ_TYPE_EVENT = "event";
	
    public final EventInterface eventObj;
    
    /**
     * Constructs a unified event given a json object
     * @param eventObj
     * @throws JSONException
     */
    public UnifiedEvent (JSONObject eventObj) throws JSONException {

        // A missing obj_type key throws JSONException before any event is built.
        String type = eventObj.getString("obj_type");
        
    	EventInterface tmpEventObj;
    	
        if(type.equals(EVENT_OBJ_TYPE_EVENT)) {
        	tmpEventObj = new Event(eventObj);
        }
        else if(type.equals(EVENT_OBJ_TYPE_USER_EVENT)) {
        	tmpEventObj = new UserEvent(eventObj);
        }
        else {
        	// An unknown type does not throw: the wrapper is kept with a null event, and the
        	// getters below report empty strings or zero.
        	tmpEventObj = null;
        }
        
        this.eventObj = tmpEventObj;
    }

    /*
     * Methods from EventInterface
     */

    @Override
    public String getDescription() {
    	return this.eventObj == null ? "" : this.eventObj.getDescription();
    }
    
    @Override
    public int getId() {
        return this.eventObj == null ? 0 : this.eventObj.getId();
    }

    @Override
    public long getStart() {
        return this.eventObj == null ? 0 : this.eventObj.getStart();
    }

    @Override
    public String getTitle() {
        return this.eventObj == null ? "" : this.eventObj.getTitle();
    }

    @Override
    public String getThumbImageUrl() {
        return this.eventObj == null ? "" : this.eventObj.getThumbImageUrl();
    }
}
