/*
 * Pushes one locally stored user event to the remote API, creating or updating it, and saves the
 * returned event in the schedule database. The base procedure reads the event through
 * getResourceFromDBRun and asks performCheckWSForExistingResource whether it already has a remote
 * id. It then sends the event through performSyncOnWS and, on success, passes the returned event
 * to syncSuccessRun. On the way out, local references to calendars and school courses are replaced
 * by their id values. On the way back they are replaced by local_id values before the row is
 * saved.
 */
package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;

public class SyncProcedureUserEventCreateModify extends SyncProcedure<UserEvent, UserEvent> {

	public SyncProcedureUserEventCreateModify(SLMAPIBridge apiBridge, ScheduleDatabase database, int eventId) {
		super(apiBridge, database, 1, eventId);
	}
	
	@Override
	protected UserEvent getResourceFromDBRun(int eventId) {
		// The calendar lookup replaces calendar_id with the calendar's id field, the counterpart
		// of the local_id swap done in syncSuccessRun.
		UserEvent userEvent = this.dataBase.getUserEventByIdRun(eventId);
		if(userEvent != null) {
			if(userEvent.calendar_id != 0) {
				UserCalendar userCalendar = this.dataBase.getUserCalendarRun(userEvent.calendar_id);
				if(userCalendar != null) {
					userEvent.calendar_id = userCalendar.id;
				}
			}
			// Type 12 events also reference a school course through extra_id
			if(userEvent.extra_id < 0 && (UserEvent.UserEventType.isTodo(userEvent.type) || userEvent.type == UserEvent.UserEventType.SCHOOL_EXAM)) {
				SchoolCourse course = this.dataBase.getSchoolCourseRun(userEvent.extra_id);
				if(course != null && course.id > 0) {
					userEvent.extra_id = course.id;
				}
				else {
					OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "Error retrieving school course associated to the event: "+userEvent+" / "+course, true);
					userEvent.extra_id = 0;
				}
			}
			// Type 36 events reference a school course through ref_id
			if(userEvent.ref_id < 0 && userEvent.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM) {
				// Same rule as for extra_id: a course that is missing or has no positive id leaves
				// ref_id at 0.
				SchoolCourse course = this.dataBase.getSchoolCourseRun(userEvent.ref_id);
				if(course != null && course.id > 0) {
					userEvent.ref_id = course.id;
				}
				else {
					OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "Error retrieving school course associated to the event: "+userEvent+" / "+course, true);
					userEvent.ref_id = 0;
				}
			}
		}
		return userEvent;
	}
	
	@Override
	protected int getResourceWSID(UserEvent resource) {
		if(resource == null) {
			return 0;
		}
		else {
			return resource.id;
		}
	}

	@Override
	protected void performCheckWSForExistingResource(UserEvent resource, Callback<Boolean> callback) {
		// Existence is judged only from the event's own id: a nonzero id leads to a put, and a
		// zero id or a null event leads to a post.
		callback.result(resource != null && resource.id != 0);
	}

	@Override
	protected void performSyncOnWS(UserEvent resource, boolean wsExisted, final Callback<UserEvent> callback) {
		if(resource == null) {
			callback.result(null);
			return;
		}
		
		long startTime = resource.start;
		// An end before the start is replaced by start plus 60*60; for example, start 36000 and
		// end 0 give end 39600, while an end equal to the start is kept.
		long endTime = (resource.end >= startTime) ? resource.end : startTime + 60*60;//+60min

		if(wsExisted) {
			// An update addresses the event by wsResourceId and does not send calendar_id or type,
			// so this call carries no change to them.
			this.wsApiBridge.putUserEvent(this.wsResourceId, resource.title, resource.description, resource.image_url, resource.is_all_day, startTime, endTime, resource.alert_time, resource.recurring_time_info, resource.location, resource.latitude, resource.longitude, resource.extra_id, resource.ref_id, resource.extra_status, new PutRequestCallBack<UserEvent>() {
				@Override
				public void requestResult(UserEvent result, int statusCode, String statusMessage) {
					callback.result(result);
				}
			});
		}
		else {
			this.wsApiBridge.postUserEvent(resource.calendar_id, resource.type, resource.title, resource.description, resource.image_url, resource.is_all_day, startTime, endTime, resource.alert_time, resource.recurring_time_info, resource.location, resource.latitude, resource.longitude, resource.extra_id, resource.ref_id, resource.extra_status, new PostRequestCallBack<UserEvent>() {
				@Override
				public void requestResult(UserEvent result, int statusCode, String statusMessage) {
					callback.result(result);
				}
			});
		}
	}
	

	@Override
	protected void syncSuccessRun(UserEvent resource, boolean wsExisted) {
		// Restores the local key first, so the saved row keeps the local id this procedure started
		// from. It then maps calendar and course ids back to local_id values; ids with no matching
		// local record are left as returned.
		resource.local_id = this.localResourceId;
		if(resource.calendar_id != 0) {
			UserCalendar userCalendar = this.dataBase.getUserCalendarRun(resource.calendar_id);
			if(userCalendar != null) {
				resource.calendar_id = userCalendar.local_id;
			}
		}
		if(resource.extra_id != 0 && (UserEvent.UserEventType.isTodo(resource.type) || resource.type == UserEvent.UserEventType.SCHOOL_EXAM)) {
			SchoolCourse course = this.dataBase.getSchoolCourseRun(resource.extra_id);
			if(course != null) {
				resource.extra_id = course.local_id;
			}
		}
		if(resource.ref_id != 0 && resource.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM) {
			SchoolCourse course = this.dataBase.getSchoolCourseRun(resource.ref_id);
			if(course != null) {
				resource.ref_id = course.local_id;
			}
		}
		
		this.dataBase.addOrUpdateUserEventRun(resource);
		this.dataBase.invalidateCache();
	}
	
	@Override
	protected void syncFailedRun() {}

}
