/*
 * Holds mutable state that the course page tabs share. CoursesTab and GradesTab both read the
 * semester list and the course info from it. CoursesTab rewrites the course time id set and the
 * two flags on each refresh, and its row views read those flags back.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse.tabs;

import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CoursePageCommonInfo {
	
	public final List<UserCalendar> semestersList = new ArrayList<UserCalendar>();
	public final Set<String> semestersNameSet = new TreeSet<String>();
	
	public final Set<String> courseTimeCodeSet = new TreeSet<String>();
	public final Set<Integer> currentSchoolCourseTimeIdSet = new TreeSet<Integer>();
	
	
	/**
	 * Set true by CoursesTab refresh when any integration calendar has course times; that hides
	 * the add button and makes course rows unclickable.
	 */
	public boolean hasIntegrationSemesterCourseTimes = false;
	
	public boolean hasOnlyOnGoingCourseTimes = false;
	
	
	public SchoolCourseInfo schoolCourseInfo;
	
	public int schoolCourseLocalId;
	
	/** Global id */
	public int schoolCourseId;
	
	public final List<List<SchoolCourseTime>> sectionsList = new ArrayList<List<SchoolCourseTime>>();

	
}
