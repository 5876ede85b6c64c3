/*
 * Wraps a single non-null UserEvent and returns it unchanged from its getter.
 */
package com.dravizo.controller.service.schedule.eventinfo;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;

public class TestExamEventInfo {

	@NonNull
	private final UserEvent userEvent;

	public TestExamEventInfo(@NonNull UserEvent userEvent) {
		this.userEvent = userEvent;
	}

	@NonNull
	public UserEvent getUserEvent() {
		return this.userEvent;
	}

}
