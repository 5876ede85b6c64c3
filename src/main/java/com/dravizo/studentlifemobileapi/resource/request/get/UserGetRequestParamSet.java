package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.User;

/**
 * The constructor passes nsRequest straight to the base class.
 */
public class UserGetRequestParamSet extends AbstractUserGetRequestParamSet<User> {
	
    /**
     * Calls the super constructor
     * 
     * @param nsRequest the nsRequest value of this request
     */
    public UserGetRequestParamSet(boolean nsRequest) {
	    super(nsRequest);
    }

	/**
	 * @return true if the given response matches the "not member" error
	 */
	public static boolean isNotMemberErrorResponse(int responseStatusCode, String responseMessage) {

		// Returns true only for status 403 with a message of exactly "not member". A null message
		// gives false.
		if (responseStatusCode == 403) {
			if ("not member".equals(responseMessage)) {
				return true;
			}
		}
		return false;
	}
	
}
