package com.dravizo.view.uicomponents.timetable.weekview;

import android.view.View;

import com.dravizo.controller.service.schedule.Day;

import java.util.List;

/**
 * Supplies the days and time slots that the week view draws. The view registers itself through
 * setWeekView so that notifyDataSetChanged can ask it to repaint.
 */
public abstract class WeekViewAdapter {
    
    /**
     * This stays null until setWeekView is called, and until then notifyDataSetChanged does
     * nothing.
     */
    private View weekView;
    
    /**
     * @return the total number of day to display
     */
    public abstract int getDayCount();
    
    /**
     * 
     * @return the {@link Day} at the given index
     */
    public abstract Day getDay(int index);

    /**
     * 
     * @param dayIndex
     * @return the list of time slots to display for a given day
     */
    public abstract List<TimeSlot> getTimeSlotsForDay(int dayIndex);
    
    /**
     * The time slots that are returned by this method will be displayed in the special time slots header
     * 
     * @param dayIndex
     * @return the list of special time slots to display for a given day
     */
    public abstract List<TimeSlot> getSpecialHeaderTimeSlotsForDay(int dayIndex);
    
    /**
     * @param dayIndex
     * @return whether the day should be displayed as today
     */
    public abstract boolean isToday(int dayIndex);
    
    /**
     * This method should return the current hour of day of the clock at local time
     * 
     * @return the current hour of day (example: 14.25 hours, 16.5 hours)
     */
    public abstract double getCurrentHourOfDay();
    
    /**
     * Called when a time slot is clicked.
     */
    public abstract void timeslotClicked(TimeSlot timeslot);
    
    /**
     * This method MUST BE CAlLED when the data set changes either if a time slot was
     * added, removed or when the time slot object data is edited.
     */
    public final void notifyDataSetChanged() {
        if (this.weekView != null) {
            // The week view has already been displayed we need to repaint it
            this.weekView.postInvalidate();
        }
    }

    /**
     * Called when the week view is assigned this adapter
     */
    void setWeekView(View weekView) {
        // Package-private, so only classes in this package can attach a view.
        this.weekView = weekView;
    }
    
    /**
     * Represents one time slot in the week view
     */
    public static class TimeSlot {
        public final double startHour;
        public final double endHour;
        public final String name;
        
        public final int backgroundColor;
        
        /**
         * The object associated to this time slot.
         * Can be useful to associate the time slot to the model.
         */
        public final Object associatedObject;
        
        public TimeSlot(double startHour, double endHour, String name, int backgroundColor, Object associatedObject) {
            super();
            this.startHour = startHour;
            this.endHour = endHour;
            this.name = name;
            this.backgroundColor = backgroundColor;
            this.associatedObject = associatedObject;
        }
        
        /**
         * Slots that only touch do not intersect. For example, 9-10 and 10-11 fail every test.
         * Equal starts or equal ends always intersect. For example, 9-11 and 10-12 intersect
         * through the second test, because 11 lies inside 10-12.
         */
        public boolean intersects(TimeSlot slot) {
            return (
                (this.startHour > slot.startHour && this.startHour < slot.endHour)
                || (this.endHour > slot.startHour && this.endHour < slot.endHour)
                || (this.startHour < slot.startHour && this.endHour > slot.endHour)
                || (this.startHour == slot.startHour)
                || (this.endHour == slot.endHour)
            );
        }
        
    }

}
