package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resource holding info about the votes a particular user has for specific types of content. 
 */
public class UserContentVote extends AbstractResource {

	/**
	 * Represents the type of content this upvote applies to
	 */
	public final int content_type;
	
	/**
	 * Represents the id of the content this upvote applies to
	 */
	public final int content_id;

	
	/**
	 * 1 (up vote), 0 (no vote), -1 (down vote)
	 */
	public final int vote_type;
	
	/**
	 * Possible values for the vote type value.
	 */
	public static final class VoteType{
		/**
		 * Vote type: Down Vote
		 */
		public static final int VOTE_TYPE_DOWN_VOTE = -1;
		/**
		 * Vote type: No Vote
		 */
		public static final int VOTE_TYPE_NO_VOTE = 0;
		/**
		 * Vote type: Up Vote
		 */
		public static final int VOTE_TYPE_UP_VOTE = 1;
	}
	
	
	/**
	 * Constructor from json
	 * @param jsonObject the json object representing the object
	 * @throws JSONException
	 */
	public UserContentVote(JSONObject jsonObject) throws JSONException {
		// All three keys are required. vote_type is stored as received and is not checked against
		// the VoteType values -1, 0 and 1.
		super(jsonObject);
		this.content_type = jsonObject.getInt("content_type");
		this.content_id = jsonObject.getInt("content_id");
		this.vote_type = jsonObject.getInt("vote_type");
	}
}
