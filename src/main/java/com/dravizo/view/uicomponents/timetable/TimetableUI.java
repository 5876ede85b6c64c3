/*
 * Shows a week timetable as a scrollable grid: seven day columns, one per hourWidth, and eighteen
 * hour rows starting at 6:00, with time slots placed as views inside daysLayout. A fixed hours
 * column on the left and a fixed day bar on top are drawn by hand and redrawn on every scroll, so
 * their labels stay lined up with the scrolled grid. Hour values and pixels convert with y =
 * hourHeight * (hour - 6). TimetableEditor owns the touch and editing logic and calls back into
 * this view; this view forwards edit and click events to an optional TimeTableUIListener.
 * createTimeTableBitmap renders a fresh instance off screen to get a static image.
 */
package com.dravizo.view.uicomponents.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.uicomponents.ArrowTextView;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.timetable.TimeTableUIListener;
import com.dravizo.androidutils.view.uicomponents.timetable.TimeslotCircleHandleView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.timeobjects.TimeSlot;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("All")
public class TimetableUI extends FrameLayout {

	//resources
	TimetableResources resources;
	
	//views to display the given timetable
	RelativeLayout daysLayout;
	BiDirectionScrollView biDirectionScrollView;
	private View daysTitleView;
	private View hoursTitleView;
	
	//side markers
	ArrowTextView startTimeSideMarker;
	ArrowTextView endTimeSideMarker;
	
	View shadowView; //when selecting a time interval the rest of the timetable is darkened
	private TimetableEditor editor;
	
	/**
	 * Used as the single outer key in the map built by getTimeSlotsRemoved.
	 */
	int calendarId = 0;
	/**
	 * Stored and returned by isTimetableEditionEnabled; nothing in this class reads it otherwise.
	 */
	private boolean timetableEditionEnabled = true;
	
	/**
	 * May stay null; every forwarding method checks for null before calling it.
	 */
	private TimeTableUIListener listener = null;
	
	public TimetableUI(Context context) {
		super(context);
		initComponents();
	}

	public TimetableUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponents();
	}

	public TimetableUI(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponents();
	}
	
	private View createDaysTitleView(){
		// super.draw paints the background drawable first, so the day labels land on top of it.
		View v = new View(getContext()){
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				drawDaysTitleView(canvas);
			}
		};
		v.setBackgroundResource(R.drawable.timetable_days_titlebar_background);
		return v;
	}
	
	@SuppressLint("MissingSuperCall")
	private View createHoursTitleView(){
		// super.draw is skipped, so no background is painted; drawHoursTitleView fills the area
		// white itself, which also covers grid lines drawn behind it.
		return new View(getContext()){
			@Override
			public void draw(Canvas canvas) {
				drawHoursTitleView(canvas);
			}
		};
	}
	
	private ArrowTextView createTimeSideMarkerView(){
		// Needs a MainActivity context; inflates without attaching (false) so the caller can add
		// it with its own layout params.
		return (ArrowTextView)((MainActivity)getContext()).getLayoutInflater().inflate(R.layout.component_timetable_side_marker, this, false);
	}
	
	private static TimeSlotViewHolder createTimeSlotViewHolder(@NonNull TimetableUI timetableUI, @NonNull String courseName, int timeSlotColor){

		View rootView = AndroidUtils.getLayoutInflaterFromContext(timetableUI.getContext()).inflate(R.layout.component_timetable_timeslot, timetableUI.daysLayout, false);
		
		TimeSlotViewHolder result = new TimeSlotViewHolder(rootView);
		
		result.nameTextView.setText(courseName);
		
		result.colorMarkerTop.setBackgroundColor(timeSlotColor);
		result.colorMarkerBottom.setBackgroundColor(timeSlotColor);
		result.dragUpButton.setCircleEdgeColor(timeSlotColor);
		result.dragDownButton.setCircleEdgeColor(timeSlotColor);
		
		//hide the drag buttons
		result.dragUpButton.setVisibility(INVISIBLE);
		result.dragDownButton.setVisibility(INVISIBLE);
		
		return result;
	}
	
	static void createTimeSlotViewHolderListeners(@NonNull TimetableUI timetableUI, final int schoolCourseId, final TimeSlot timeSlot, TimeSlotViewHolder viewHolder){
		
		// All five listeners come from the editor and capture this holder, so touches act on this
		// slot's own views.
		viewHolder.rootView.setOnLongClickListener(timetableUI.editor.createTimeSlotRootViewLongClickListener(viewHolder, schoolCourseId, timeSlot));
		viewHolder.rootView.setOnClickListener(timetableUI.editor.createTimeSlotRootViewClickListener(schoolCourseId));
		viewHolder.rootView.setOnTouchListener(timetableUI.editor.createTimeSlotRootViewTouchListener(viewHolder));
		viewHolder.dragUpButton.setOnTouchListener(timetableUI.editor.createTimeSlotDragUpButtonListener(viewHolder));
		viewHolder.dragDownButton.setOnTouchListener(timetableUI.editor.createTimeSlotDragDownButtonListener(viewHolder));
	}

	
	public static Bitmap createTimeTableBitmap(@NonNull final OLLController controller, final List<TimeSlot> timeSlotsList){
		
		final Bitmap[] res = new Bitmap[1];
		// The caller holds the lock on res while posting; the runnable must take the same lock
		// before notifying.
		synchronized (res) {
			
			controller.getMainActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						res[0] = createTimeTableBitmapRun(controller, timeSlotsList);
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
					finally {
						// Notifying in finally wakes the waiting thread even when rendering
						// throws; res[0] then stays null and null is returned.
						synchronized (res) {
							res.notifyAll();
						}
					}
				}
			});

			Utils.waitOnObject(res);
		}
		return res[0];
		
		
	}
	
	//call from main thread only
	private static Bitmap createTimeTableBitmapRun(@NonNull OLLController controller, List<TimeSlot> timeSlotsList){
		// A new, never attached instance is filled with the slots only, with an empty course list
		// for the editor.
		TimetableUI tbUI = new TimetableUI(controller.getMainActivity());
		tbUI.setTimetableTimeSlotList(0, new ArrayList<SchoolCourseInfo>(), timeSlotsList);
		// Seven day columns plus the hours column; e.g. hoursTitleWidth 50 and hourWidth 100 give
		// 750 pixels.
		int width = tbUI.resources.hoursTitleWidth + tbUI.resources.hourWidth * 7;
		int height = (int)(tbUI.resources.daysTitleHeight + tbUI.resources.hourHeight * 18); //always show 18 hours
		tbUI.measure(width, height);
		tbUI.layout(0, 0, width, height);
		
		Bitmap tbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tbBitmap);
		
		//plain background
		Paint p = new Paint();
		// The bitmap starts fully transparent, so an opaque white fill goes under the timetable.
		p.setColor(0xFFFFFFFF); //alpha, r, g, b
		canvas.drawRect(new RectF(0,0,width,height), p);
		
		tbUI.draw(canvas);
		
		return tbBitmap;
	}
	
	private void drawDaysTitleView(Canvas c){
		
		TextPaint daysPaint = new TextPaint();
		daysPaint.setTypeface(Fonts.getLatoRegular(getContext()));
		daysPaint.setTextSize(resources.daysTitleTextSize);
		int timetableScrollX = biDirectionScrollView.getScrollX();
		
		for(int i = 0; i < 7; i++){
			// Column start moves left with the horizontal scroll; e.g. hoursTitleWidth 50,
			// hourWidth 100, scrollX 30, i = 2 gives 220, so the label centre is 270.
			int cellBoundXMin = resources.hoursTitleWidth - timetableScrollX + i * resources.hourWidth;
			int cellBoundWidth = resources.hourWidth;
			int cellBoundXMax = cellBoundXMin + cellBoundWidth;
			int offsetX = (cellBoundXMax - cellBoundXMin) / 2;
			int textX = cellBoundXMin + offsetX;
			
			String dayString = Utils.toUpperCase(resources.getDayOfWeekShortString(i));
						
			//draw text
			int textY = resources.daysTitleHeight - resources.daysTitleTextBottomSpacing;
			// Subtracting half the measured width centres the text on textX.
			c.drawText(dayString, textX - (int)daysPaint.measureText(dayString) / 2, textY, daysPaint);
		}
	}
	
	private void drawHoursTitleView(Canvas c){
		
		//fill background
		Paint fillColorPaint = new Paint();
		fillColorPaint.setColor(0xFFFFFFFF);
		c.drawRect(new Rect(0, 0, getWidth(), getHeight()), fillColorPaint);
		
		TextPaint hourPaint = new TextPaint();
		hourPaint.setTypeface(Fonts.getLatoRegular(getContext()));
		hourPaint.setTextSize(resources.hoursTitleTextSize);
		int timetableScrollY = biDirectionScrollView.getScrollY();
		
		for(int i = 0; i < 18; i++){ //personalized number of hours to display
			// Same formula as the hour lines in draw, so each label sits on its grid line; labels
			// scroll vertically with the grid.
			int cellBoundYMin = resources.timeSlotHandleOffset +  resources.daysTitleHeight - timetableScrollY + i * resources.hourHeight;
			
			// Index i + 6 makes the first row 6:00, matching the 6.0 origin of getHourY.
			String hourString = TimetableResources.HOURS_STRINGS[i + 6]; //the ith most early hour
			// Adding half the text size to the baseline roughly centres the label vertically on
			// the line.
			int y = cellBoundYMin + resources.hoursTitleTextSize / 2;
			int textWidth = (int)hourPaint.measureText(hourString);
			
			// Right aligned: the text ends hoursTitleTextRightSpacing pixels before the column's
			// right edge.
			c.drawText(hourString, resources.hoursTitleWidth - textWidth - resources.hoursTitleTextRightSpacing, y, hourPaint);
		}
	}
	
	private void initComponents(){
		
		resources = new TimetableResources(getResources());
				
		//create timetable editor
		editor = new TimetableEditor(this);
		
		// A ViewGroup skips draw by default; without this the grid lines drawn in draw would not
		// appear.
		setWillNotDraw(false); //override onDraw method for this view
		
		//shadow is displayed when selecting a timeslot and pretty much darken the entire UI except the selecetd interval
		shadowView = new View(getContext());
		shadowView.setBackgroundResource(R.color.transparent_gray);
		shadowView.setVisibility(View.INVISIBLE);
		// Children of this FrameLayout are drawn in the order added, so the shadow starts at the
		// bottom of the stack.
		this.addView(shadowView);
		
		biDirectionScrollView = new BiDirectionScrollView(getContext()){
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				// The title views are created further down in this method; redrawing both here
				// keeps their labels in step with the grid.
				hoursTitleView.invalidate();
				daysTitleView.invalidate();
				super.onScrollChanged(l, t, oldl, oldt);
			}
		};
		
		daysLayout = new RelativeLayout(getContext()){
			@SuppressLint("MissingSuperCall")
			@Override
			public void draw(Canvas canvas) {
				
				//draw red line for current time
				GregorianCalendar gc = new GregorianCalendar();
				double currentTime = gc.get(GregorianCalendar.HOUR_OF_DAY) + gc.get(GregorianCalendar.MINUTE) / 60.0; //between 0 and 24
				//draw current hour
				int y = resources.daysTitleHeight + (int)((currentTime - 6) * resources.hourHeight);
				Paint fillColorPaint = new Paint();
				fillColorPaint.setColor(0xFFFF0000);
				canvas.drawLine(0, y, getWidth(), y, fillColorPaint);
			}
		};
		// Seven columns wide and eighteen hours tall plus the handle margins from
		// computeDaysLayoutHeight.
		FrameLayout.LayoutParams dayLayoutParams = new LayoutParams(resources.hourWidth * 7, computeDaysLayoutHeight(0));
		this.biDirectionScrollView.addView(daysLayout, dayLayoutParams);
		
		this.daysTitleView = createDaysTitleView();
		this.hoursTitleView = createHoursTitleView();
		// Hours column runs the full height on the left; the day bar spans the top and is added
		// after it, so it draws over the column's top corner.
		this.addView(hoursTitleView, new FrameLayout.LayoutParams(resources.hoursTitleWidth, FrameLayout.LayoutParams.MATCH_PARENT));
		this.addView(daysTitleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, resources.daysTitleHeight));
		
		FrameLayout.LayoutParams layoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// The margins place the scroll area just below the day bar and right of the hours column,
		// so scrolled content never covers the titles.
		layoutParams.topMargin = resources.daysTitleHeight;
		layoutParams.leftMargin = resources.hoursTitleWidth;
		this.addView(biDirectionScrollView, layoutParams);
		
		//create classPickerView
		View classPickerView = this.editor.createClassPickerView(this.getContext());
		FrameLayout.LayoutParams classPickerLayoutParam = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.timetable_class_picker_full_height));
		classPickerLayoutParam.gravity = Gravity.BOTTOM;
		// Pinned to the bottom and added after the scroll view, so it draws above the grid.
		this.addView(classPickerView, classPickerLayoutParam);
		
		//set timetable listener
		biDirectionScrollView.setOnTouchListener(this.editor.createOnTouchListener(biDirectionScrollView));
		
		
		this.startTimeSideMarker = this.createTimeSideMarkerView();
		this.endTimeSideMarker = this.createTimeSideMarkerView();
		
		// Both markers start at the top-left with gravity LEFT and are the last children added, so
		// they draw above everything else.
		LayoutParams startTimeSideMarkerLP = new LayoutParams(resources.sideMarkerWidth, resources.sideMarkerHeight);
		startTimeSideMarkerLP.gravity = Gravity.LEFT;
		this.addView(this.startTimeSideMarker, startTimeSideMarkerLP);
		
		LayoutParams endTimeSideMarkerLP = new LayoutParams(resources.sideMarkerWidth, resources.sideMarkerHeight);
		endTimeSideMarkerLP.gravity = Gravity.LEFT;
		this.addView(this.endTimeSideMarker, endTimeSideMarkerLP);
	}
	
	
	/**
	 * Lays out the slots of one UI day column; timetableUI must already hold resources, daysLayout
	 * and editor.
	 */
	private static void setTimetableTimeSlotList(@NonNull Context context, int dayOfWeekUI, TimetableUI timetableUI, List<TimeSlot> timeSlotsList){
		for (TimeSlot timeSlot : timeSlotsList){
			
			int y = timetableUI.getHourY(timeSlot.startHour);
			// Two handle offsets are added so the view reaches past both ends of the interval.
			// E.g. hourHeight 60, handle offset 10, 8.0 to 9.5 gives y = 120 and height 90 + 20 =
			// 110; the real start line sits at y + offset, matching the grid lines drawn in draw.
			int height = (int)(timetableUI.getHourHeight() * (timeSlot.endHour - timeSlot.startHour)) + timetableUI.resources.timeSlotHandleOffset * 2;
			
			TimeSlotViewHolder timeSlotViewHolder = createTimeSlotViewHolder(timetableUI, timeSlot.name, timeSlot.color);
			timeSlotViewHolder.timeTextView.setText(TimetableResources.getTimeSlotIntervalToString(context, timeSlot.startHour, timeSlot.endHour));
			
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(timetableUI.resources.hourWidth, height);
			// The column index times the column width gives the left edge; e.g. column 2 with
			// hourWidth 100 starts at 200.
			lp.leftMargin = timetableUI.resources.hourWidth * dayOfWeekUI;
			lp.topMargin = y;
			
			
			//create on click and on long click listeners
			createTimeSlotViewHolderListeners(timetableUI, timeSlot.schoolCourseId, timeSlot, timeSlotViewHolder);
			
			timetableUI.daysLayout.addView(timeSlotViewHolder.rootView, lp);
		}
	}
	
	public void setTimeTableListener(TimeTableUIListener listener){
		this.listener = listener;
	}
	
	public void setOnScrollListener(BiDirectionScrollView.OnScrollListener listener){
		this.biDirectionScrollView.setOnScrollListener(listener);
	}
	
	TimeSlotViewHolder createAndAddTimeSlotViewHolder(String courseName, int timeSlotColor){
		TimeSlotViewHolder timeSlotViewHolder = createTimeSlotViewHolder(this, courseName, timeSlotColor);
		// One hour tall plus both handle margins, with no margins set, so the new slot starts at
		// the top-left of the grid until the caller moves it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(resources.hourWidth, getHourHeight() + 2 * resources.timeSlotHandleOffset);
		daysLayout.addView(timeSlotViewHolder.rootView, lp);

		return timeSlotViewHolder;
	}
	public void setTimetableEditionEnabled(boolean timetableEditionEnabled){
		this.timetableEditionEnabled = timetableEditionEnabled;
	}

	//assume x > 0 and x < width (end of the guidelines)
	int getDayIndexForX(int x){
		int dayWidth = resources.hourWidth;
		// Integer division picks the column; e.g. x = 250 with hourWidth 100 gives 2.
		return x / dayWidth;
	}
	
	int rawXCoordToTimeSlotContainerXCoord(int rawXCoord){
		// Removes the hours column width and adds the horizontal scroll, turning a position in
		// this view into a position inside daysLayout.
		return biDirectionScrollView.getScrollX() - hoursTitleView.getWidth() + rawXCoord;
	}
	
	int rawYCoordToTimeSlotContainerYCoord(int rawYCoord){
		// Only the vertical scroll is added; the day bar height is not subtracted here.
		return biDirectionScrollView.getScrollY() + rawYCoord;
	}
	
	//return the height in pixels of one hour
	public int getHourHeight(){
		return resources.hourHeight;
	}
	
	//hour for the given y, rounded to the nearest 5 minutes
	public double getApproximateHourFromY(int y){
		// Counts twelfths of an hour, so the result snaps to 5 minutes; e.g. hourHeight 60, y =
		// 215 gives round(43) / 12 = 3.5833, so 9.5833 (9:35).
		return 6.0 + Math.round(y * 12.0 / getHourHeight()) / 12.0;
	}
	
	public int getHourY(double hour){
		// Inverse of getApproximateHourFromY without rounding; e.g. 9.5 with hourHeight 60 gives
		// 210, and hours before 6 give negative values.
		return (int)(getHourHeight() * (hour - 6.0));
	}
	

	public boolean isEditionInProgress(){
		return editor.isEditionInProgress();
	}
	
	public List<SchoolCourseTime> getTimeSlotsAdded() {
		return editor.getTimeSlotsAdded();
	}

	/**
	 * Groups removed local ids by course id under the current calendarId, so the outer map has at
	 * most one key and is empty when nothing was removed.
	 */
	public Map<Integer, Map<Integer, List<Integer>>> getTimeSlotsRemoved() {
		
		Map<Integer, Map<Integer, List<Integer>>> courseTimesToRemove = new HashMap<Integer, Map<Integer, List<Integer>>>();
		
		for (SchoolCourseTime sourceMusicTime : this.editor.getTimeSlotsRemoved()){
			
			Map<Integer, List<Integer>> calendarInfoDestination = courseTimesToRemove.get(this.calendarId);
			if (calendarInfoDestination == null){
				calendarInfoDestination = new HashMap<Integer, List<Integer>>();
				courseTimesToRemove.put(this.calendarId, calendarInfoDestination);
			}
			
			// Each course gets its own id list, created on first use; duplicate local ids would be
			// kept twice.
			List<Integer> gcalEventIdMapping = calendarInfoDestination.get(sourceMusicTime.school_course_id);
			if (gcalEventIdMapping == null){
				gcalEventIdMapping = new ArrayList<Integer>();
				calendarInfoDestination.put(sourceMusicTime.school_course_id, gcalEventIdMapping);
			}
			gcalEventIdMapping.add(sourceMusicTime.local_id);
		}
		
		return courseTimesToRemove;
		
	}
	
	public List<SchoolCourse> getAddedSchoolCourses(){
		return this.editor.getAddedSchoolCourses();
	}
	

	public void addAvailableSchoolCourse(SchoolCourse schoolCourse){
		this.editor.addAvailableSchoolCourse(schoolCourse);
	}



	
	/**
	 * Replaces the whole content: resets the editor with the given courses, drops every slot view,
	 * then lays the slots out again.
	 */
	public void setTimetableTimeSlotList(int calendarId, List<SchoolCourseInfo> schoolCourseInfos, List<TimeSlot> timetableList){
		
		this.calendarId = calendarId;
		
		this.editor.clear(schoolCourseInfos); //init content
		daysLayout.removeAllViews();
		//distribute events by day of week
		SparseArray<List<TimeSlot>> dayMapping = new SparseArray<List<TimeSlot>>();
		
		for (TimeSlot timeSlot : timetableList) {
			// Slots are bucketed by UI column index so each column is laid out in one call; an
			// empty list leaves an empty grid.
			int weekDayUI = TimetableResources.gregorianCalendarDayOfWeekToDayUIIndex(timeSlot.gregorianDayOfWeek);
			
			List<TimeSlot> timeSlotsList = dayMapping.get(weekDayUI);
			if (timeSlotsList == null){
				timeSlotsList = new ArrayList<TimeSlot>();
				dayMapping.put(weekDayUI, timeSlotsList);
			}
			timeSlotsList.add(timeSlot);
		}
		for (int i = 0; i < dayMapping.size(); i++){
			Integer weekDayUI = dayMapping.keyAt(i);
			setTimetableTimeSlotList(getContext(), weekDayUI, this, dayMapping.get(weekDayUI));
		}
	}


	public boolean isTimetableEditionEnabled() {
		return this.timetableEditionEnabled;
	}


	//return the height of the timetable based on an initial offset (margin, padding, ...)
	int computeDaysLayoutHeight(int sizeOffset){
		// Eighteen hours plus a handle offset above and below, so slot handles at 6:00 and 24:00
		// are not clipped.
		return (int)(resources.timeSlotHandleOffset * 2 + getHourHeight() * 18 + sizeOffset);
	}
	
	public void startEdition(){
		this.editor.startEdition();
		// The editor changes state before the listener hears of it, so the listener sees the new
		// state.
		if (this.listener != null) this.listener.editionStarted();
	}
	
	public void stopEdition(){
		this.editor.stopEdition();
		if (this.listener != null) this.listener.editionEnded();
	}
	
	void actionCourseClicked(int schoolCourseId){
		if (this.listener != null) this.listener.actionCourseClicked(schoolCourseId);
	}
	
	void actionNewClass(){
		if (this.listener != null) this.listener.actionNewClass();
	}
	
	//draw hour delimitations
	@Override
	public void draw(Canvas canvas) {
		
		Paint gridPaint = new Paint();
		gridPaint.setColor(0xFF808080);
		int timetableScrollY = this.biDirectionScrollView.getScrollY();
		
		//hour lines
		for (int i = 0; i < 19; i++){ //personalized number of hours to display
			int hourLineY = resources.timeSlotHandleOffset + resources.daysTitleHeight - timetableScrollY + i * resources.hourHeight;
			
			// Lines scrolled up to or above the day bar are skipped so they do not draw across it.
			if (hourLineY > resources.daysTitleHeight){
				canvas.drawLine(resources.hoursTitleWidth, hourLineY, getWidth(), hourLineY, gridPaint);
			}
		}
		
		// Grid lines are drawn before the children, so slots and titles paint over them.
		super.draw(canvas);
	}
	


	
	//holder for the UI components of the timeslots in the timetable
	static class TimeSlotViewHolder {

		public final View rootView;
		public final View colorMarkerTop;
		public final View colorMarkerBottom;
		public final TextView nameTextView;
		public final TextView timeTextView;
		
		public final TimeslotCircleHandleView dragUpButton;
		public final TimeslotCircleHandleView dragDownButton;
		
		
		public TimeSlotViewHolder(View rootView){
			this.rootView = rootView;
			this.colorMarkerTop = this.rootView.findViewById(R.id.timetable_timeslot_colormarker_top);
			this.colorMarkerBottom = this.rootView.findViewById(R.id.timetable_timeslot_colormarker_bottom);
			this.nameTextView = (TextView)this.rootView.findViewById(R.id.timetable_timeslot_name_textview);
			this.timeTextView = (TextView)this.rootView.findViewById(R.id.timetable_timeslot_time_textview);
			
			this.dragUpButton = (TimeslotCircleHandleView)this.rootView.findViewById(R.id.timetable_timeslot_drag_up_button);
			this.dragDownButton = (TimeslotCircleHandleView)this.rootView.findViewById(R.id.timetable_timeslot_drag_down_button);
		}
	}


}
