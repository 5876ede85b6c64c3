package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;

/**
 * DELETE request for a user calendar by id
 *
 */
public class UserCalendarDeleteRequestParamSet extends AbstractDeleteByIntIdRequestParamSet<UserCalendar> {

	/**
	 * The calendar id becomes the single path param.
	 */
	public UserCalendarDeleteRequestParamSet(int resourceIDToDelete) {
		super(resourceIDToDelete);
	}
}
