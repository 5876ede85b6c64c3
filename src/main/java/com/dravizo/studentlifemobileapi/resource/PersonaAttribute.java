/*
 * Holds one profile attribute read from JSON: its id, a value type, display texts, the selectable
 * choice texts and the user's current value. The choices array is reduced to the "text" of each
 * object. user_values keeps a list when the JSON holds an array and a string otherwise, so readers
 * must check its runtime type.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API Resource representing an abstract attribute
 *
 */
public class PersonaAttribute extends AbstractResource{
	/**
	 * value_type is read as a plain int; these constants name free text, single choice, and
	 * unranked and ranked multiple choice.
	 */
	public static final int VALUE_TYPE_ARBITRARY_STRING_TEXT_ENTRY = 1;
	public static final int VALUE_TYPE_SINGLE_CHOICE_FROM_SELECTION = 2;
	public static final int VALUE_TYPE_MULTIPLE_CHOICES_WITHOUT_RANK_FROM_SELECTION = 3;
	public static final int VALUE_TYPE_MULTIPLE_CHOICES_WITH_RANK_FROM_SELECTION = 4;
	
	public final int id;
	public final int value_type;
	
	@NonNull
	public final String title;
	
	@NonNull
	public final String display_text;
	
	@NonNull
	public final String hint_text;
	
	@NonNull
	public final List<String> choices;
	
	/**
	 * List<String> when the JSON value is an array, String otherwise
	 */
	@NonNull
	public final Object user_values;
	
	public PersonaAttribute(JSONObject json) throws JSONException {
		
		this.id = json.getInt("id");
		this.value_type = json.getInt("value_type");
		this.title = json.getString("title");
		this.display_text = json.getString("display_text");
		this.hint_text = json.getString("hint_text");
		
		List<JSONObject> choicesJsonArray = Utils.getJSONObjectsArray(json, "choices");
		this.choices = new ArrayList<>();
		for(JSONObject o : choicesJsonArray) {
			// Every choice object must have a "text" key; a missing one throws JSONException and
			// aborts construction.
			choices.add(o.getString("text"));
		}
		
		Object jsonUserValues = json.get("user_values");
		if(jsonUserValues instanceof JSONArray){
			List<String> theList = new ArrayList<>();
			JSONArray userValues = (JSONArray) jsonUserValues;
			for(int i = 0; i < userValues.length(); i++ ){
				theList.add(userValues.getString(i));
			}
			this.user_values = theList;
			
		}
		else{
			// A scalar becomes its text: "blue" stays "blue", 5 becomes "5", and a JSON null
			// becomes "null".
			this.user_values = jsonUserValues.toString();
		}
	}
}
