package com.dravizo.androidutils.view.uicomponents.timetable;

/**
 * Receives edit start/end events and click actions from the time table UI.
 */
public interface TimeTableUIListener {
	/**
	 * Called when the user is done editing the time table
	 */
	public void editionEnded();
	
	/**
	 * Called when a edition starts
	 */
	public void editionStarted();
	
	/**
	 * called when the user clicks on a course section
	 */
	public void actionCourseClicked(int courseSectionId);
	
	/**
	 * Called when the user clicks on the new class button
	 */
	public void actionNewClass();
}
