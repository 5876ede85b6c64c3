/*
 * Renders a scrollable week timetable: hours run down, days run across, and a day's time slots sit
 * side by side where they overlap. A custom-drawn BiDirectionScrollView paints the whole grid on
 * each draw pass. In the same pass it refills two maps that link on-screen rectangles to the slots
 * and days they show. The touch handler later hit-tests against those maps, so a tap always refers
 * to the last frame drawn. Overlap layouts are cached per day index until clearCache runs, and
 * above the grid a container holds one recycled ListView per visible day listing that day's
 * special header slots.
 */
package com.dravizo.view.uicomponents.timetable.weekview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewAdapter.TimeSlot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts two layers: the drawing scroll view at child index 0 and the inflated special-events
 * container above it. The fields below are shared state, read and written by the scroll view's
 * draw and touch code.
 */
@SuppressLint("ClickableViewAccessibility")
public class WeekView extends FrameLayout {
	
	/**
	 * Hour the view scrolls to once at creation; it is multiplied by the hour height to get the
	 * initial vertical scroll offset.
	 */
	private static final double INITIALLY_SELECTED_HOUR = 7;
	
	
	private BiDirectionScrollView biDirectionScrollView;
	private FrameLayout specialEventsContainer;
	
	private WeekViewResources res;
	
	private WeekViewListener listener;
	
	/**
	 * Hit-test tables filled during draw. Keys are rectangles in the canvas space draw uses after
	 * shifting down by the special events header height. Both maps are cleared at the start of
	 * every draw, so they only describe the latest frame.
	 */
	private final Map<RectF, TimeSlot> coordToTimeslotsMap = new HashMap<>();
	private final Map<RectF, Day> coordToDayHeadersMap = new HashMap<>();
	
	/**
	 * Per day index, the slot columns built by computeTSColumnsSplit. Each tuple pairs a slot with
	 * the number of columns its width is divided by. Entries stay until clearCache empties the
	 * map.
	 */
	private final Map<Integer, List<List<Tuple2<TimeSlot, Integer>>>> tsColumnSplitCacheMap = new HashMap<>();
	
	@Nullable
	private WeekViewAdapter adapter = null;
	
	/**
	 * Last day and minute index seen by fireScrollEvents; the listener hears about a day index
	 * only when it differs from the stored one.
	 */
	private int currentDayIndex = 0;
	private int currentMinuteIndex = 0;
	
	/**
	 * Touch-down position in view coordinates, or null when no press is pending. A scroll change
	 * nulls both, so a drag never turns into a click.
	 */
	private Integer pressStartX = null;
	private Integer pressStartY = null;
	
	/**
	 * Rectangle of the slot released last, kept highlighted until the pressed-background delay has
	 * passed since lastTouchEventTimeMillis; that timestamp is set on both down and up.
	 */
	private RectF lastClickedRectangle = null;
	private long lastTouchEventTimeMillis = 0;
	
	/**
	 * Pool of header ListViews removed from the special events container, reused before any new
	 * one is created.
	 */
	private final List<ListView> recyclableDayHeaderListViews = new ArrayList<>();
	
	
	public WeekView(Context context) {
		super(context);
		this.initComponents();
		
	}
	
	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initComponents();
	}
	
	public WeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initComponents();
	}
	
	/**
	 * Builds the scroll view subclass, places it under the inflated layout and sets the initial
	 * vertical scroll. The resources object is created here before any drawing can happen, and
	 * draw relies on it being present.
	 */
	private void initComponents() {
		
		// Anonymous subclass so the drawing and touch code reach WeekView's maps, cache and press
		// fields directly.
		this.biDirectionScrollView = new BiDirectionScrollView(this.getContext()) {
			
			// Places a day's slots into columns by first fit: a slot goes into the first column
			// holding no slot it intersects, otherwise into a new column at the end. Results with
			// at least one column are cached; an empty result is rebuilt on every call.
			private List<List<Tuple2<TimeSlot, Integer>>> computeTSColumnsSplit(int dayIndex){
				
				List<List<Tuple2<TimeSlot, Integer>>> columns;
				synchronized (WeekView.this.tsColumnSplitCacheMap) {
					// Check that it's not in the cache
					columns = WeekView.this.tsColumnSplitCacheMap.get(dayIndex);
				}
				if (columns != null && !columns.isEmpty()) {
					return columns;
				}
				
				// Init 2D Grid
				columns = new ArrayList<>();
				
				// Fill columns in a greedy way
				for(TimeSlot timeSlot : WeekView.this.adapter == null ? new ArrayList<TimeSlot>() : WeekView.this.adapter.getTimeSlotsForDay(dayIndex)){
					
					// Find where to put it (first column without conflict)
					List<Tuple2<TimeSlot, Integer>> foundColumn = null;
					boolean foundConflict = false;
					for(List<Tuple2<TimeSlot, Integer>> column : columns) {
						foundConflict = false;
						for(Tuple2<TimeSlot, Integer> columnTS : column) {
							if(timeSlot.intersects(columnTS.get1())) {
								foundConflict = true;
								break;
							}
						}
						if(!foundConflict) {
							foundColumn = column;
							break;
						}
					}
					
					if(foundColumn == null) {
						// No column found, put at the end
						foundColumn = new ArrayList<>();
						columns.add(foundColumn);
					}
					foundColumn.add(new Tuple2<WeekViewAdapter.TimeSlot, Integer>(timeSlot, null));
				}
				
				// Compute SplitCount for each TimeSlot
				for(int currentColumnIndex = columns.size()-1; currentColumnIndex >= 0; currentColumnIndex--) {
					// Split counts are assigned from the last column backwards. A slot without a
					// count gets its column index plus one, and every uncounted slot in an earlier
					// column that intersects it gets the same value. Example: A 9–11 and C
					// 11:30–13 fill column 0, and B 10–12 goes to column 1. Processing column 1
					// gives B a count of 2. A and C both intersect B, so they get 2 as well, and
					// all three are drawn at half the day width.
					List<Tuple2<TimeSlot, Integer>> column1 = columns.get(currentColumnIndex);
					for(Tuple2<TimeSlot, Integer> column1Tuple : column1) {
						
						if(column1Tuple.get2() == null){
							// This ts doesn't have split count yet
							column1Tuple.set2(currentColumnIndex + 1);
						}
						
						// Check collision with previous (superior) columns
						for(int superiorColumnIndex = currentColumnIndex-1; superiorColumnIndex >= 0; superiorColumnIndex--) {
							List<Tuple2<TimeSlot, Integer>> column2 = columns.get(superiorColumnIndex);
							for(Tuple2<TimeSlot, Integer> column2Tuple : column2) {
								// Slots that already have a count keep it, so each count comes
								// from the rightmost column holding an overlapping slot.
								if(column2Tuple.get1() == null
										|| column2Tuple.get2() != null) {
									continue;
								}
								if(column2Tuple.get1().intersects(column1Tuple.get1())){
									column2Tuple.set2(currentColumnIndex + 1);
								}
							}
						}
					}
				}
				
				
				// Save to cache
				WeekView.this.tsColumnSplitCacheMap.put(dayIndex, columns);
				return columns;
			}
			
			// Paints the frame itself, without the default view drawing, in this order: special
			// event headers, hour backgrounds, hour lines and labels, then each day's slots and
			// pinned header, then day separators with the current-time mark, and finally the press
			// highlight. Later layers cover earlier ones, so this order decides what shows on top.
			@Override
			@SuppressLint("MissingSuperCall")
			public void draw(Canvas canvas){
				
				// Update headers
				WeekView.this.updateSpecialEventsHeaders();
				
				// Clean maps
				WeekView.this.coordToDayHeadersMap.clear();
				// Cleared before redrawing so rectangles from an earlier scroll position can't
				// match a touch.
				WeekView.this.coordToTimeslotsMap.clear();
				
				float hourLabelsWidth = WeekView.this.res.getHourLabelsWidth();
				float specialEventsHeaderHeight = WeekView.this.res.getSpecialEventsHeaderHeight();
				float specialEventsEventsMargin = AndroidUtils.dipToPixels(this.getContext(), 8);
				
				// globalXOffset is the left edge of the day area in content coordinates.
				// globalYOffset is the visible top edge once the canvas is shifted down by the
				// special events header. Headers are drawn at globalYOffset, which keeps them
				// pinned while scrolling.
				float globalXOffset = this.getScrollX() + hourLabelsWidth;
				float globalYOffset = this.getScrollY() - specialEventsHeaderHeight;
				
				// -----------------------------------------------------------------------------------------------
				// MOVE CANVAS BELOW SPECIAL EVENTS HEADER
				// -----------------------------------------------------------------------------------------------
				canvas.translate(0, specialEventsHeaderHeight);
				
				// -----------------------------------------------------------------------------------------------
				// COMPUTE VIEWABLE DATA
				// -----------------------------------------------------------------------------------------------
				double hourHeight = WeekView.this.res.getHourHeight();
				// Hours are laid out at y = hour × hourHeight + dayHeaderTotalHeight, so the hour
				// at the visible top under the pinned header is globalYOffset / hourHeight.
				// Example: hourHeight 100, scroll 800 and a 50-pixel events header give
				// globalYOffset 750 and startHour 7.5.
				double startHour = Math.max(0, globalYOffset / hourHeight);
				
				
				
				float dayHeaderTotalHeight = WeekView.this.res.getDayHeaderTotalHeight();
				// lastHour adds the hours that fit in the height left below the day header.
				// Continuing the example, a 650-pixel view with a 50-pixel day header gives 7.5 +
				// 6 = 13.5.
				double lastHour = startHour + (this.getHeight() - dayHeaderTotalHeight) / hourHeight;
				
				// -----------------------------------------------------------------------------------------------
				// DRAW HOUR BACKGROUNDS
				// -----------------------------------------------------------------------------------------------
				TextPaint textPaint = new TextPaint();
				textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				textPaint.setTypeface(Fonts.getLatoRegular(this.getContext()));
				textPaint.setTextSize(WeekView.this.res.getHourLabelTextSize());
				textPaint.setColor(WeekView.this.res.getFaintedHourBackgroundColor());
				// Three bands are drawn: faint from the visible top to the fainted end hour,
				// normal between the fainted end and fainted start hours, then faint again from
				// the fainted start hour down. Each band is drawn only if part of it is visible.
				double durationBeforeWorkday = WeekView.this.res.getFaintedBackgroundEndHour() - startHour;
				if (durationBeforeWorkday > 0){
					canvas.drawRect(
							globalXOffset,
							(float)(startHour * hourHeight) + dayHeaderTotalHeight,
							globalXOffset + this.getWidth() - hourLabelsWidth,
							(float)(WeekView.this.res.getFaintedBackgroundEndHour() * hourHeight) + dayHeaderTotalHeight,
							textPaint);
				}
				
				textPaint.setColor(WeekView.this.res.getHourBackgroundColor());
				// The normal band starts at the later of the visible top and the fainted end hour,
				// and stops at the earlier of the visible bottom and the fainted start hour.
				float hourBackgroundStartY = (float) (Math.max(startHour * hourHeight, WeekView.this.res.getFaintedBackgroundEndHour()*hourHeight )) + dayHeaderTotalHeight;
				float hourBackgroundRightX = globalXOffset - hourLabelsWidth + this.getWidth();
				double backgroundEndHour = Math.min(lastHour * hourHeight, WeekView.this.res.getFaintedBackgroundStartHour() * hourHeight);
				float hourBackgroundEndY = (float)(backgroundEndHour) + dayHeaderTotalHeight;
				if(hourBackgroundStartY < hourBackgroundEndY) { // We wont draw when no time is available
					canvas.drawRect(
							globalXOffset,
							hourBackgroundStartY,
							hourBackgroundRightX,
							hourBackgroundEndY,
							textPaint);
				}
				
				textPaint.setColor(WeekView.this.res.getFaintedHourBackgroundColor());
				if (lastHour - WeekView.this.res.getFaintedBackgroundStartHour() > 0){
					canvas.drawRect(
							globalXOffset,
							(float)(WeekView.this.res.getFaintedBackgroundStartHour() * hourHeight) + dayHeaderTotalHeight,
							globalXOffset - hourLabelsWidth + this.getWidth(),
							(float)(lastHour * hourHeight) + dayHeaderTotalHeight,
							textPaint);
				}
				
				// -----------------------------------------------------------------------------------------------
				// DRAW HOUR LINES
				// -----------------------------------------------------------------------------------------------
				// First vertical line
				textPaint.setColor(WeekView.this.res.getHourLineColor());
				textPaint.setStrokeWidth(WeekView.this.res.getHourLineWidth());
				// Separator between the hour-label column and the first day, running from the
				// pinned header's top edge to the visible bottom.
				canvas.drawLine(globalXOffset, globalYOffset + dayHeaderTotalHeight, globalXOffset, globalYOffset + this.getHeight(), textPaint);
				
				// Hour lines (and text)
				canvas.save(); // Save Canvas to avoid text drawn over Day header
				// Clipped from the day header's bottom, so labels and lines scrolled up never
				// paint over the header.
				canvas.clipRect(
						globalXOffset - hourLabelsWidth,
						globalYOffset + dayHeaderTotalHeight,
						globalXOffset + this.getWidth(),
						globalYOffset + this.getHeight());
				// Rounds up to the next half hour so the first line drawn is visible. Example:
				// startHour 7.3 gives ceil(14.6)/2 = 7.5, a half-hour line. The loop then
				// alternates whole and half hours 0.5 apart until y passes the visible bottom.
				double line = Math.ceil(startHour * 2) / 2;
				boolean isHalfHourLine = (int)line != line;
				
				for(float y = (int)(line * hourHeight + dayHeaderTotalHeight); y - globalYOffset < this.getHeight(); line += 0.5, isHalfHourLine = !isHalfHourLine, y = (int)(line * hourHeight + dayHeaderTotalHeight)){
					
					if(isHalfHourLine){
						textPaint.setColor(WeekView.this.res.getHalfHourLineColor());
						textPaint.setStrokeWidth(WeekView.this.res.getHalfHourLineWidth());
					} else {
						textPaint.setColor(WeekView.this.res.getHourTextColor());
						textPaint.setStrokeWidth(WeekView.this.res.getHourLineWidth());
						// Whole-hour lines get a label from HOURS_STRINGS, and the modulo keeps
						// the index below 24. The label is centred in the hour-label column and
						// moved down by half its text size to sit on the line.
						String text = TimetableResources.HOURS_STRINGS[(int)(line % 24)];
						
						Rect textBounds = new Rect(0, 0, 0, 0);
						textPaint.getTextBounds(text, 0, text.length(), textBounds);
						
						canvas.drawText(text,
								globalXOffset - hourLabelsWidth + Math.max(0, (hourLabelsWidth - textBounds.right)/2),
								y + WeekView.this.res.getHourLabelTextSize()/2,
								textPaint);
						
						// Switches back to the line colour, which differs from the label colour,
						// before the hour line is drawn.
						textPaint.setColor(WeekView.this.res.getHourLineColor());
					}
					
					canvas.drawLine(globalXOffset, y, globalXOffset + this.getWidth(), y, textPaint);
				}
				canvas.restore(); // Restore canvas to remove clip
				
				// -----------------------------------------------------------------------------------------------
				// DRAW DAYS
				// -----------------------------------------------------------------------------------------------
				float dayWidth = WeekView.this.res.getDayWidth();
				textPaint.setStrokeWidth(WeekView.this.res.getDayLineWidth());
				
				// Drawing starts one column before the column at the left edge, so a partly
				// scrolled-off day is covered. Example: dayWidth 200 and scrollX 450 give 450/200
				// − 1 = 1, drawn at x = 200 + hourLabelsWidth. The loop runs until x passes the
				// right edge of the view.
				int firstDrawnDay = ((int)((globalXOffset - hourLabelsWidth) / dayWidth)) - 1;
				float firstDrawnDayX = firstDrawnDay * dayWidth + hourLabelsWidth;
				
				int dayIndex = firstDrawnDay;
				for(float x = firstDrawnDayX; x - globalXOffset < this.getWidth(); x = dayIndex * dayWidth + hourLabelsWidth){
					
					// -----------------------------------------------------------------------------------------------
					// DRAW TIMESLOTS
					// -----------------------------------------------------------------------------------------------
					
					final List<List<Tuple2<TimeSlot, Integer>>> columns = this.computeTSColumnsSplit(dayIndex);
					
					canvas.save(); // save canvas to avoid timeslots drawn over day heading
					// For scroll y ≥ 0 this works out to scrollY + dayHeaderTotalHeight − min(8dp,
					// scrollY). At scroll 0 it equals dayHeaderTotalHeight; from 8dp of scroll on
					// it is scrollY + dayHeaderTotalHeight − 8dp.
					float timeSlotsClipTop = globalYOffset + dayHeaderTotalHeight + specialEventsHeaderHeight - (specialEventsEventsMargin - Math.max(0, specialEventsEventsMargin - (globalYOffset + specialEventsHeaderHeight)));
					canvas.clipRect(
							globalXOffset,
							timeSlotsClipTop,
							globalXOffset + this.getWidth(),
							globalYOffset + this.getHeight());
					
					
					for(int columnIndex = 0; columnIndex < columns.size(); columnIndex++){
						List<Tuple2<WeekViewAdapter.TimeSlot, Integer>> column = columns.get(columnIndex);
						
						for(Tuple2<WeekViewAdapter.TimeSlot, Integer> columnTuple : column) {
							if(columnTuple.get1() == null) {
								continue;
							}
							
							TimeSlot timeSlot = columnTuple.get1();
							
							if(columnTuple.get2() == null) {
								continue;
							}
							float width = (dayWidth - WeekView.this.res.getDayLineWidth()/2)/columnTuple.get2();
							
							// Don't draw if out of bounds (for performance)
							if(timeSlot.endHour < startHour || timeSlot.startHour > lastHour){
								continue;
							}
							
							float top = (float)(timeSlot.startHour * hourHeight + dayHeaderTotalHeight);
							
							// Top and bottom are clamped to one corner radius beyond the visible
							// area. Long slots then keep their rounded corners out of view, and
							// the drawn rect stays close to screen size.
							if(top < globalYOffset + dayHeaderTotalHeight - WeekView.this.res.getTimeSlotRoundRectRadius()){
								top = globalYOffset + dayHeaderTotalHeight - WeekView.this.res.getTimeSlotRoundRectRadius();
							}
							
							float bottom = (float) (timeSlot.endHour * hourHeight + dayHeaderTotalHeight);
							if(bottom > globalYOffset + this.getHeight() + WeekView.this.res.getTimeSlotRoundRectRadius()){
								bottom = globalYOffset + this.getHeight() + WeekView.this.res.getTimeSlotRoundRectRadius();
							}
							
							float timeSlotLeft = x + WeekView.this.res.getDayLineWidth()/2 + columnIndex*width;
							float timeSlotRight = timeSlotLeft + width;
							// The corner radius is capped at half the width and half the height,
							// so corners never exceed the rect's own size.
							int rx = (int) Math.min(
									Math.min(WeekView.this.res.getTimeSlotRoundRectRadius(), (timeSlotRight-timeSlotLeft)/2),
									Math.min(WeekView.this.res.getTimeSlotRoundRectRadius(), (bottom-top)/2));
							int ry = rx;
							
							// Drawn in three passes: an opaque white rounded base, the slot colour
							// at alpha 125 inset by one pixel, then an opaque stripe of width rx
							// on the left. The white base keeps lines behind the slot from showing
							// through the translucent fill.
							textPaint.setColor(Color.WHITE);
							RectF rect = new RectF(timeSlotLeft,
									top,
									timeSlotRight,
									bottom);
							
							// Add rectangle to touch-dispatchable list
							WeekView.this.coordToTimeslotsMap.put(rect, timeSlot);
							
							canvas.drawRoundRect(rect, rx, ry, textPaint);
							
							// Inner Color (half alpha)
							textPaint.setColor(timeSlot.backgroundColor);
							textPaint.setAlpha(125);
							canvas.drawRect(new RectF(
									timeSlotLeft + 1,
									top + 1,
									timeSlotRight - 1,
									bottom - 1), textPaint);
							// Alpha must return to 255 because the same paint is reused for the
							// stripe and for all later drawing.
							textPaint.setAlpha(255);
							// Inner Color (full alpha stripe on the left)
							
							canvas.drawRect(new RectF(
									timeSlotLeft + 1,
									top + 1,
									Math.min(timeSlotLeft + 1 + rx, timeSlotRight-1),
									bottom - 1), textPaint);
							
							// The text box is clamped to the slot clip top and the visible bottom,
							// tighter than the shape, so text starts inside the visible part of a
							// slot that is partly scrolled away.
							if(top < timeSlotsClipTop) {
								top = timeSlotsClipTop;
							}
							if(bottom > globalYOffset + this.getHeight()) {
								bottom = globalYOffset + this.getHeight();
							}
							
							textPaint.setColor(timeSlot.backgroundColor);
							AndroidUtils.drawMultiLineEllipsizedText(
									canvas,
									textPaint,
									Math.min(timeSlotLeft + 1 + rx, timeSlotRight-1),
									top + 1,
									timeSlotRight-1,
									bottom-1,
									timeSlot.name);
						}
					}
					
					canvas.restore(); // restore canvas to remove clip
					
					// -----------------------------------------------------------------------------------------------
					// DRAW DAYS HEADERS
					// -----------------------------------------------------------------------------------------------
					// Draw line below header
					textPaint.setColor(WeekView.this.res.getHourLineColor());
					textPaint.setStrokeWidth(WeekView.this.res.getHourLineWidth());
					// The header is drawn after its own column's slots, so it sits above them.
					canvas.drawLine(x, globalYOffset + dayHeaderTotalHeight - 1, x + dayWidth, globalYOffset + dayHeaderTotalHeight - 1, textPaint);
					
					// Draw Background
					textPaint.setColor(WeekView.this.res.getDayHeaderBackgroundColor());
					canvas.drawRect(x + 1, globalYOffset, x + dayWidth - 2, globalYOffset + dayHeaderTotalHeight - 1, textPaint);
					
					// Draw Header Text (date + day name)
					Day day = WeekView.this.adapter.getDay(dayIndex);
					
					// Today's header uses the today colour. The number is drawn bold with its
					// baseline one text size below the top, and the name is drawn regular below it
					// after the configured padding. Both are centred in the column. The header
					// rect is then stored for touches at its pinned position.
					textPaint.setColor(WeekView.this.adapter.isToday(dayIndex) ? WeekView.this.res.getDayHeaderTodayTextColor() : WeekView.this.res.getDayHeaderTextColor());
					GregorianCalendar dayGCal = day.getGregorianCalendar();
					
					//-- Draw date number --//
					textPaint.setTypeface(Fonts.getLatoBold(this.getContext()));
					textPaint.setTextSize(WeekView.this.res.getDayHeaderDayNumberTextSize());
					
					String dayNumber = Integer.toString(dayGCal.get(Calendar.DATE));
					Rect textBounds = new Rect(0,0,0,0);
					textPaint.getTextBounds(dayNumber, 0, dayNumber.length(), textBounds);
					
					canvas.drawText(dayNumber,
							x + Math.max(0, (dayWidth - textBounds.right)/2),
							globalYOffset + WeekView.this.res.getDayHeaderDayNumberTextSize(),
							textPaint);
					
					
					//-- Draw day name --//
					textPaint.setTextSize(WeekView.this.res.getDayHeaderDayNameTextSize());
					textPaint.setTypeface(Fonts.getLatoRegular(this.getContext()));
					
					String dayName = TimetableResources.getDayOfWeekShortStringFromGregorianIndex(this.getResources(), dayGCal.get(Calendar.DAY_OF_WEEK));
					textPaint.getTextBounds(dayName, 0, dayName.length(), textBounds);
					
					canvas.drawText(dayName,
							x + Math.max(0, (dayWidth - textBounds.right)/2),
							globalYOffset + WeekView.this.res.getDayHeaderDayNumberTextSize() + WeekView.this.res.getDayHeaderDayNameTextSize() + WeekView.this.res.getDayHeaderNumberToNamePadding(),
							textPaint);
					
					// Add to touch-dispatchable header list
					WeekView.this.coordToDayHeadersMap.put(
							new RectF(
									x,
									globalYOffset,
									x + dayWidth,
									globalYOffset + dayHeaderTotalHeight),
							day);
					
					// Advancing the index also moves x, because the loop recomputes x from
					// dayIndex.
					dayIndex++;
				}
				
				// -----------------------------------------------------------------------------------------------
				// DRAW DAY LINES
				// -----------------------------------------------------------------------------------------------
				textPaint.setStrokeWidth(WeekView.this.res.getDayLineWidth());
				textPaint.setColor(WeekView.this.res.getHalfHourLineColor());
				int lineDayIndex = firstDrawnDay;
				// A second pass over the same columns draws day separators after all headers, so
				// the separators cross the headers. Separators left of the day area, under the
				// hour labels, stop at the header's bottom.
				for(float x = firstDrawnDayX; x - globalXOffset < this.getWidth(); x = (++lineDayIndex) * dayWidth + hourLabelsWidth){
					// Draw day line
					canvas.drawLine(
							x,
							globalYOffset,
							x,
							globalYOffset + (x < globalXOffset ? dayHeaderTotalHeight : this.getHeight()),
							textPaint);
					
					
					// -----------------------------------------------------------------------------------------------
					// CURRENT TIME INDICATOR ON DAY
					// -----------------------------------------------------------------------------------------------
					if (WeekView.this.adapter.isToday(lineDayIndex)){
						double currentHour = WeekView.this.adapter.getCurrentHourOfDay();
						
						// The current-time mark appears only on today's column and only when the
						// current hour lies strictly inside the visible range. The clip starts one
						// pixel right of the day area edge, so the circle does not spread over the
						// hour labels.
						if (startHour < currentHour && lastHour > currentHour){
							canvas.save();
							canvas.clipRect(
									globalXOffset + 1,
									globalYOffset,
									globalXOffset + this.getWidth(),
									globalYOffset + this.getHeight());
							
							float y = (float)(currentHour * hourHeight) + dayHeaderTotalHeight;
							
							// Draw circle
							textPaint.setColor(WeekView.this.res.getDayHeaderTodayTextColor());
							canvas.drawCircle(
									x,
									y,
									WeekView.this.res.getTimeSlotRoundRectRadius(),
									textPaint
							);
							
							// Draw "line"
							textPaint.setStrokeWidth(WeekView.this.res.getDayLineWidth() * 3);
							canvas.drawLine(
									x,
									y,
									x + dayWidth,
									y,
									textPaint
							);
							
							// Colour and width are restored for the remaining separators in the
							// loop.
							textPaint.setColor(WeekView.this.res.getHalfHourLineColor());
							textPaint.setStrokeWidth(WeekView.this.res.getDayLineWidth());
							canvas.restore();
						}
					}
					// -----------------------------------------------------------------------------------------------
					// END OF CURRENT TIME INDICATOR ON DAY
					// -----------------------------------------------------------------------------------------------
				}
				
				// -----------------------------------------------
				// DRAW PRESSED ELEMENTS
				// -----------------------------------------------
				this.drawPressedUIElements(canvas, globalXOffset);
				
				// Runs after drawing, so listeners see the scroll position this frame was painted
				// at.
				this.fireScrollEvents();
			}
			
			/**
			 * Draws pressed timeslots
			 */
			private void drawPressedUIElements(Canvas canvas, float globalXOffset) {
				// Covers three cases. A released slot stays highlighted until the delay since
				// release passes, redrawing each frame so the end is noticed. A held press first
				// waits for the delay, redrawing until it elapses, then highlights the header or
				// slot under the finger. Otherwise nothing is drawn.
				long currentMillis = System.currentTimeMillis();
				if (WeekView.this.lastClickedRectangle != null &&
						currentMillis - WeekView.this.lastTouchEventTimeMillis < WeekView.this.res.getPressedBackgroundSwitchDelay())
				{
					Paint paint = new Paint();
					paint.setColor(WeekView.this.res.getTimeSlotPressedBackgroundColor());
					
					float topBound = 0;
					for(RectF headerRect : WeekView.this.coordToDayHeadersMap.keySet()) {
						if(headerRect.intersect(WeekView.this.lastClickedRectangle)) {
							topBound = headerRect.bottom;
						}
					}
					
					// The clip keeps the highlight out of the hour-label column and inside the
					// slot's right and bottom edges. It is not restored because this is the last
					// drawing of the frame.
					canvas.clipRect(
							globalXOffset,
							topBound,
							WeekView.this.lastClickedRectangle.right,
							WeekView.this.lastClickedRectangle.bottom);
					
					canvas.drawRoundRect(
							WeekView.this.lastClickedRectangle,
							WeekView.this.res.getTimeSlotRoundRectRadius(),
							WeekView.this.res.getTimeSlotRoundRectRadius(),
							paint);
					
					// Requests another frame, so a later draw removes the highlight once the delay
					// runs out.
					this.postInvalidate();
					return;
				} else if (WeekView.this.pressStartX != null &&
						WeekView.this.pressStartY != null)
				{
					// Is there an pressed header?
					RectF dayHeaderRectangle = this.getDayHeaderRectangle(WeekView.this.pressStartX, WeekView.this.pressStartY);
					if(dayHeaderRectangle == null){
						
						// Is there an pressed timeslot?
						RectF timeslotRectangle = this.getTimeslotRectangle(WeekView.this.pressStartX, WeekView.this.pressStartY);
						if(timeslotRectangle == null){
							return;
						} else if(currentMillis - WeekView.this.lastTouchEventTimeMillis < WeekView.this.res.getPressedBackgroundSwitchDelay()){
							this.postInvalidate();
							return;
						} else {
							Paint paint = new Paint();
							paint.setColor(WeekView.this.res.getTimeSlotPressedBackgroundColor());
							
							float topBound = 0;
							for(RectF headerRect : WeekView.this.coordToDayHeadersMap.keySet()) {
								if(headerRect.intersect(timeslotRectangle)) {
									topBound = headerRect.bottom;
								}
							}
							
							canvas.clipRect(
									globalXOffset,
									topBound,
									timeslotRectangle.right,
									timeslotRectangle.bottom);
							
							canvas.drawRoundRect(
									timeslotRectangle,
									WeekView.this.res.getTimeSlotRoundRectRadius(),
									WeekView.this.res.getTimeSlotRoundRectRadius(),
									paint);
						}
					} else if(currentMillis - WeekView.this.lastTouchEventTimeMillis < WeekView.this.res.getPressedBackgroundSwitchDelay()){
						this.postInvalidate();
						return;
					} else {
						Paint paint = new Paint();
						paint.setColor(WeekView.this.res.getDayHeaderPressedBackgroundColor());
						canvas.drawRect(dayHeaderRectangle, paint);
					}
				}
				
			}
			
			/**
			 * Fire all scroll event listeners
			 */
			private void fireScrollEvents() {
				// Without a listener nothing is reported, and the stored indices stay as they are.
				if (WeekView.this.listener == null) {
					return;
				}
				
				int x = WeekView.this.getCurrentDayIndex();
				if (WeekView.this.currentDayIndex != x && WeekView.this.listener != null) {
					WeekView.this.currentDayIndex = x;
					WeekView.this.listener.currentDayIndexChanged(WeekView.this.currentDayIndex);
				}
				
				int y = WeekView.this.getCurrentMinuteIndex();
				if (WeekView.this.currentMinuteIndex != y && WeekView.this.listener != null) {
					WeekView.this.currentMinuteIndex = y;
				}
				
			}
			
			// Converts a view-relative touch point into the canvas space of the header map by
			// adding the scroll and subtracting the special events header height, which mirrors
			// draw's translate. Returns the first key containing the point, or null.
			private RectF getDayHeaderRectangle(int x, int y) {
				int xPos = this.getScrollX() + x;
				int yPos = (int)(this.getScrollY() + y - WeekView.this.res.getSpecialEventsHeaderHeight());
				
				RectF headerRect = null;
				for(RectF key : WeekView.this.coordToDayHeadersMap.keySet()){
					if(key.contains(xPos, yPos)){
						headerRect = key;
						break;
					}
				}
				return headerRect;
			}
			
			// Uses the same conversion against the slot map; if rects overlap, the one returned
			// depends on HashMap iteration order.
			private RectF getTimeslotRectangle(int x, int y) {
				int xPos = this.getScrollX() + x;
				int yPos = (int)(this.getScrollY() + y - WeekView.this.res.getSpecialEventsHeaderHeight());
				
				RectF timeslotRect = null;
				for(RectF key : WeekView.this.coordToTimeslotsMap.keySet()){
					if(key.contains(xPos, yPos)){
						timeslotRect = key;
						break;
					}
				}
				return timeslotRect;
			}
			
			@Override
			protected int getScrollableHeight() {
				// Without an adapter the content is exactly the view size. Otherwise it spans all
				// hours plus both headers; for example, 24 hours at 100 pixels with 50 and 60
				// pixel headers gives 2510.
				if(WeekView.this.adapter == null){
					return this.getHeight();
				}
				return (int) (WeekView.this.res.getHoursNumber() * WeekView.this.res.getHourHeight() + WeekView.this.res.getDayHeaderTotalHeight() + WeekView.this.res.getSpecialEventsHeaderHeight());
			}
			
			@Override
			protected int getScrollableWidth() {
				// Covers every day column plus the hour-label column; 7 days of 200 pixels with 50
				// for labels gives 1450.
				if(WeekView.this.adapter == null){
					return this.getWidth();
				}
				return (int) (WeekView.this.adapter.getDayCount() * WeekView.this.res.getDayWidth() + WeekView.this.res.getHourLabelsWidth());
			}
			
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				
				// Scrolling cancels the pending press, so a drag neither highlights nor clicks
				// anything.
				WeekView.this.pressStartX = null;
				WeekView.this.pressStartY = null;
			}
			
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				
				// Copies are taken before handling because ACTION_UP nulls the fields but still
				// needs the press point.
				Integer pressStartXCopy = WeekView.this.pressStartX;
				Integer pressStartYCopy = WeekView.this.pressStartY;
				
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
					// A new press drops any lingering release highlight and restarts the delay
					// clock.
					WeekView.this.lastClickedRectangle = null;
					WeekView.this.lastTouchEventTimeMillis = System.currentTimeMillis();
					
					WeekView.this.pressStartX = (int) event.getX();
					WeekView.this.pressStartY = (int) event.getY();
					this.invalidate();
					
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					if (pressStartXCopy != null && pressStartYCopy != null) {
						WeekView.this.lastTouchEventTimeMillis = System.currentTimeMillis();
						
						RectF clickedTimeslot = null;
						
						// A header tap only clears the highlight and triggers no callback here; a
						// slot tap becomes the new highlighted rect.
						RectF dayHeaderRectangle = this.getDayHeaderRectangle(pressStartXCopy, pressStartYCopy);
						if(dayHeaderRectangle == null){
							RectF timeslotRectangle = this.getTimeslotRectangle(pressStartXCopy, pressStartYCopy);
							WeekView.this.lastClickedRectangle = timeslotRectangle;
							clickedTimeslot = timeslotRectangle;
						} else {
							WeekView.this.lastClickedRectangle = null;
						}
						
						WeekView.this.pressStartX = null;
						WeekView.this.pressStartY = null;
						this.invalidate();
						
						// The slot is looked up now, from the map of the frame that was touched.
						// It is delivered through post, so the adapter runs after this touch event
						// finishes.
						if(clickedTimeslot != null) {
							final TimeSlot ts = WeekView.this.coordToTimeslotsMap.get(clickedTimeslot);
							this.post(new Runnable() {
								
								@Override
								public void run() {
									if(ts != null && WeekView.this.adapter != null) {
										WeekView.this.adapter.timeslotClicked(ts);
									}
									
								}
							});
						}
					}
				}
				
				// The superclass still receives every event, so scrolling works alongside press
				// tracking.
				return super.onTouchEvent(event);
			}
			
		};
		
		// Let the scroll view draw its content
		this.biDirectionScrollView.setWillNotDraw(false);
		
		// Add scroll view payload
		this.biDirectionScrollView.addView(new FrameLayout(this.getContext()), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		
		// inflate component
		AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_weekview, this, true);
		// The container comes from the inflated layout. The scroll view is then inserted at index
		// 0, so it is drawn beneath the container.
		this.specialEventsContainer = (FrameLayout) this.findViewById(R.id.component_weekview_special_events_container);
		
		// Add BiDirectionScrollView to ourself AFTER the specialEventsContainer
		this.addView(this.biDirectionScrollView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		// init resources
		this.res = new WeekViewResources(this.getContext().getResources());
		
		// Initially scroll to selected hour
		this.biDirectionScrollView.scrollTo(this.getScrollX(), (int)(INITIALLY_SELECTED_HOUR * this.res.getHourHeight()));
		
	}
	
	/**
	 * Allow the content to recompute lines/columns split
	 */
	public void clearCache() {
		// Cached splits are never rebuilt otherwise, so call this after slot data changes. The
		// redraw is posted, so the call may come from outside the UI thread.
		synchronized (this.tsColumnSplitCacheMap) {
			this.tsColumnSplitCacheMap.clear();
		}
		this.biDirectionScrollView.postInvalidate();
	}
	
	/**
	 * @return the index of the day at the current horizontal scroll position
	 */
	public int getCurrentDayIndex(){
		// Integer division that ignores the hour-label column: scrollX 450 with dayWidth 200 gives
		// day 2.
		return this.biDirectionScrollView.getScrollX() / this.res.getDayWidth();
	}
	
	/**
	 * @return the minute index at the current vertical scroll position
	 */
	public int getCurrentMinuteIndex(){
		// Minutes from the top of the scrollable content, without subtracting any header: scrollY
		// 750 with hourHeight 100 gives 450.
		return (int)((this.biDirectionScrollView.getScrollY() / this.res.getHourHeight()) * 60);
	}
	
	/**
	 * @param dayIndex
	 */
	public void scrollToDayIndex(int dayIndex) {
		// The running gesture is broken first so a fling can't carry the view off the target. The
		// stored indices are then updated, so the next draw does not report this programmatic move
		// to the listener as a change.
		this.biDirectionScrollView.breakCurrentScrollGestureUntilNextPress();
		this.biDirectionScrollView.scrollTo(dayIndex * this.res.getDayWidth(), this.biDirectionScrollView.getScrollY());
		this.currentDayIndex = this.getCurrentDayIndex();
		this.currentMinuteIndex = this.getCurrentMinuteIndex();
	}
	
	
	/**
	 * Sets Adapter
	 * @param adapter
	 */
	public void setAdapter(@NonNull WeekViewAdapter adapter) {
		// draw reads days from the adapter for every visible column, so set one before the view is
		// shown. Column splits already cached are not cleared here, and the adapter is handed the
		// inner scroll view rather than this layout.
		this.adapter = adapter;
		this.adapter.setWeekView(this.biDirectionScrollView);
	}
	
	/**
	 * @param onScrollListener
	 */
	public void setOnScrollListener(BiDirectionScrollView.OnScrollListener onScrollListener) {
		this.biDirectionScrollView.setOnScrollListener(onScrollListener);
	}
	
	/**
	 *
	 * @param listener (can be null)
	 */
	public void setWeekViewListener(WeekViewListener listener) {
		// Read on each draw by fireScrollEvents; null turns notifications off.
		this.listener = listener;
	}
	
	/**
	 * Breaks current scroll and ignores any scroll event until next press
	 */
	public void breakCurrentScrollGestureUntilNextPress() {
		this.biDirectionScrollView.breakCurrentScrollGestureUntilNextPress();
	}
	
	/**
	 * Updates all the special events header from the adapter
	 */
	private void updateSpecialEventsHeaders(){
		
		// Runs at the start of each draw. Without a controller nothing is laid out, because list
		// rows are built through its main activity and main view.
		OLLController controller = OLLController.getController(this.getContext());
		if (controller == null) {
			return;
		}
		
		float hourLabelsWidth = this.res.getHourLabelsWidth();
		
		float scrollX = this.biDirectionScrollView.getScrollX();
		
		float dayWidth = this.res.getDayWidth();
		// Uses the same first-column rule as draw, but measured from scrollX minus the label
		// width. Example: scrollX 450, labels 50 and dayWidth 200 give remainder 0 and
		// firstDayIndex 1, so the left margins for days 1, 2 and 3 are −250, −50 and 150.
		float modulatedScrollX = (scrollX - hourLabelsWidth) % dayWidth;
		
		int firstDayIndex = ((int)((scrollX - hourLabelsWidth) / dayWidth)) - 1;
		float firstDayX = firstDayIndex * dayWidth + hourLabelsWidth;
		
		int childIndex = 0;
		int dayIndex = firstDayIndex;
		for(float x = firstDayX; x - scrollX < this.getWidth(); x = dayIndex * dayWidth + hourLabelsWidth){
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) dayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.bottomMargin = (int) AndroidUtils.dipToPixels(controller.getMainActivity(), 8);
			layoutParams.leftMargin = (int) ((dayIndex-firstDayIndex-1) * dayWidth - hourLabelsWidth - modulatedScrollX);
			
			ListView specialEventsListView;
			
			// Add a new child for this header, otherwise recycle one
			if(childIndex > this.specialEventsContainer.getChildCount() - 1){
				if (this.recyclableDayHeaderListViews.isEmpty()){
					
					final ListView finalListView = new OLLAListView(this.getContext());
					specialEventsListView = finalListView;
					finalListView.setBackgroundColor(Color.WHITE);
					// Every list made here gets an ArrayAdapter of slots, which the later cast of
					// getAdapter depends on.
					ArrayAdapter<WeekViewAdapter.TimeSlot> timeslotsArrayAdapter = new OLLArrayAdapter<TimeSlot>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
						
						@Override
						@NonNull
						public View ollGetView(int position, View convertView, ViewGroup parent) {
							return DayHeaderSpecialEventViewHolder.getViewHolderRootView(controller.getMainView(), parent, convertView, this.getItem(position));
						}
						
						@Override
						protected boolean ollIsEnabled(int position) {
							return true;
						}
					};
					finalListView.setAdapter(timeslotsArrayAdapter);
					
					// Tapping a row forwards its slot to the adapter, the same callback a tapped
					// grid slot uses.
					finalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if(WeekView.this.adapter == null) {
								return;
							}
							
							Object item = finalListView.getItemAtPosition(position);
							if(item instanceof TimeSlot) {
								WeekView.this.adapter.timeslotClicked((TimeSlot) item);
							}
						}
					});
					
				} else {
					specialEventsListView = this.recyclableDayHeaderListViews.remove(0);
				}
				
			} else {
				specialEventsListView = (ListView) this.specialEventsContainer.getChildAt(childIndex);
			}
			
			// Update the layout params if already in the container, add it otherwise
			if(specialEventsListView.getParent() == this.specialEventsContainer){
				specialEventsListView.setLayoutParams(layoutParams);
			} else {
				this.specialEventsContainer.addView(specialEventsListView, layoutParams);
			}
			
			// Gets new list of events and update listview adapter
			if(this.adapter != null) {
				List<TimeSlot> specialEvents = this.adapter.getSpecialHeaderTimeSlotsForDay(dayIndex);
				
				@SuppressWarnings("unchecked")
				ArrayAdapter<TimeSlot> arrayAdapter = (ArrayAdapter<TimeSlot>) specialEventsListView.getAdapter();
				arrayAdapter.clear();
				for(TimeSlot e : specialEvents) {
					arrayAdapter.add(e);
				}
				arrayAdapter.notifyDataSetChanged();
			}
			
			childIndex++;
			dayIndex++;
		}
		
		// Remove extra children
		while (childIndex < this.specialEventsContainer.getChildCount()) {
			ListView headerView = (ListView) this.specialEventsContainer.getChildAt(childIndex);
			this.recyclableDayHeaderListViews.add(headerView);
			this.specialEventsContainer.removeViewAt(childIndex);
		}
	}
	
	/**
	 * Viewholder for timeslots in special event headers
	 */
	static final class DayHeaderSpecialEventViewHolder extends AbstractOLLViewHolder<TimeSlot> {
		
		/**
		 * These initializers run right after the superclass constructor returns, so rootView must
		 * already be set by then.
		 */
		private final View backgroundView = this.rootView.findViewById(R.id.component_day_header_special_event_view_background);
		private final View colorView = this.rootView.findViewById(R.id.component_day_header_special_event_view_color_view);
		private final TextView textView = (TextView) this.rootView.findViewById(R.id.component_day_header_special_event_view_textview);
		
		/**
		 * @param mainView
		 * @param rootViewContainer
		 */
		DayHeaderSpecialEventViewHolder(@NonNull MainView mainView, ViewGroup rootViewContainer) {
			super(mainView, rootViewContainer);
		}
		
		/**
		 * @param mainView
		 * @param rootViewContainer
		 * @param convertView
		 * @return the view
		 */
		static View getViewHolderRootView(MainView mainView, ViewGroup rootViewContainer, View convertView, TimeSlot data) {
			return getViewHolderRootView(DayHeaderSpecialEventViewHolder.class, mainView, rootViewContainer, convertView, data);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_day_header_special_event_view;
		}
		
		@Override
		protected void setViewHolderContent(TimeSlot data) {
			// The background uses the slot colour at half alpha, while the colour bar and text use
			// the full colour.
			this.backgroundView.setBackgroundColor(AndroidUtils.colorToAlpha(data.backgroundColor, 0.5f));
			this.colorView.setBackgroundColor(data.backgroundColor);
			this.textView.setTextColor(data.backgroundColor);
			this.textView.setText(data.name);
		}
		
	}
	
	
}
