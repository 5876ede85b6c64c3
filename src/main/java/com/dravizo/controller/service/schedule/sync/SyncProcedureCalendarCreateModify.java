/*
 * Syncs one locally stored user calendar to the web service by creating it with a POST or updating
 * it with a PUT. The overridden hooks read the calendar from the database, decide existence by
 * looking for a web service calendar with the same description, send the request, and save the
 * returned calendar locally under the original local id.
 */
package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;

import java.util.List;

public class SyncProcedureCalendarCreateModify extends AbstractCalendarSyncProcedure<UserCalendar, UserCalendar>{
	
	public SyncProcedureCalendarCreateModify(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int localResourceId) {
		super(wsApiBridge, dataBase, localResourceId);
	}
	
	
	@Override
	protected UserCalendar getResourceFromDBRun(int localResourceIdToSync) {
		return this.dataBase.getUserCalendarRun(localResourceIdToSync);
	}
	

	@Override
	protected int getResourceWSID(UserCalendar resourceToSync) {
		// A missing calendar gives 0 as its web service id.
		return resourceToSync == null? 0 :resourceToSync.id;
	}
	

	@Override
	protected void performCheckWSForExistingResource(final UserCalendar calendarToCheck, final Callback<Boolean> callback) {
		this.getUserCalendarsFromWSMatchingFilters(new UserCalendarWSFilter(){
			
			@Override
			protected boolean isMatching(UserCalendar userCalendar) {
				// Only the description is compared, so a calendar with another name but an equal
				// description counts as already existing.
				return userCalendar.description.equals(calendarToCheck.description);
			}
		}, new Callback<List<UserCalendar>>(){

			@Override
			public void result(@Nullable List<UserCalendar> calendarsFromWS) {
				// A null list means the lookup itself failed, so null rather than false is passed
				// on.
				if(calendarsFromWS == null){
					callback.result(null);
					return;
				}
				callback.result(!calendarsFromWS.isEmpty());
			}
			
		});
	}

	
	@Override
	protected void performSyncOnWS(UserCalendar resourceToSync, boolean checkedResourceExists, final Callback<UserCalendar> callback) {
		if(checkedResourceExists){
			// Both branches forward the result whatever the error code, so a null result is what
			// signals failure; only the POST sends the calendar type.
			this.wsApiBridge.putUserCalendar(this.wsResourceId, resourceToSync.name, resourceToSync.active_from, resourceToSync.active_until, resourceToSync.color, new PutRequestCallBack<UserCalendar>(){

				@Override
				public void requestResult(UserCalendar result, int errorCode, String errorMsg) {
					callback.result(result);
				}
				
			});
		}
		else{
			this.wsApiBridge.postUserCalendar(resourceToSync.type, resourceToSync.name, resourceToSync.active_from, resourceToSync.active_until, resourceToSync.color, new PostRequestCallBack<UserCalendar>(){

				@Override
				public void requestResult(UserCalendar result, int errorCode, String errorMsg) {
					callback.result(result);
				}
				
			});
		}
	}
	

	@Override
	protected void syncFailedRun() {
		
	}
	
	@Override
	protected void syncSuccessRun(UserCalendar syncedResource, boolean checkedResourceExists) {
		UserCalendar localCopy = this.initialResource;
		//update the resource
		syncedResource.local_id = this.localResourceId;
		if(localCopy != null){
			// The colour stored locally replaces the one returned by the web service.
			syncedResource.color = localCopy.color;
		}
		this.dataBase.addOrUpdateUserCalendarRun(syncedResource);
	}
	
	
}
