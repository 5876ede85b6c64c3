/*
 * Optional extra data for a sub-POI, read from JSON. Each key is checked with has before it is
 * read, so an absent key gives a null schedule or zero for an integer field. A key that is present
 * but has the wrong type still throws JSONException.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusPOISubPOIExtraInfo extends AbstractResource.AbstractSubResource{

	/**
	 * Three-level jagged array copied from nested JSON arrays; each level takes the length of its
	 * JSON array, so rows can differ in length.
	 */
	public final long[][][] schedule;
	public final int next_stop_id;
	public final int prev_stop_id;
	public final int speed;
	
	public CampusPOISubPOIExtraInfo(JSONObject jo) throws JSONException{
		//schedule
		JSONArray schedule_dim1 = null;
		if(jo.has("schedule")){
			schedule_dim1 = jo.getJSONArray("schedule");

			// Every level is allocated to its JSON length before being filled, e.g. [[[1,2],[3]]]
			// gives schedule[0][0] = {1,2} and schedule[0][1] = {3}.
			this.schedule = new long[schedule_dim1.length()][][];
			for(int i = 0; i < schedule_dim1.length(); i++){
				JSONArray schedule_dim2 = schedule_dim1.getJSONArray(i);
				this.schedule[i] = new long[schedule_dim2.length()][];
				for(int j = 0; j < schedule_dim2.length(); j++){
					JSONArray schedule_dim3 = schedule_dim2.getJSONArray(j);
					this.schedule[i][j] = new long[schedule_dim3.length()];
					for(int k = 0; k < schedule_dim3.length(); k++){
						this.schedule[i][j][k] = schedule_dim3.getLong(k);
					}
				}
			}
		}
		else{
			this.schedule = null;
		}


		if(jo.has("next_stop_id")){
			this.next_stop_id = jo.getInt("next_stop_id");
		}
		else{
			// An absent key gives 0, which cannot be told apart from a stop id of 0 that is
			// present in the data.
			this.next_stop_id = 0;
		}

		if(jo.has("prev_stop_id")){
			this.prev_stop_id = jo.getInt("prev_stop_id");
		}
		else{
			this.prev_stop_id = 0;
		}
		
		if(jo.has("speed")){
			this.speed = jo.getInt("speed");
		}
		else{
			this.speed = 0;
		}
	}
}
