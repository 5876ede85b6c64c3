/*
 * Template for syncing one local resource with the web service while the calling thread blocks.
 * execAndWait queues the work on the database operation queue: it loads the resource and its WS
 * id, saves the current sync status and sets it to 4, asks the subclass whether the WS already has
 * the resource, then runs the WS sync. Each async callback hops back onto that queue before it
 * touches the database. On failure the saved status is restored and syncFailedRun runs; on success
 * the status becomes done unless it changed meanwhile, and then syncSuccessRun runs. A monitor
 * wakes the caller in every outcome.
 */
package com.dravizo.controller.service.schedule.sync;

import android.support.annotation.Nullable;

import com.dravizo.controller.service.ScheduleManager;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;

abstract class SyncProcedure<T, R> {

	final SLMAPIBridge wsApiBridge;
	final ScheduleDatabase dataBase;
	private final int resourceType;
	final int localResourceId;
	/**
	 * wsResourceId and initialResource are assigned in execAndWait before any perform method runs,
	 * so subclasses can read them there.
	 */
	int wsResourceId;
	T initialResource = null;

	SyncProcedure(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase, int resourceType, int localResourceId) {
		this.wsApiBridge = wsApiBridge;
		this.dataBase = dataBase;
		this.resourceType = resourceType;
		this.localResourceId = localResourceId;
	}

	/**
	 * @param _resource a resource from the DB
	 * @return its associated WS id
	 */
	protected abstract int getResourceWSID(T _resource);

	/**
	 * @param _localResourceId the id of the resource as found in the schedule db
	 * @return the resource
	 */
	protected abstract T getResourceFromDBRun(int _localResourceId);

	/**
	 * The callback receives null if the check failed, otherwise whether the WS already holds the
	 * resource.
	 */
	protected abstract void performCheckWSForExistingResource(T _resource, Callback<Boolean> _callback);

	/**
	 * @param _resource the resource to sync
	 * @param _existingWSResource true if a corresponding resource is already in the WS
	 * @param _callback callback with null if failed
	 */
	protected abstract void performSyncOnWS(T _resource, boolean _existingWSResource, Callback<R> _callback);

	/**
	 * Called if the sync failed.
	 */
	protected abstract void syncFailedRun();

	/**
	 * The flag is true when the sync status moved away from 4 during the WS call, so the local
	 * copy may be newer than wsResult.
	 */
	protected abstract void syncSuccessRun(R _wsResult, boolean _isResourceMarkedAsDirtyInTheMeantime);

	private void logPrintln(String msg) {
		// Appends the concrete class name so log lines show which procedure wrote them.
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_SYNC, msg + " " + this.getClass().getName());
	}

	/**
	 * @return whether the sync was successful
	 */
	public boolean execAndWait() {
		// The callbacks write the success flag into a one-element array so the outer thread can
		// read it after waking.
		final Object wait_mutex = new Object();
		final boolean requestSuccess[] = { false };
		this.logPrintln("Sync task - START - for local res id : " + this.localResourceId);
		// The notifying blocks also synchronize on wait_mutex, so they need the monitor this
		// thread holds while it queues the work.
		synchronized (wait_mutex) {
			this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

				@Override
				public void run() {
					SyncProcedure.this.logPrintln("Sync task - getting initial res");
					SyncProcedure.this.initialResource = SyncProcedure.this.getResourceFromDBRun(SyncProcedure.this.localResourceId);

					SyncProcedure.this.wsResourceId = SyncProcedure.this.getResourceWSID(SyncProcedure.this.initialResource);
					SyncProcedure.this.logPrintln("Sync task - initial WS res id : " + SyncProcedure.this.wsResourceId);

					// Saved so either failure path can restore it.
					final int initialSyncStatus = SyncProcedure.this.dataBase.getSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId);
					SyncProcedure.this.logPrintln("Sync task - initial sync status : " + initialSyncStatus);
					// 4 marks the sync as in flight; the check after the WS call compares against
					// it to detect edits made meanwhile.
					SyncProcedure.this.dataBase.setSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId, 4);

					SyncProcedure.this.logPrintln("Sync task - checking for existing WS resource");
					SyncProcedure.this.performCheckWSForExistingResource(SyncProcedure.this.initialResource, new Callback<Boolean>() {

						@Override
						public void result(@Nullable final Boolean _result) {
							SyncProcedure.this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

								@Override
								public void run() {
									// The check failed: the saved status is restored and
									// requestSuccess stays false. The waiter is woken before
									// syncFailedRun, so execAndWait can return while syncFailedRun
									// is still running.
									if (_result == null) {
										SyncProcedure.this.dataBase.setSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId, initialSyncStatus);
										SyncProcedure.this.logPrintln("Sync task - existing WS resource query failed, aborting task");
										synchronized (wait_mutex) {
											wait_mutex.notifyAll();
										}
										SyncProcedure.this.syncFailedRun();
										return;
									}
									SyncProcedure.this.logPrintln("Sync task - existing WS resource query result : " + _result);
									SyncProcedure.this.logPrintln("Sync task - starting actual sync task on WS");
									SyncProcedure.this.performSyncOnWS(SyncProcedure.this.initialResource, _result.booleanValue(), new Callback<R>() {

										@Override
										public void result(@Nullable final R wsResult) {
											SyncProcedure.this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

												@Override
												public void run() {
													// The WS sync failed: unlike the check-failure path,
													// syncFailedRun runs before the waiter is woken.
													if (wsResult == null) {
														SyncProcedure.this.dataBase.setSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId, initialSyncStatus);
														SyncProcedure.this.logPrintln("Sync task - END - sync task on WS failed, aborting task");
														SyncProcedure.this.syncFailedRun();
														synchronized (wait_mutex) {
															wait_mutex.notifyAll();
														}
														return;
													}

													boolean statusChangedMeanwhile;
													// A status still at 4 means nothing rewrote it
													// during the WS call. Any other value came from a
													// change made meanwhile and is kept so a later sync
													// picks it up.
													if (SyncProcedure.this.dataBase.getSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId) == 4) {
														SyncProcedure.this.logPrintln("Sync task - sync status did not change meanwhile, setting as up to date");
														SyncProcedure.this.dataBase.setSyncStatusRun(SyncProcedure.this.resourceType, SyncProcedure.this.localResourceId, ScheduleManager.SYNCING_STATUS_DONE);
														statusChangedMeanwhile = false;
													}
													else {
														SyncProcedure.this.logPrintln("Sync task - sync status changed meanwhile, leaving it to the changed value, will be considered in next sync task");
														statusChangedMeanwhile = true;
													}

													SyncProcedure.this.logPrintln("Sync task - END - sync task successfull");

													// Set before the notify, so the woken caller reads
													// true.
													requestSuccess[0] = true;

													SyncProcedure.this.syncSuccessRun(wsResult, statusChangedMeanwhile);

													synchronized (wait_mutex) {
														wait_mutex.notifyAll();
													}
												}
											});
										}
									});
								}
							});
						}
					});
				}
			});

			Utils.waitOnObject(wait_mutex);
		}
		// Stays false on either failure path.
		return requestSuccess[0];
	}
}
