/*
 * Holds a weekly recurrence as a set of chosen weekdays and turns it into one
 * RecurringTimeInformation per chosen day. The constructor records the days as java.util.Calendar
 * constants in Monday-to-Sunday order. The conversion maps each day to the UserEvent day code and
 * gives every entry the same start and end times.
 */
package com.dravizo.controller.service.schedule.timeobjects;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class RecurringTimeInformationList {
	
	public final long endDayStartTimeMillis;
	public final List<Integer> selectedDaysOfWeek; //Gregorian representation!

	public RecurringTimeInformationList(long endDayStartTimeMillis, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
		this.endDayStartTimeMillis = endDayStartTimeMillis;
		this.selectedDaysOfWeek = new ArrayList<Integer>();
		if(monday) {this.selectedDaysOfWeek.add(Calendar.MONDAY);};
		if(tuesday) {this.selectedDaysOfWeek.add(Calendar.TUESDAY);};
		if(wednesday) {this.selectedDaysOfWeek.add(Calendar.WEDNESDAY);};
		if(thursday) {this.selectedDaysOfWeek.add(Calendar.THURSDAY);};
		if(friday) {this.selectedDaysOfWeek.add(Calendar.FRIDAY);};
		if(saturday) {this.selectedDaysOfWeek.add(Calendar.SATURDAY);};
		if(sunday) {this.selectedDaysOfWeek.add(Calendar.SUNDAY);};
	}

	/**
	 * Returns null, not an empty list, when no day was chosen. For example, with monday and friday
	 * set it gives two entries, for Calendar.MONDAY then Calendar.FRIDAY, both spanning
	 * startTimeMillis to endTimeMillis.
	 */
	public List<RecurringTimeInformation> toUserEventRecuringTimeInformationList(long startTimeMillis, long endTimeMillis) {
		if(this.selectedDaysOfWeek.isEmpty()) {
			return null;
		}
		//Create array
		List<RecurringTimeInformation> recurringTimeInfoList = new ArrayList<RecurringTimeInformation>();
		//Iterate over days
		for(int dayOfWeek : this.selectedDaysOfWeek) {
			//Get our code
			dayOfWeek = UserEvent.getDayCodeFromGregorianCode(dayOfWeek);
			recurringTimeInfoList.add(new RecurringTimeInformation(dayOfWeek, startTimeMillis, endTimeMillis));
		}
		//Return array
		return recurringTimeInfoList;
	}

}
