/*
 * Loads the week view's sizes and colours from Android resources once, in the constructor, and
 * hands them out through getters, together with a few fixed values: the 24-hour span, the 250 ms
 * pressed delay and the 19-to-7 faded-hours range. Every field is final, so an instance keeps the
 * values of the resources it was built with; a configuration change that alters dimensions needs a
 * new instance. Dimensions come from Resources.getDimension, which already applies the display
 * density, so the dimension getters return pixels.
 */
package com.dravizo.view.uicomponents.timetable.weekview;

import android.content.res.Resources;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;

class WeekViewResources {

    
    private final float dayWidth;
    private final float hourHeight;
    private final float hourLabelsWidth;
    private final float hourLabelTextSize;
    
    private final float dayHeaderDayNumberTextSize;
    private final float dayHeaderDayNameTextSize;
    private final float dayHeaderTotalHeight;
    private final int dayHeaderTextColor;
    private final int dayHeaderTodayTextColor;
    
    private final float specialEventsHeaderHeight;
    private final float timeSlotRoundRectRadius;
    
    private final int hourLineColor;
    private final int halfHourLineColor;
    private final int dayHeaderBackgroundColor;
    
    private final float dayLineWidth;
    private final float hourLineWidth;
    private final float halfHourLineWidth;
    
    private final int hourTextColor;
    
    private final int timeslotPressedBackgroundColor;
    private final int faintedHourBackgroundColor;
    private final int hourBackgroundColor;
    
    /**
     * Gap in pixels between the day number and the day name in the day header.
     */
    private final float dayHeaderNumberToNamePadding;
    
    private final int dayHeaderPressedBackgroundColor;
    
    /**
     * Each dimension and colour id read here must exist in the app's resources.
     * Resources.getDimension throws Resources.NotFoundException for a missing id, so construction
     * fails instead of leaving a field unset.
     */
    public WeekViewResources(Resources resources) {
        this.dayWidth = resources.getDimension(R.dimen.weekview_day_width);
        this.hourHeight = resources.getDimension(R.dimen.weekview_hour_height);
        this.hourLabelsWidth = resources.getDimension(R.dimen.weekview_hour_labels_width);
        this.hourLabelTextSize = resources.getDimension(R.dimen.weekview_hour_label_text_size);
        
        this.dayHeaderDayNumberTextSize = resources.getDimension(R.dimen.weekview_day_header_number_text_size);
        this.dayHeaderDayNameTextSize = resources.getDimension(R.dimen.weekview_day_header_name_text_size);
        this.dayHeaderTotalHeight = resources.getDimension(R.dimen.weekview_header_day_label_height);
        
        this.specialEventsHeaderHeight = resources.getDimension(R.dimen.weekview_header_special_events_height);
        
        this.timeSlotRoundRectRadius = resources.getDimension(R.dimen.weekview_header_timeslot_round_rect_radius);
        
        // Colours are resolved through AndroidUtils.getColor with this Resources object, and only
        // the resulting int colour is kept.
        this.hourLineColor = AndroidUtils.getColor(resources, R.color.weekview_hour_line_color);
        this.halfHourLineColor = AndroidUtils.getColor(resources, R.color.weekview_half_hour_line_color);
        this.halfHourLineWidth = resources.getDimension(R.dimen.weekview_half_hour_line_width);
        this.hourLineWidth = resources.getDimension(R.dimen.weekview_hour_line_width);
        
        this.dayHeaderBackgroundColor = AndroidUtils.getColor(resources, R.color.weekview_header_background_color);
        
        this.dayHeaderTextColor = AndroidUtils.getColor(resources, R.color.weekview_day_header_text_color);
        this.dayHeaderTodayTextColor = AndroidUtils.getColor(resources, R.color.weekview_day_header_today_text_color);
        
        this.timeslotPressedBackgroundColor = AndroidUtils.getColor(resources, R.color.weekview_timeslot_pressed_background_color);
        this.dayHeaderPressedBackgroundColor = AndroidUtils.getColor(resources, R.color.weekview_day_header_pressed_background_color);
        
        this.faintedHourBackgroundColor = AndroidUtils.getColor(resources, R.color.weekview_timeslot_fainted_hour_background_color);
        this.hourBackgroundColor = AndroidUtils.getColor(resources, R.color.weekview_timeslot_hour_background_color);
        
        this.dayLineWidth = resources.getDimension(R.dimen.weekview_day_line_width);
        
        this.hourTextColor = AndroidUtils.getColor(resources, R.color.weekview_hour_text_color);
        
        this.dayHeaderNumberToNamePadding = resources.getDimension(R.dimen.weekview_day_header_number_to_name_padding);
    }

    /**
     * Truncates the pixel width toward zero, so a dimension of 52.7 px yields 52. getHourHeight
     * also truncates, while the remaining dimension getters return the float unchanged.
     */
    public int getDayWidth() {
        return (int) this.dayWidth;
    }

    /**
     * Truncated the same way, so 48.9 px becomes 48. Adding up 24 truncated hours can therefore
     * differ from 24 times the float by almost 24 px.
     */
    public int getHourHeight() {
        return (int) this.hourHeight;
    }

    public float getHourLabelsWidth() {
        return this.hourLabelsWidth;
    }

    public float getHourLabelTextSize() {
        return this.hourLabelTextSize;
    }

    public int getHourLineColor() {
        return this.hourLineColor;
    }
    
    public int getHalfHourLineColor() {
        return this.halfHourLineColor;
    }

    public float getHourLineWidth() {
        return this.hourLineWidth;
    }
    
    public float getHalfHourLineWidth() {
        return this.halfHourLineWidth;
    }
    
    public int getDayHeaderBackgroundColor() {
        return this.dayHeaderBackgroundColor;
    }

    public float getDayHeaderTotalHeight() {
        return dayHeaderTotalHeight;
    }

    public int getDayHeaderTextColor() {
        return dayHeaderTextColor;
    }

    public float getDayHeaderDayNameTextSize() {
        return dayHeaderDayNameTextSize;
    }

    public float getDayHeaderDayNumberTextSize() {
        return dayHeaderDayNumberTextSize;
    }
    
    public int getTimeSlotPressedBackgroundColor() {
        return this.timeslotPressedBackgroundColor;
    }
    
    public int getHourTextColor() {
        return this.hourTextColor;
    }

    public int getDayHeaderTodayTextColor() {
        return dayHeaderTodayTextColor;
    }
    
    public float getDayLineWidth() {
        return this.dayLineWidth;
    }
    
    /**
     * @return the number of hours that will be displayed
     */
    public int getHoursNumber() {
        // This is a constant rather than a resource value, so it does not vary with the device
        // configuration.
        return 24; // from 0:00 to 24:00
    }

    public float getSpecialEventsHeaderHeight() {
        return specialEventsHeaderHeight;
    }

    public float getTimeSlotRoundRectRadius() {
        return timeSlotRoundRectRadius;
    }
    
    /**
     * 
     * @return the duration in milliseconds after which we should consider the button to be "in a pressed" state
     */
    public long getPressedBackgroundSwitchDelay() {
        // Fixed at 250 ms. It is not read from resources and does not follow any system press
        // timeout.
        return 250;
    }

    public int getFaintedHourBackgroundColor() {
        return this.faintedHourBackgroundColor;
    }
    
    public int getHourBackgroundColor() {
        return this.hourBackgroundColor;
    }
    
    /**
     * After 7:00 pm the background is faded
     */
    public double getFaintedBackgroundStartHour() {
        // The faded range wraps past midnight because the start (19) is greater than the end (7).
        // Hours such as 21.5 or 3.0 lie in the faded range while 12.0 does not. A single test of
        // the form start <= h && h < end can never hold with these values, so the range has to be
        // checked as two pieces.
        return 19;
    }
    
    /**
     * After 7:00 am the background is NOT faded
     */
    public double getFaintedBackgroundEndHour() {
        return 7;
    }

    public int getDayHeaderPressedBackgroundColor() {
        return this.dayHeaderPressedBackgroundColor;
    }

    public float getDayHeaderNumberToNamePadding() {
        return dayHeaderNumberToNamePadding;
    }

}
