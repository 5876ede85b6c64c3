package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.Session;

/**
 * DELETE request for a session by id
 */
public class SessionDeleteRequestParamSet extends AbstractDeleteByStringIdRequestParamSet<Session> {

	/**
	 * The session id is sent as a string path param.
	 */
	public SessionDeleteRequestParamSet(String resourceIDToDelete) {
		super(resourceIDToDelete);
	}
}
