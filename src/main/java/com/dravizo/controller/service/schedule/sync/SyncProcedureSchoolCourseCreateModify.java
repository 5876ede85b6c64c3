package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncProcedureSchoolCourseCreateModify extends SyncProcedure<SchoolCourse, SchoolCourse>{
	
	//The added and removed SCT for the school courses we are trying to sync
	private List<SchoolCourseTime> sctToAdd;
	private List<SchoolCourseTime> sctToRemove;
	@Nullable
	private SchoolCourse lastReturnedSchoolCourse = null;
	/**
	 * Stays 200 until a request reports otherwise; -1 makes the final step return null.
	 */
	private int lastReturnedErrorCode = 200;
	private boolean leaveCourseSocialGroup = false;
	
	public SyncProcedureSchoolCourseCreateModify(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int localResourceId) {
		super(wsApiBridge, dataBase, 2, localResourceId);
	}
	
	
	
	private void performSyncOnWSForSchoolCourseTimes(Callback<SchoolCourse> callback){
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - syncing SCT");
		this.performSyncOnWSForSchoolCourseTimes(SyncProcedureSchoolCourseCreateModify.sctListToMap(this.sctToAdd), SyncProcedureSchoolCourseCreateModify.sctListToMap(this.sctToRemove), callback);
	}
	
	
	/**
	 * Handles one calendar per call: all removals first, then additions. Each call takes one entry
	 * out of its map and re-enters from the request callback until both maps are empty.
	 */
	private void performSyncOnWSForSchoolCourseTimes(final Map<Integer, List<SchoolCourseTime>> sctToAddMap, final Map<Integer,List<SchoolCourseTime>> sctToRemoveMap, final Callback<SchoolCourse> callback){
		
		if(!sctToRemoveMap.isEmpty()){
			/*
			 * there are SCT removals to be done
			 * we bulk remove per calendarId our SCT list
			 */
			final Integer calendarIdToRemoveSCT = (Integer)sctToRemoveMap.keySet().toArray()[0];
			final List<SchoolCourseTime> sctRemoveList = sctToRemoveMap.remove(calendarIdToRemoveSCT);
			final List<Integer> sctIds = new ArrayList<Integer>();
			for(SchoolCourseTime sct : sctRemoveList){
				sctIds.add(sct.id);
			}
			
			PutRequestCallBack<SchoolCourse> putCallBack = new PutRequestCallBack<SchoolCourse>(){
					
					@Override
					public void requestResult(SchoolCourse result, int errorCode, String errorMsg) {
						lastReturnedErrorCode = errorCode;
						// -1 marks a failed request and ends the chain with a null result.
						if(errorCode == -1){
							callback.result(null);
							return;
						}
						lastReturnedSchoolCourse = result;
						if(result != null){
							// Later requests in the chain use the id the web service returned.
							wsResourceId = result.id;
						}
						//call ourself
						performSyncOnWSForSchoolCourseTimes(sctToAddMap, sctToRemoveMap, callback);
					}
				};
			// Only on the last removal calendar while the course is being left is the course taken
			// off that timetable whole, instead of by SCT ids.
			if(sctToRemoveMap.isEmpty() && leaveCourseSocialGroup){
				//last calendar and the course is being left: remove all SCT
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - removing all SCT for calendar ID " + calendarIdToRemoveSCT);
				this.wsApiBridge.putSchoolCourseRemoveFromTimeTable(calendarIdToRemoveSCT, this.wsResourceId, putCallBack);
			}
			else{
				OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - removing some SCTs for calendar ID " + calendarIdToRemoveSCT + " : " + sctIds);
				this.wsApiBridge.putSchoolCourseRemoveTimes(calendarIdToRemoveSCT, this.wsResourceId, sctIds, putCallBack);
			}
		}
		else if(!sctToAddMap.isEmpty()){
			// prepare the calendar PUT
			Integer calendarIdToAddSCT = (Integer)sctToAddMap.keySet().toArray()[0];
			List<SchoolCourseTime> sctAddList = sctToAddMap.remove(calendarIdToAddSCT);
			if(sctAddList.isEmpty()){
				//no SCT to add
				return;
			}
			//perform PUT
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, "Sync task - SchoolCourse - adding SCT for calendar ID " + calendarIdToAddSCT);
			this.wsApiBridge.putSchoolCourseAddTimes(calendarIdToAddSCT, this.wsResourceId, sctAddList, new PutRequestCallBack<SchoolCourse>(){

				@Override
				public void requestResult(SchoolCourse result, int errorCode, String errorMsg) {
					lastReturnedErrorCode = errorCode;
					if(errorCode == -1){
						callback.result(null);
						return;
					}
					lastReturnedSchoolCourse = result;
					if(result != null){
						wsResourceId = result.id;
					}
					//call ourself
					performSyncOnWSForSchoolCourseTimes(sctToAddMap, sctToRemoveMap, callback);
				}
				
			});
		}
		else{
			//no more calls to be done
			
			SchoolCourse resultCourse;
			if(this.lastReturnedErrorCode == -1){
				resultCourse = null;
			}
			else if(this.lastReturnedSchoolCourse == null){//either the school course was already sync OR something went wrong
				resultCourse = this.initialResource;
			}
			else{
				// With a local copy, the full course is fetched again so the stored SCTs match the
				// server.
				if(this.initialResource != null){
					//make sure all the SCT are okay
					this.wsApiBridge.getSchoolCoursesByIdFullObject(this.lastReturnedSchoolCourse.id, new GetRequestCallBack<SchoolCourse>(){

						@Override
						public void requestResult(SchoolCourse result, int errorCode, String errorMsg) {
							// A 200 with no course: the local copy is returned with its SCTs
							// emptied, so they count as synced.
							if(errorCode == 200 && result == null){
								//request succeeded without a course
								//mark sct as sync
								initialResource.time_info.clear();
								callback.result(initialResource);
								return;
							}
							
							callback.result(result);
						}
						
					});
					
					return;
				}
				else{
					resultCourse = this.lastReturnedSchoolCourse;
				}
			}
			
			callback.result(resultCourse);
		}
	}
	
	/**
	 * Groups SCTs by calendar id, with a null id under key 0; ids 5, 5, null give {5: [a, b], 0:
	 * [c]}.
	 */
	private static HashMap<Integer, List<SchoolCourseTime>> sctListToMap(List<SchoolCourseTime> list){
		HashMap<Integer, List<SchoolCourseTime>> map = new HashMap<Integer, List<SchoolCourseTime>>();
		for(SchoolCourseTime sct : list){
			Integer key = sct.calendar_id == null? 0 : sct.calendar_id;
			
			List<SchoolCourseTime> value = map.get(key);
			if(value == null){
				value = new ArrayList<SchoolCourseTime>();
				map.put(key, value);
			}
			value.add(sct);
		}
		return map;
	}
	
	private void updateSCTCalendarIds(Map<Integer, UserCalendar> userCalendarsById, List<SchoolCourseTime> list){
		for(SchoolCourseTime sct : list){
			// Negative ids refer to local calendars and are swapped for the calendar's web service
			// id; if no calendar is found the id stays negative.
			if(sct.calendar_id != null && sct.calendar_id < 0){// negative calendar id
				//update the calendarId
				UserCalendar calendar = userCalendarsById.get(sct.calendar_id);
				if(calendar == null){
					//get the calendar from the DB
					calendar = this.dataBase.getUserCalendarRun(sct.calendar_id);
					userCalendarsById.put(sct.calendar_id, calendar);
				}
				if(calendar != null){
					sct.calendar_id = calendar.id;
				}
			}
		}
	}
	

	@Override
	protected SchoolCourse getResourceFromDBRun(int localResourceIdToSync) {
		SchoolCourse localCopy = this.dataBase.getSchoolCourseRun(localResourceIdToSync);
		
		// Without a local course, pending SCTs are looked up by the id passed in.
		if(localCopy == null){
			//the school course is not in the DB. Do only sync the SCT
			this.sctToAdd = this.dataBase.getSyncAddSCTRun(localResourceIdToSync);
			this.sctToRemove = this.dataBase.getSyncRemoveSCTRun(localResourceIdToSync);
		}
		else{
			//Search for SCT that are to be synced there according to the school course localId
			
			this.sctToAdd = new ArrayList<SchoolCourseTime>();
			this.sctToRemove = new ArrayList<SchoolCourseTime>();
			//if ids are different, we get the SCT of both local_id and id
			if(localCopy.local_id == localCopy.id){
				//only local_id
				this.sctToAdd.addAll(this.dataBase.getSyncAddSCTRun(localCopy.local_id));
				this.sctToRemove.addAll(this.dataBase.getSyncRemoveSCTRun(localCopy.local_id));
			}
			else{
				
				// Pending SCTs may be queued under either local_id or id, so both are read.
				this.sctToAdd.addAll(this.dataBase.getSyncAddSCTRun(localCopy.local_id));
				this.sctToAdd.addAll(this.dataBase.getSyncAddSCTRun(localCopy.id));
				this.sctToRemove.addAll(this.dataBase.getSyncRemoveSCTRun(localCopy.local_id));
				this.sctToRemove.addAll(this.dataBase.getSyncRemoveSCTRun(localCopy.id));
			}
		}
		
		HashMap<Integer, UserCalendar> populatedCalendars = new HashMap<Integer, UserCalendar>();
		this.updateSCTCalendarIds(populatedCalendars, this.sctToAdd);
		this.updateSCTCalendarIds(populatedCalendars, this.sctToRemove);
		
		// Leaving means no local course, nothing to add and something to remove.
		this.leaveCourseSocialGroup = localCopy == null && this.sctToAdd.isEmpty() && !this.sctToRemove.isEmpty();
		//remove SCT from sync
		this.dataBase.removeSyncSCTsRun(this.sctToAdd, this.sctToRemove);
		
		
		return localCopy;
	}

	
	@Override
	protected int getResourceWSID(SchoolCourse resourceToSync) {
		return resourceToSync == null? 0 :resourceToSync.id;
	}
	

	@Override
	protected void performCheckWSForExistingResource(final SchoolCourse schoolCourse, final Callback<Boolean> callback) {
		//check if it exists
		if(schoolCourse == null){
			callback.result(true);
			return;
		}
		else if(schoolCourse.id != 0){
			//if the schoolCourse is passed with an id, it means it exists on the WS
			callback.result(true);
		}
		else{
			this.wsApiBridge.getSchoolCoursesByName(schoolCourse.course_code, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>(){

				@Override
				protected void requestResult(ResourcesListResource<SchoolCourse> result) {
					if(result == null){
						callback.result(null);
					}
					else if(!result.resourcesList.isEmpty()){
						// Only the first search result is checked, and its course_code must match
						// exactly; its id becomes wsResourceId.
						SchoolCourse closestSchoolCourse = result.resourcesList.get(0);
						if(closestSchoolCourse.course_code.equals(schoolCourse.course_code)){
							wsResourceId = closestSchoolCourse.id;
							callback.result(true);
							return;
						}
						callback.result(false);
					}
					else{
						callback.result(false);
					}
				}
				
			});
			
		}
	}

	@Override
	protected void performSyncOnWS(SchoolCourse resourceToSync, boolean checkedResourceExists, final Callback<SchoolCourse> callback) {
		//callback result will be null on failure to indicate a problem
		if(checkedResourceExists){
			//perform the SCT sync
			this.performSyncOnWSForSchoolCourseTimes(callback);
		}
		else{
			this.wsApiBridge.postSchoolCourse(resourceToSync.course_code, resourceToSync.course_name, "", new PostRequestCallBack<SchoolCourse>(){

				@Override
				public void requestResult(SchoolCourse result, int errorCode, String errorMsg) {
					if(result == null){
						callback.result(null);
					}
					else{
						lastReturnedSchoolCourse = result;
						wsResourceId = result.id;
						//perform the SCT sync
						performSyncOnWSForSchoolCourseTimes(callback);
					}
				}
				
			});
		}
	}
	

	@Override
	protected void syncFailedRun() {
		//this operation failed
		//put back our SCT to sync lists
		this.dataBase.addSyncSCTsRun(this.sctToAdd, this.sctToRemove);
	}
	

	@Override
	protected void syncSuccessRun(SchoolCourse syncedResource, boolean checkedResourceExists) {
		//update the resource
		syncedResource.local_id = this.localResourceId;
		// Read before the write below so local ids of existing SCTs carry over.
		SchoolCourse oldSchoolCourse = this.dataBase.getSchoolCourseRun(this.localResourceId);
		//make sure that the SCT inside the syncedResource have the right localIds
		for(SchoolCourseTime newSct: syncedResource.time_info){
			newSct.school_course_id = this.localResourceId;
			//make sure that the sct have a localId for persistence
			for(SchoolCourseTime oldSct : this.sctToAdd){
				// Matching ignores ids; a match in oldSchoolCourse overrides one from sctToAdd.
				if(SchoolCourseTime.sctEqualsExceptIds(newSct, oldSct)){
					newSct.local_id = oldSct.local_id;
				}
			}
			if(oldSchoolCourse != null){
				for(SchoolCourseTime oldSct : oldSchoolCourse.time_info){
					if(SchoolCourseTime.sctEqualsExceptIds(newSct, oldSct)){
						newSct.local_id = oldSct.local_id;
					}
				}
			}
		}
		//map the SCT calendar ids from the web service ids to the local ones
		Map<Integer, UserCalendar> localCalendars = new HashMap<Integer, UserCalendar>();
		// Web service calendar ids become local ids; ids with no local calendar are kept
		// unchanged.
		for(SchoolCourseTime sct: syncedResource.time_info){
			sct.school_course_id = this.localResourceId;
			if(sct.calendar_id != null){
				UserCalendar userCalendar = localCalendars.get(sct.calendar_id);
				if(userCalendar == null){
					userCalendar = this.dataBase.getUserCalendarByWSIDRun(sct.calendar_id);
					localCalendars.put(sct.calendar_id, userCalendar);
				}
				if(userCalendar != null){
					sct.calendar_id = userCalendar.local_id;
				}
			}
			
		}
		//handle already synced operations
		if(checkedResourceExists){
			//make sure deleted and added_SCT are restored, i.e. if the unsynced SCT were sync.
			List<SchoolCourseTime> addSctList = this.dataBase.getSyncAddSCTRun(this.localResourceId);
			List<SchoolCourseTime> removeSctList = this.dataBase.getSyncRemoveSCTRun(this.localResourceId);
			
			//make sure that those that we marked as removed are really handle
			for(SchoolCourseTime oldScTime : removeSctList){
				// Iterates backwards so removing by index does not skip entries.
				for(int i = syncedResource.time_info.size() - 1; i >= 0; i--){
					SchoolCourseTime newSctTime = syncedResource.time_info.get(i);
					if(SchoolCourseTime.sctEqualsExceptIds(newSctTime, oldScTime)){
						syncedResource.time_info.remove(i);
						//restore the id for the sync remove procedures
						oldScTime.id = newSctTime.id;
					}
				}
			}
			
			//make sure that those that we marked as added are really handle
			for(SchoolCourseTime oldScTime : addSctList){
				boolean isInList = false;
				for(SchoolCourseTime newScTime : syncedResource.time_info){
					if(SchoolCourseTime.sctEqualsExceptIds(newScTime, oldScTime)){
						isInList = true;
						break;
					}
				}
				if(!isInList){
					syncedResource.time_info.add(oldScTime);
				}
			}
			//re-add the removed_SCT
			this.dataBase.addSyncSCTsRun(new ArrayList<SchoolCourseTime>(), removeSctList);
		}
		//Store the web service result in DB
		this.dataBase.addOrUpdateSchoolCourseRun(syncedResource);
		
		//clean schedule cache
		this.dataBase.invalidateCache();
		
	}
	

}
