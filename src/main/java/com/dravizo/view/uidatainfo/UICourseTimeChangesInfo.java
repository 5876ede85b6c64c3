/*
 * Groups course times first by calendar, then by a key of code, section, times, active period and
 * place, so each group collects the weekdays on which one identical meeting occurs.
 * addSchoolCourseTimeList feeds entries into the two-level map in courseTimeChangesMap.
 * getListOfList later reads one calendar's groups back as lists, sorted by section name, section
 * type, earliest weekday and earliest start time. Two static helpers turn such a list into display
 * text: a days-and-hours line and an active-period line. No shown method removes anything from the
 * map, so repeated additions accumulate.
 */
package com.dravizo.view.uidatainfo;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.timetable.TimetableResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UICourseTimeChangesInfo {

    /**
     * The outer key is calendar_id. The inner key is a SchoolCourseTimeGroup, whose equals and
     * hashCode cover nine fields, so two entries share a list only when all nine agree.
     */
    private final Map<Integer, Map<SchoolCourseTimeGroup, List<SchoolCourseTime>>> courseTimeChangesMap = new HashMap<>();
    
    public UICourseTimeChangesInfo() {}
    
    private void addSchoolCourseTime(SchoolCourseTime courseTime) {
        // This check must come before the unboxing below, which would throw NullPointerException
        // on a null id. Entries without a calendar are dropped silently.
        if (courseTime.calendar_id == null) {
            // ignore
            return;
        }
        
        int calendarID = courseTime.calendar_id;
        
        Map<SchoolCourseTimeGroup, List<SchoolCourseTime>> map = this.courseTimeChangesMap.get(calendarID);
        
        if (map == null) {
            map = new HashMap<>();
            this.courseTimeChangesMap.put(calendarID, map);
        }
        
        // A new group object is built for each entry. The lookup still finds an existing list
        // because map keys match by equals and hashCode, not by identity.
        SchoolCourseTimeGroup group = new SchoolCourseTimeGroup(courseTime);
        List<SchoolCourseTime> changes = map.get(group);
        
        if (changes == null) {
            changes = new ArrayList<>();
            map.put(group, changes);
        }
        
        // Only the first entry per weekday is kept within a group. For example, Monday, Wednesday
        // and then Monday again yields a list of Monday and Wednesday. The second Monday is
        // discarded even if fields outside the group key, such as section type, differ.
        boolean addCourseTimeToChanges = true;
        for (SchoolCourseTime courseTimeChange : changes) {
            if (courseTimeChange.day_of_week == courseTime.day_of_week) {
                // A change to the same day of the week has already been registered
                // in the same group, ignore this one
                addCourseTimeToChanges = false;
                break;
            }
        }
        
        if (addCourseTimeToChanges) {
            changes.add(courseTime);
        }
        
    }
    
    
    /**
     * Orders two groups' lists for display. Null lists come first, then the order follows the
     * section name helper, then the section type helper, then the earliest weekday, then the
     * earliest start time. The first step that returns non-zero decides, and Utils.compareObjects
     * does each comparison.
     */
    private int compareListsOfLists(List<SchoolCourseTime> list1, List<SchoolCourseTime> list2) {
        
        if (list1 == null && list2 == null) {
            return 0;
        }
        else if (list1 == null) {
            return -1;
        }
        else if (list2 == null) {
            return 1;
        }
        
        
        // first the section name
        int returnValue = Utils.compareObjects(
            getListOfListLowestSectionName(list1),
            getListOfListLowestSectionName(list2)
        );
        if (returnValue != 0) {
            return returnValue;
        }
        
        // then section type
        returnValue = Utils.compareObjects(
            getListOfListLowestSectionType(list1),
            getListOfListLowestSectionType(list2)
        );
        if (returnValue != 0) {
            return returnValue;
        }
        
        // then lowest day
        int beginsOnDay1 = getListOfListLowestDayIndex(list1);
        int beginsOnDay2 = getListOfListLowestDayIndex(list2);
        
        // The day values are primitive ints, autoboxed for Utils.compareObjects. When two groups
        // begin on the same weekday, their earliest start times decide the order.
        if (beginsOnDay1 != beginsOnDay2) {
            return Utils.compareObjects(beginsOnDay1, beginsOnDay2);
        }
        else {
            // get the lowest start time
            long startTime1 = getListOfListLowestStartTime(list1);
            long startTime2 = getListOfListLowestStartTime(list2);
            
            return Utils.compareObjects(startTime1, startTime2);
        }
    }
    
    /**
     * This method will be used to sort the list of lists in the displayed order
     */
    private Comparator<List<SchoolCourseTime>> createListsOfListsComparator() {
        // Wraps compareListsOfLists in an anonymous Comparator bound to this instance, so
        // Collections.sort can use it.
        return new Comparator<List<SchoolCourseTime>>() {
            @Override
            public int compare(List<SchoolCourseTime> list1, List<SchoolCourseTime> list2) {
                return UICourseTimeChangesInfo.this.compareListsOfLists(list1, list2);
            }
        };
    }
    
    /**
     * Maps each entry's day_of_week through UserEvent.getGregorianCodeFromDayCode and then
     * Utils.getGregorianDayOfWeekComparableValue, keeping the smallest result. An empty list
     * returns Integer.MAX_VALUE.
     */
    private int getListOfListLowestDayIndex(List<SchoolCourseTime> list) {
        
        int lowestDay = Integer.MAX_VALUE;
        for (SchoolCourseTime courseTime : list) {

            int gregorianDayCode = UserEvent.getGregorianCodeFromDayCode(courseTime.day_of_week);
            
            int weekViewComparableValue = Utils.getGregorianDayOfWeekComparableValue(gregorianDayCode);
            if (weekViewComparableValue < lowestDay) {
                lowestDay = weekViewComparableValue;
            }
        }
        
        return lowestDay;
    }
    
    /**
     * Once a non-null name is held, a null section_name on a later entry is passed to
     * String.compareTo, which throws NullPointerException.
     */
    private String getListOfListLowestSectionName(List<SchoolCourseTime> list) {
        String lowestSectionName = null;
        for (SchoolCourseTime courseTime : list) {
            String sectionName = courseTime.section_name;
            if (lowestSectionName == null || lowestSectionName.compareTo(courseTime.section_name) < 0) {
                lowestSectionName = sectionName;
            }
            
        }
        return lowestSectionName;
    }
    
    /**
     * Once a value is held, a null section type string is skipped, so a null never replaces a type
     * already kept.
     */
    private String getListOfListLowestSectionType(List<SchoolCourseTime> list) {
        String lowestSectionType = null;
        for (SchoolCourseTime courseTime : list) {
            String sectionType = SchoolCourseTime.getSectionTypeString(courseTime.section_type);
            if (lowestSectionType == null || (sectionType != null && lowestSectionType.compareTo(sectionType) < 0)) {
                lowestSectionType = sectionType;
            }
            
        }
        return lowestSectionType;
    }
    
    /**
     * An empty list returns Long.MAX_VALUE.
     */
    private long getListOfListLowestStartTime(List<SchoolCourseTime> list) {
        long lowestStartTime = Long.MAX_VALUE;
        for (SchoolCourseTime courseTime : list) {

            if (courseTime.start_time < lowestStartTime) {
                lowestStartTime = courseTime.start_time;
            }
        }

        return lowestStartTime;
    }

    /**
     * Formats only the first entry's hours. For lists from getListOfList this covers the whole
     * list, because start and end time are part of the group key. The weekdays come from
     * displaysDaysOfWeek, not from courseTimes. An empty list gives an empty string.
     */
    public static CharSequence schoolCourseTimeListToShortString(Resources resources, List<SchoolCourseTime> courseTimes, List<Integer> displaysDaysOfWeek) {
        
        if (courseTimes.isEmpty()) {
            return "";
        }
        
        // look for the school course time to use
        SchoolCourseTime courseTimeToDisplay = courseTimes.get(0);
        
        // The times are treated as seconds. For example, 30600 gives 30600 / 3600 = 8 hours and
        // 30600 / 60 % 60 = 30 minutes, that is 8:30. An end time of 86400 gives hour 24, minute
        // 0.
        int startHour = (int)(courseTimeToDisplay.start_time / (3600));
        int startMinutes = (int)(courseTimeToDisplay.start_time / (60) % 60);
        
        int endHour = (int)(courseTimeToDisplay.end_time / (3600));
        int endMinutes = (int)(courseTimeToDisplay.end_time / 60 % 60);
        
        return TimetableResources.getDaysOfWeekString(resources, displaysDaysOfWeek)
                + " " + TimetableResources.getHourOfDayToString(startHour, startMinutes)
                + " - " + TimetableResources.getHourOfDayToString(endHour, endMinutes);
    }
    
    /**
     * courseTimes must not be empty, because get(0) is called without a check. Only the first
     * entry is used, which suffices for lists from getListOfList because activeFrom and
     * activeUntil are part of the group key.
     */
    public static String schoolCourseTimeListToTimePeriodString(@NonNull Context context, List<SchoolCourseTime> courseTimes) {
        
        SchoolCourseTime courseTimeToDisplay = courseTimes.get(0);
        
        if (courseTimeToDisplay.isOnGoing()) {
            // ONGOING
            return "";
        }
        
        // active_from and active_until hold seconds. Multiplying by 1000L turns them into the
        // milliseconds that Date expects, and the long operand keeps the product from overflowing
        // int.
        String periodStartDate = DateFormatUtils.getMediumDateString(context, new Date(courseTimeToDisplay.active_from * 1000L));
        String periodEndDate = DateFormatUtils.getMediumDateString(context, new Date(courseTimeToDisplay.active_until * 1000L));
        
        // The dates are compared after formatting, so two timestamps on the same calendar day, for
        // example 08:00 and 17:00, collapse into one date.
        if (periodStartDate.equals(periodEndDate)) {
            // Single day
            return periodStartDate;
        }
        else {
            return periodStartDate + " - " + periodEndDate;
        }
        
    }
    
    public void addSchoolCourseTimeList(List<SchoolCourseTime> courseTimes) {
        for (SchoolCourseTime courseTime : courseTimes) {
            addSchoolCourseTime(courseTime);
        }
    }
    
    /**
     * Returns a new outer list on each call, sorted with compareListsOfLists. The inner lists are
     * the same ones held in the map, so changing them changes this object's stored state. An
     * unknown calendarID returns an empty list.
     */
    public List<List<SchoolCourseTime>> getListOfList(int calendarID) {
        Map<SchoolCourseTimeGroup, List<SchoolCourseTime>> map = this.courseTimeChangesMap.get(calendarID);
        
        if (map == null) {
            return new ArrayList<List<SchoolCourseTime>>();
        }
        
        List<List<SchoolCourseTime>> listsOfCourseTimeList = new ArrayList<>(map.values());
        Collections.sort(listsOfCourseTimeList, this.createListsOfListsComparator());
        
        return new ArrayList<List<SchoolCourseTime>>(listsOfCourseTimeList);
    }
    
    /**
     * Key for one meeting pattern. Two course times fall in the same group when code, section
     * name, start and end time, active period, location and coordinates all match, which leaves
     * the day of week as the part that varies inside a group.
     */
    public static final class SchoolCourseTimeGroup implements Comparable<SchoolCourseTimeGroup>{
        public final String courseTimeCode;
        final String sectionName;
        
        final Long startTime;
        final Long endTime;
        
        final Long activeFrom;
        final Long activeUntil;
        final String location;
        
        final Double latitude;
        final Double longitude;
        
        public SchoolCourseTimeGroup(SchoolCourseTime schoolCourseTime) {
            this(
                schoolCourseTime.course_time_code,
                schoolCourseTime.section_name,
                schoolCourseTime.start_time,
                schoolCourseTime.end_time,
                schoolCourseTime.active_from,
                schoolCourseTime.active_until,
                schoolCourseTime.location,
                schoolCourseTime.latitude,
                schoolCourseTime.longitude
            );
                  
        }
        
        /**
         * The primitive parameters are boxed into the Long and Double fields, so none of those
         * fields is null after construction.
         */
        private SchoolCourseTimeGroup(String sectionCode, String sectionName, long startTime, long endTime, long activeFrom, long activeUntil, String location, double latitude, double longitude) {
            this.courseTimeCode = sectionCode;
            this.sectionName = sectionName;
            
            this.startTime = startTime;
            this.endTime = endTime;
            
            this.activeFrom = activeFrom;
            this.activeUntil = activeUntil;
            this.location = location;
            
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Compares only four of the fields that equals uses, in the order code, section name,
         * active-from, start time. Groups that differ only in end time, active-until, location or
         * coordinates compare as 0 here, while equals treats them as different.
         */
        @Override
        public int compareTo(@NonNull SchoolCourseTimeGroup o) {
            int returnValue = Utils.compareObjects(this.courseTimeCode, o.courseTimeCode);
            
            if (returnValue != 0) {
                return returnValue;
            }
            
            returnValue = Utils.compareObjects(this.sectionName, o.sectionName);
            
            if (returnValue != 0) {
                return returnValue;
            }
            
            returnValue = Utils.compareObjects(this.activeFrom, o.activeFrom);
            
            if (returnValue != 0) {
                return returnValue;
            }
            
            returnValue = Utils.compareObjects(this.startTime, o.startTime);
            
            if (returnValue != 0) {
                return returnValue;
            }
            
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SchoolCourseTimeGroup)) {
                return false;
            }
            
            SchoolCourseTimeGroup o = (SchoolCourseTimeGroup)obj;
            
            return (Utils.isObjectsEqual(this.courseTimeCode, o.courseTimeCode)
                    && Utils.isObjectsEqual(this.sectionName, o.sectionName)
                    && Utils.isObjectsEqual(this.startTime, o.startTime)
                    && Utils.isObjectsEqual(this.endTime, o.endTime)
                    && Utils.isObjectsEqual(this.activeFrom, o.activeFrom)
                    && Utils.isObjectsEqual(this.activeUntil, o.activeUntil)
                    && Utils.isObjectsEqual(this.location, o.location)
                    && Utils.isObjectsEqual(this.latitude, o.latitude)
                    && Utils.isObjectsEqual(this.longitude, o.longitude)
                );
        }

        @Override
        public int hashCode() {
            // Sums the field hashes, which stays consistent with equals because equal fields give
            // an equal sum. The sum does not depend on the order of the fields.
            return Utils.objHashCode(this.courseTimeCode)
                    + Utils.objHashCode(this.sectionName)
                    + Utils.objHashCode(this.startTime)
                    + Utils.objHashCode(this.endTime)
                    + Utils.objHashCode(this.activeFrom)
                    + Utils.objHashCode(this.activeUntil)
                    + Utils.objHashCode(this.location)
                    + Utils.objHashCode(this.latitude)
                    + Utils.objHashCode(this.longitude);
        }
    }
}
