/*
 * Calendar sync that avoids duplicates on the web service. If the calendar is already known there,
 * its name, active range and colour are sent by PUT to wsResourceId. If not, the WS calendars are
 * searched for one with the same name and type, and that match is reused. A new calendar is posted
 * only when no match is found. Whatever result comes back, including null, goes to the callback,
 * which SyncProcedure treats as success or failure.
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

public class SyncProcedureCalendarCreateMerge extends SyncProcedureCalendarCreateModify {
	public SyncProcedureCalendarCreateMerge(SLMAPIBridge wsApiBridge, ScheduleDatabase dataBase,
			int localResourceId) {
		super(wsApiBridge, dataBase, localResourceId);
	}

	@Override
	protected void performSyncOnWS(final UserCalendar _resource, boolean _existingWSResource,
			final Callback<UserCalendar> _callback) {
		if (_existingWSResource) {
			// Uses the wsResourceId that execAndWait set; the type is not sent in a PUT.
			this.wsApiBridge.putUserCalendar(
					this.wsResourceId,
					_resource.name,
					_resource.active_from,
					_resource.active_until,
					_resource.color,
					new PutRequestCallBack<UserCalendar>() {

						@Override
						public void requestResult(UserCalendar uc, int responseCode, String requestURL) {
							_callback.result(uc);
						}
					});

		}
		else {
			this.getUserCalendarsFromWSMatchingFilters(new UserCalendarWSFilter() {

				@Override
				protected boolean isMatching(UserCalendar _calendar) {
					// Requires the same type and an exact, case-sensitive name match; a null local
					// name would throw here.
					return _resource.name.equals(_calendar.name) && _resource.type == _calendar.type;
				}
			}, new Callback<List<UserCalendar>>() {

				@Override
				public void result(@Nullable List<UserCalendar> _result) {
					// A failed listing fails the sync.
					if (_result == null) {
						_callback.result(null);
						return;
					}
					if (_result.isEmpty()) {
						SyncProcedureCalendarCreateMerge.this.wsApiBridge.postUserCalendar(
								_resource.type,
								_resource.name,
								_resource.active_from,
								_resource.active_until,
								_resource.color,
								new PostRequestCallBack<UserCalendar>() {

									@Override
									public void requestResult(UserCalendar uc, int responseCode, String requestURL) {
										_callback.result(uc);
									}
								});
						return;
					}
					// With several matches the first in WS page order is used. The match is
					// returned as found, without sending the local colour or dates.
					_callback.result(_result.get(0));
				}
			});
		}
	}

}
