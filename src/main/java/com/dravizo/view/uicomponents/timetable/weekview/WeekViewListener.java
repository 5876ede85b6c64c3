package com.dravizo.view.uicomponents.timetable.weekview;

/**
 * Receives a notice from the week view when its current day index changes.
 */
public interface WeekViewListener {

    /**
     * Called when the current day index has changed
     */
    public void currentDayIndexChanged(int newDayIndex);
    
}
