/*
 * Deletes a user event on the remote API and then drops its local sync status entry. No event is
 * read from the database, and localResourceId doubles as the remote id. When that id is 0, no
 * request is sent and the deletion counts as done.
 */
package com.dravizo.controller.service.schedule.sync;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.utils.Callback;

public class SyncProcedureUserEventDelete extends SyncProcedure<UserEvent, Boolean> {

	public SyncProcedureUserEventDelete(SLMAPIBridge apiBridge, ScheduleDatabase database, int localEventId) {
		super(apiBridge, database, 1, localEventId);
	}
	
	@Override
	protected UserEvent getResourceFromDBRun(int localEventId) {
		return null;
	}
	
	@Override
	protected int getResourceWSID(UserEvent event) {
		return this.localResourceId;
	}

	@Override
	protected void performCheckWSForExistingResource(UserEvent resource, Callback<Boolean> callback) {
		callback.result(this.wsResourceId != 0);
	}

	@Override
	protected void performSyncOnWS(UserEvent resource, boolean wsExisted, final Callback<Boolean> callback) {
		if(wsExisted) {
			this.wsApiBridge.deleteUserEvent(this.wsResourceId, new DeleteRequestCallBack<UserEvent>() {
				@Override
				public void requestResult(boolean result) {
					// A failed deletion is passed on as null instead of false, unlike the true
					// sent when nothing had to be deleted.
					callback.result((result) ? true : null);
				}
			});
		}
		else {
			callback.result(true);
		}
	}

	@Override
	protected void syncSuccessRun(Boolean result, boolean wsExisted) {
		this.dataBase.removeUserEventSyncStatusRun(this.localResourceId);
		this.dataBase.invalidateCache();
	}
	
	@Override
	protected void syncFailedRun() {}
	
}
