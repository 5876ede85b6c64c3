package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.utils.Callback;

/**
 * Deletes a calendar on the web service if it ever reached it, then drops its local sync status.
 */
public class SyncProcedureCalendarDelete extends AbstractCalendarSyncProcedure<UserCalendar, Boolean>{
	
	public SyncProcedureCalendarDelete(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int localResourceId) {
		super(wsApiBridge, dataBase, localResourceId);
	}

	
	@Override
	protected UserCalendar getResourceFromDBRun(int localResourceIdToSync) {
		return null;// we don't care about the resource here, only if we need to delete it on the web service
	}

	
	@Override
	protected int getResourceWSID(UserCalendar resourceToSync) {
		return this.localResourceId; // if the resource exists it will have the same id that the one on the web service
	}

	
	@Override
	protected void performCheckWSForExistingResource(UserCalendar resourceToSync, Callback<Boolean> callback) {
		// A zero wsResourceId means the calendar never reached the web service, so no DELETE is
		// sent.
		callback.result(this.wsResourceId == 0? false : true);
	}
	

	@Override
	protected void performSyncOnWS(UserCalendar resourceToSync, boolean checkedResourceExists, final Callback<Boolean> callback) {
		//check If its a dirty delete or an already synced delete
		if(checkedResourceExists){
			//we have an id so we exist on the web service
			this.wsApiBridge.deleteUserCalendar(this.wsResourceId, new DeleteRequestCallBack<UserCalendar>(){

				@Override
				public void requestResult(boolean success) {
					// A failed delete reports null, not false, which is the failure value.
					callback.result(success ? true : null);
				}
				
			});
		}
		else{
			//not registered in the WS
			callback.result(true);
		}
	}

	
	@Override
	protected void syncFailedRun() {
	}

	
	@Override
	protected void syncSuccessRun(Boolean result, boolean checkedResourceExists) {
		// Runs for both a web service delete and a local-only one.
		this.dataBase.removeUserCalendarSyncStatusRun(this.localResourceId);
	}
	
	
}
