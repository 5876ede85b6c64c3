package com.dravizo.view.uicomponents.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel at the bottom of the timetable while it is edited.
 * It lists the user's courses: dragging one up onto the timetable adds a time slot of that course.
 * Its button asks for a new class. While a time slot is moved, it becomes the place to drop the time slot to remove it.
 * 
 * The time slot being dragged out of it is created, moved, dropped and removed by the editor, through the abstract methods.
 */
@SuppressLint("ClickableViewAccessibility")
abstract class TimeTableEditorClassPicker extends FrameLayout {
	
	/**
	 * States of the picker, set by the editor
	 */
	private static final int STATE_COURSES = 0;
	private static final int STATE_MOVING_TIMESLOT = 1;
	private static final int STATE_TIMESLOT_OVER_PICKER = 2;
	
	private final View coursesContainer;
	private final LinearLayout coursesLayout;
	private final TextView removeTextView;
	
	/**
	 * Courses added with {@link #addAvailableSchoolCourse(SchoolCourse)} since the list was last set
	 */
	private final List<SchoolCourse> addedSchoolCourses = new ArrayList<>();
	
	/**
	 * true while a new time slot is dragged out of the picker
	 */
	private boolean draggingNewTimeSlot = false;
	private int touchStartX;
	private int touchStartY;
	
	
	public TimeTableEditorClassPicker(Context context) {
		super(context);
		
		AndroidUtils.getLayoutInflaterFromContext(context).inflate(R.layout.component_timetable_class_picker, this, true);
		this.setBackgroundColor(AndroidUtils.getColor(context, R.color.white));
		
		this.coursesContainer = this.findViewById(R.id.component_timetable_class_picker_courses_container);
		this.coursesLayout = (LinearLayout) this.findViewById(R.id.component_timetable_class_picker_courses_layout);
		this.removeTextView = (TextView) this.findViewById(R.id.component_timetable_class_picker_remove_textview);
		
		this.findViewById(R.id.component_timetable_class_picker_new_class_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TIMETABLE_EDITION_ADD_CLASS) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				TimeTableEditorClassPicker.this.actionNewClass();
				callback.onUIActionCompleted();
			}
		});
		
		this.setCurrentState(STATE_COURSES);
	}
	
	
	//------------------------------Editor callbacks------------------------------
	
	/**
	 * The new class button was clicked
	 */
	protected abstract void actionNewClass();
	
	/**
	 * A course starts being dragged out of the picker: the editor creates the time slot that follows the finger.
	 * 
	 * @param schoolCourseId the local id of the course
	 * @param courseId the colour of the course's time slot
	 * @param courseShortName the name written on the time slot
	 * @param itemRootViewLeftMargin x of the finger, from the left of the picker
	 * @param itemRootViewTopMargin y of the finger, from the top of the picker (negative above it)
	 */
	protected abstract void createMobileNewTimeSlotUI(int schoolCourseId, int courseId, String courseShortName, TimeTableEditorClassPicker _classPicker, int itemRootViewLeftMargin, int itemRootViewTopMargin);
	
	/**
	 * The finger dragging the new time slot moved (same coordinates as {@link #createMobileNewTimeSlotUI})
	 */
	protected abstract void moveMobileNewTimeSlotUI(TimeTableEditorClassPicker _classPicker, int itemRootViewLeftMargin, int itemRootViewTopMargin);
	
	/**
	 * The new time slot was dropped on the timetable: the editor adds it
	 */
	protected abstract void applyMobileNewTimeSlotUICreation(int schoolCourseId);
	
	/**
	 * The new time slot was dropped back on the picker, or the gesture was cancelled: the editor removes it
	 */
	protected abstract void destroyMobileNewTimeSlotUI();
	
	/**
	 * The drag ends: the editor stops scrolling the timetable
	 */
	protected abstract void interruptPotentialScrollingMotion();
	
	
	//------------------------------Content------------------------------
	
	/**
	 * Sets the courses listed by the picker (and forgets the courses added before)
	 */
	void setAvailableCoursesList(List<SchoolCourseInfo> schoolCourseInfos) {
		this.coursesLayout.removeAllViews();
		this.addedSchoolCourses.clear();
		
		int defaultColor = AppBranding.getBrandingColorForUIControl(this.getContext());
		for (SchoolCourseInfo schoolCourseInfo : schoolCourseInfos) {
			int color = schoolCourseInfo.calendar == null ? defaultColor : AndroidUtils.parseColor(schoolCourseInfo.calendar.color, defaultColor);
			this.addCourseView(schoolCourseInfo.course, color);
		}
	}
	
	/**
	 * Adds a course to the picker, for instance one the user just selected to add to his classes
	 */
	void addAvailableSchoolCourse(SchoolCourse schoolCourse) {
		this.addedSchoolCourses.add(schoolCourse);
		this.addCourseView(schoolCourse, AppBranding.getBrandingColorForUIControl(this.getContext()));
	}
	
	/**
	 * @return the courses added with {@link #addAvailableSchoolCourse(SchoolCourse)} since the list was last set
	 */
	List<SchoolCourse> getAddedSchoolCourses() {
		return this.addedSchoolCourses;
	}
	
	/**
	 * @param state 0: the courses are listed, 1: a time slot is moved, 2: a time slot is moved over the picker (dropping it removes it)
	 */
	void setCurrentState(int state) {
		this.coursesContainer.setVisibility(state == STATE_COURSES ? View.VISIBLE : View.INVISIBLE);
		this.removeTextView.setVisibility(state == STATE_COURSES ? View.INVISIBLE : View.VISIBLE);
		
		boolean overPicker = (state == STATE_TIMESLOT_OVER_PICKER);
		this.removeTextView.setBackgroundColor(AndroidUtils.getColor(this.getContext(), overPicker ? R.color.red : R.color.light_gray2));
		this.removeTextView.setTextColor(AndroidUtils.getColor(this.getContext(), overPicker ? R.color.white : R.color.default_text_color));
	}
	
	private void addCourseView(SchoolCourse schoolCourse, int color) {
		TextView courseView = new TextView(this.getContext());
		courseView.setText(schoolCourse.course_code);
		courseView.setGravity(Gravity.CENTER);
		courseView.setBackgroundColor(color);
		courseView.setTextColor(Color.WHITE);
		courseView.setMinimumWidth(this.getResources().getDimensionPixelSize(R.dimen.default_square_button_size));
		courseView.setOnTouchListener(this.createCourseViewTouchListener(schoolCourse.local_id, color, schoolCourse.course_code));
		
		this.coursesLayout.addView(courseView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	
	//------------------------------Dragging a course out------------------------------
	
	/**
	 * A course view starts a new time slot when it is dragged upward; horizontal moves are left to the list's scroll
	 */
	private View.OnTouchListener createCourseViewTouchListener(final int schoolCourseId, final int color, final String courseShortName) {
		return new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				TimeTableEditorClassPicker picker = TimeTableEditorClassPicker.this;
				
				//coordinates of the finger in the picker
				int[] pickerLocation = new int[2];
				picker.getLocationOnScreen(pickerLocation);
				int x = (int) event.getRawX() - pickerLocation[0];
				int y = (int) event.getRawY() - pickerLocation[1];
				
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					picker.touchStartX = x;
					picker.touchStartY = y;
					return true;
					
				case MotionEvent.ACTION_MOVE:
					if (picker.draggingNewTimeSlot) {
						picker.moveMobileNewTimeSlotUI(picker, x, y);
						return true;
					}
					int deltaY = picker.touchStartY - y;
					if (deltaY > ViewConfiguration.get(picker.getContext()).getScaledTouchSlop() && deltaY > Math.abs(x - picker.touchStartX)) {
						//dragged upward: the course leaves the picker as a new time slot
						view.getParent().requestDisallowInterceptTouchEvent(true);
						picker.draggingNewTimeSlot = true;
						picker.createMobileNewTimeSlotUI(schoolCourseId, color, courseShortName, picker, x, y);
					}
					return true;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (!picker.draggingNewTimeSlot) {
						return true;
					}
					picker.draggingNewTimeSlot = false;
					picker.interruptPotentialScrollingMotion();
					if (event.getActionMasked() == MotionEvent.ACTION_UP && y < 0) {
						//dropped above the picker, on the timetable
						picker.applyMobileNewTimeSlotUICreation(schoolCourseId);
					} else {
						picker.destroyMobileNewTimeSlotUI();
					}
					return true;
					
				default:
					return true;
				}
			}
		};
	}
	
}
