package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * DELETE request for a user event by id
 *
 */
public class UserEventDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<UserEvent> {

	/**
	 * The event id becomes the single path param.
	 */
	public UserEventDeleteRequestParamSet(int resourceIDToDelete) {
		super(resourceIDToDelete);
	}
}
