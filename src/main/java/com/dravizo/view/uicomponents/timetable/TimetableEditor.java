package com.dravizo.view.uicomponents.timetable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.timeobjects.TimeSlot;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that takes care of the edition logic of the timetable.
 */
@SuppressLint ("ClickableViewAccessibility")
class TimetableEditor {
	
	// These modes share currentEditingSchoolCourseTimeId with real time-slot ids and with -1,
	// which means a slot without a course time. They must stay distinct from both.
	private static final int TIMETABLE_MODE_FREE_EDITION = -3;
	private static final int TIMETABLE_MODE_NORMAL = -2;
	
	/**
	 * Mode used while a new time slot is being dragged out of the class picker
	 */
	private static final int TIMETABLE_MODE_DRAGGING_NEW_TIMESLOT = -4;
	
	
	// Value is in hours, so 0.25 hours is 15 minutes.
	private static final double TIME_SLOT_MIN_VALUE = 0.25;//15min
	
	/**
	 * Amount of time to wait between two updates of the position when scrolling automatically when dragging a time slot.
	 */
	private static final int AUTO_SCROLLING_INTERVAL = 50;
	/**
	 * The higher this value is, the slower the auto-scrolling will be when dragging a time slot over the edge
	 */
	private static final int DISTANCE_TO_EDGE_AUTOSCROLL_DISTANCE_DIVIDER = 3;
	
	//------------------------------Central Object------------------------------
	private final TimetableUI timetable;
	// Null until createClassPickerView runs. Almost every method dereferences it, so that call
	// must come first.
	private TimeTableEditorClassPicker classPickerView;
	
	//------------------------------Editor Document Data------------------------------
	
	//Time slots added and removed since the last call to clear
	private final List<SchoolCourseTime> schoolCourseTimesToAddList;
	private final List<SchoolCourseTime> schoolCourseTimesToRemoveList;
	
	//------------------------------Current behavior state------------------------------
	private TimetableUI.TimeSlotViewHolder currentEditingTimeslotViewHolder = null;
	/**
	 * X coordinate of the first touch event on a gesture
	 */
	private int dragStartX = -1;
	/**
	 * Y coordinate of the first touch event on a gesture
	 */
	private int dragStartY = -1;
	/**
	 * The top margin of the view when tapped
	 */
	private int topMarginStart = 0;
	/**
	 * The left margin of the view when tapped
	 */
	private int leftMarginStart = 0;
	/**
	 * The height of the view when tapped
	 */
	private int heightStart = 0;
	//Booleans related to touch event to detect what action to perform
	private boolean draggingTop = false;
	private boolean draggingBottom = false;
	private boolean draggingWhole = false;
	
	//The schoolCourseTime id of the time slot that is currently being edited
	private int currentEditingSchoolCourseTimeId = TIMETABLE_MODE_NORMAL;
	
	private int currentEditingSchoolCourseId = -1;
	
	// The pending version of the slot under edit. It is the entry replaced in, or removed from,
	// schoolCourseTimesToAddList on each drop.
	private SchoolCourseTime currentEditingTimeToAdd = null;

	
	// Auto-scroll step in pixels per tick. 0 means no loop is running on that axis.
	private int scrollGestureX;
	private int scrollGestureY;

	
	// Last move position, in content coordinates. The auto-scroll ticks replay it as synthetic
	// moves.
	private int lastMoveLocationX;
	private int lastMoveLocationY;
	
	
	
	//------------------------------Creation------------------------------
	
	public TimetableEditor(TimetableUI _timetable) {
		this.lastMoveLocationX = this.lastMoveLocationY = 0;
		this.scrollGestureX = this.scrollGestureY = 0;
		
		this.timetable = _timetable;
		this.schoolCourseTimesToAddList = new ArrayList<>();
		this.schoolCourseTimesToRemoveList = new ArrayList<>();
	}
	
	
	/*
	 * Updates the bounding box of the current time slot being created / edited. Performs
	 * validation to make sure that the time slot stays within the bounds of the TimetableUI
	 * widget (changes the RelativeLayout.LayoutParams object if needed).
	 */
	private void adjustTimeSlotLayoutParamsToStayInBounds (RelativeLayout.LayoutParams layoutParams, boolean fingerOverClassPicker) {
		//If the edit view is getting too big, make it fit in the view
		
		int timeTableWidth = this.timetable.daysLayout.getWidth();
		int timeTableHeight = this.timetable.daysLayout.getHeight();
		
		// If too high, adjust it.
		if (layoutParams.height > timeTableHeight) {
			layoutParams.height = timeTableHeight;
		} else {
			// Make sure that it isn't too small
			// Minimal height is the minimal time slot value plus the size of two handles
			int minHeight = (int)(this.timetable.getHourHeight() * TIME_SLOT_MIN_VALUE + this.timetable.resources.timeSlotHandleOffset * 2);
			if (layoutParams.height < minHeight) {
				layoutParams.height = minHeight;
			}
		}
		
		// Make sure that the layoutParams topmargin makes sense
		
		if (layoutParams.topMargin < 0) {
			layoutParams.topMargin = 0;
		} else if (layoutParams.topMargin + layoutParams.height > (timeTableHeight - this.classPickerView.getHeight())) {
			layoutParams.topMargin = timeTableHeight - layoutParams.height - this.classPickerView.getHeight();
		}
		
		if (layoutParams.leftMargin < 0) {
			layoutParams.leftMargin = 0;
		} else if (layoutParams.leftMargin > timeTableWidth - this.timetable.resources.hourWidth) {
			layoutParams.leftMargin = timeTableWidth - this.timetable.resources.hourWidth;
		}
		
		// While a whole slot hovers over the picker (a drop there deletes it), the time markers
		// and shadow are hidden.
		if (fingerOverClassPicker && this.draggingWhole) {
			this.timetable.startTimeSideMarker.setVisibility(View.INVISIBLE);
			this.timetable.endTimeSideMarker.setVisibility(View.INVISIBLE);
			this.timetable.shadowView.setVisibility(View.INVISIBLE);
		} else {
			
			//Displays the start and end time when editing or dragging a time slot
            this.timetable.startTimeSideMarker.setText(TimetableResources.getTimeToShortTimeString(this.timetable.getContext(), this.timetable.getApproximateHourFromY(layoutParams.topMargin)));
            // The end time excludes both handles, which are included in the view height.
            this.timetable.endTimeSideMarker.setText(TimetableResources.getTimeToShortTimeString(this.timetable.getContext(), this.timetable.getApproximateHourFromY(layoutParams.topMargin + layoutParams.height - this.timetable.resources.timeSlotHandleOffset * 2)));
            
            // Adjusting the position of the markers
            int vPos = this.timetable.biDirectionScrollView.getScrollY();
            FrameLayout.LayoutParams markerLayoutParams = (FrameLayout.LayoutParams) this.timetable.startTimeSideMarker.getLayoutParams();
            // The marker converts content coordinates into its frame: the vertical scroll is
            // subtracted and the days title height is added back.
            markerLayoutParams.topMargin = layoutParams.topMargin - this.timetable.startTimeSideMarker.getHeight() / 2 - vPos + this.timetable.resources.daysTitleHeight + this.timetable.resources.timeSlotHandleOffset;
            if (markerLayoutParams.topMargin < 0) {
            	markerLayoutParams.topMargin = 0;
            }
            this.timetable.startTimeSideMarker.setLayoutParams(markerLayoutParams);
            FrameLayout.LayoutParams endTimeMarkerLayoutParams = (FrameLayout.LayoutParams) this.timetable.endTimeSideMarker.getLayoutParams();
            endTimeMarkerLayoutParams.topMargin = layoutParams.topMargin + layoutParams.height - this.timetable.endTimeSideMarker.getHeight() / 2 - vPos + this.timetable.resources.daysTitleHeight - this.timetable.resources.timeSlotHandleOffset;
            this.timetable.endTimeSideMarker.setLayoutParams(endTimeMarkerLayoutParams);
            if (endTimeMarkerLayoutParams.topMargin + this.timetable.endTimeSideMarker.getHeight() > this.timetable.getHeight()) {
            	endTimeMarkerLayoutParams.topMargin = this.timetable.getHeight() - this.timetable.endTimeSideMarker.getHeight();
            }
            
            FrameLayout.LayoutParams shadowViewLayoutParams = (FrameLayout.LayoutParams) this.timetable.shadowView.getLayoutParams();
            shadowViewLayoutParams.topMargin = markerLayoutParams.topMargin + this.timetable.startTimeSideMarker.getHeight() / 2;
            	
            // The shadow snaps to the day column under the slot's horizontal centre and is inset
            // by the horizontal spacing on each side.
            shadowViewLayoutParams.leftMargin = this.timetable.getDayIndexForX(layoutParams.leftMargin + this.timetable.resources.hourWidth / 2) * this.timetable.resources.hourWidth + this.timetable.resources.hoursTitleWidth - this.timetable.biDirectionScrollView.getScrollX() + this.timetable.resources.timeSlotHalfHorizontalSpacing;
            shadowViewLayoutParams.width = this.timetable.resources.hourWidth - this.timetable.resources.timeSlotHalfHorizontalSpacing * 2;
            shadowViewLayoutParams.height = endTimeMarkerLayoutParams.topMargin - markerLayoutParams.topMargin;
            this.timetable.startTimeSideMarker.setVisibility(View.VISIBLE);
        	this.timetable.endTimeSideMarker.setVisibility(View.VISIBLE);
        	this.timetable.shadowView.setVisibility(View.VISIBLE);
        
		}
	}
		
	
	/*
	 * Cancels the current edit.
	 */
	private void cancelCurrentTimeSlotEditing () {
		
		
		if (this.currentEditingTimeslotViewHolder != null) {
			this.currentEditingTimeslotViewHolder.dragUpButton.setVisibility(View.GONE);
			this.currentEditingTimeslotViewHolder.dragDownButton.setVisibility(View.GONE);
			this.currentEditingTimeslotViewHolder = null;
		}
		
		// Cancelling leaves the editor in free edition, not normal mode. stopEdition overrides
		// this afterwards.
		this.currentEditingSchoolCourseTimeId = TIMETABLE_MODE_FREE_EDITION;
		this.currentEditingTimeToAdd = null;

	}
	
	
	private void editorOnTouchAction (MotionEvent event) {
		this.editorOnTouchAction(event, (int)event.getX (), (int)event.getY ());
	}
	
	private boolean editorOnTouchAction (MotionEvent event, final int x, final int y) {
		if (this.currentEditingTimeslotViewHolder == null) {
			return false;
		}
		
		// No handle or body is selected, so the event is left to other listeners.
		if (!this.draggingTop && !this.draggingBottom && !this.draggingWhole) {
			return false;
		}
		
		//updates the bounding box of the current time slot being created / edited
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.currentEditingTimeslotViewHolder.rootView.getLayoutParams ();
		
		if (MotionEvent.ACTION_MOVE == event.getAction ()) {
			
			//if currently into a MOVE action, then keep track of the latest position of the touch event (useful for auto-scrolling during dragging and drop)
			this.lastMoveLocationX = x;
			this.lastMoveLocationY = y;
			
			// dragStartY == -1 marks the first move of a gesture. The start position and margins
			// are captured, and nothing is moved yet. The up event resets it to -1.
			if (this.dragStartY == -1) {
				//first move of the gesture: remember where the drag started
				this.dragStartX = x;
				this.dragStartY = y;
				this.topMarginStart = layoutParams.topMargin;
				this.leftMarginStart = layoutParams.leftMargin;
				this.heightStart = layoutParams.height;
				return true;
			}
			
			final int deltaX = x - this.dragStartX;
			final int deltaY = y - this.dragStartY;
			
			boolean fingerOverClassPicker = this.isCoordOverClassPicker(y);
			
			if (this.draggingTop) {
				// Top and height change by the same delta, so the bottom edge stays fixed while
				// the top handle is dragged.
				layoutParams.topMargin = this.topMarginStart + deltaY;
				layoutParams.height = this.heightStart - deltaY;
			} else if (this.draggingBottom) {
				layoutParams.height = this.heightStart + deltaY;
			} else if (this.draggingWhole) {
				layoutParams.topMargin = this.topMarginStart + deltaY;
				layoutParams.leftMargin = this.leftMarginStart + deltaX;
				if (fingerOverClassPicker) {
					//the whole selected time slot is above the class picker, so show the "delete" indicator
					this.classPickerView.setCurrentState(2);
				} else {
					//moving time slot state
					this.classPickerView.setCurrentState(1);
				}
			}
			
			// Clamping runs after the delta is applied, so the deltas themselves may push the slot
			// out of bounds.
			adjustTimeSlotLayoutParamsToStayInBounds(layoutParams, fingerOverClassPicker);
			
			this.currentEditingTimeslotViewHolder.timeTextView.setVisibility (View.INVISIBLE);
			this.currentEditingTimeslotViewHolder.rootView.setLayoutParams (layoutParams);
		
			
			
			// Dragging the whole slot may scroll both axes. Resizing scrolls only vertically.
			if (this.draggingWhole) {
				
				//while we are dragging the whole time slot, try to auto scroll if we reach the edge of the timetable view
				this.scrollIfNecessaryForTouchEvent (x, y, false);
				
			} else if (this.draggingTop || this.draggingBottom) {
				//while we are dragging the top of the bottom of the time slot, try to auto scroll if we reach the top / bottom of the timetable view
				this.scrollIfNecessaryForTouchEvent (x, y, true);
			}
			
			
			return true;
			
		} else  if (MotionEvent.ACTION_UP == event.getAction ()) {
			
			// Setting both steps to 0 ends any pending auto-scroll ticks.
			this.postScrollGesture(0, 0, 0);
		
			// Mark it to be deleted in the database.
			// the time to add contains ids, if it is different from 0, it means that we are dragging a saved time slot
			if (this.currentEditingTimeToAdd!= null && this.currentEditingTimeToAdd.local_id != 0 ) {
				this.schoolCourseTimesToRemoveList.add(this.currentEditingTimeToAdd);
			}
			
			
			// The drop test uses the last move position, not the up event's coordinates. Synthetic
			// up events at (0, 0) therefore still resolve against where the finger last was.
			if (this.draggingWhole && this.isCoordOverClassPicker(this.lastMoveLocationY)) {
				
				//removing time slot
				this.schoolCourseTimesToAddList.remove(this.currentEditingTimeToAdd);
				this.timetable.daysLayout.removeView (this.currentEditingTimeslotViewHolder.rootView);
				this.currentEditingTimeToAdd = null;			
				
			} else {
				//moving / resizing time slot
				// leftMarginToMove = the left margin of the time slot being moved
				final int leftMarginToMove = layoutParams.leftMargin;
				// topMarginToMove = the top margin of the time slot being moved
				final int topMarginToMove = layoutParams.topMargin;
				// heightToMove = the height of the time slot being moved
				int heightToMove = layoutParams.height;
				
				// (hourWidth/2) is added so that we are at the center of the view using the leftMargin
				int dayIndex = this.timetable.getDayIndexForX(leftMarginToMove + this.timetable.resources.hourWidth / 2);
				int dayOfWeekGregIndex = TimetableResources.dayOfWeekUIIndexToGregorianIndex(dayIndex);
				
				// newStart = the time at which the time slot was either moved to or starts to currently
				final double newStart = this.timetable.getApproximateHourFromY(topMarginToMove);
				//gets the y position of the end of the time slot
				final double newEnd = this.timetable.getApproximateHourFromY(topMarginToMove + heightToMove - this.timetable.resources.timeSlotHandleOffset * 2);
				
				
				//we use the following variables in the onAnimationEnd callback, so they need to be final
				final int newLeftMargin = dayIndex * this.timetable.resources.hourWidth;
				final int newTopMargin = this.timetable.getHourY(newStart);
				final TimetableUI.TimeSlotViewHolder editedHolder = this.currentEditingTimeslotViewHolder;
				
				int currentEditingSchoolCourseTimeDayCode = UserEvent.getDayCodeFromGregorianCode(dayOfWeekGregIndex);
				
				SchoolCourseTime replacementSchoolCourseTime = this.createNewSchoolCourseTime(this.timetable.calendarId, this.currentEditingSchoolCourseId, this.currentEditingTimeToAdd == null ? -1 : this.currentEditingTimeToAdd.local_id, currentEditingSchoolCourseTimeDayCode, newStart, newEnd, this.currentEditingTimeToAdd==null?"":this.currentEditingTimeToAdd.location, this.currentEditingTimeToAdd==null?0:this.currentEditingTimeToAdd.latitude, this.currentEditingTimeToAdd==null?0:this.currentEditingTimeToAdd.longitude);
				
				//we temporarily add the new slot and keep track of it, until the next edition (move/resize/cancel/delete)
				this.schoolCourseTimesToAddList.remove (this.currentEditingTimeToAdd);
				this.schoolCourseTimesToAddList.add (replacementSchoolCourseTime);
				
				this.currentEditingTimeToAdd = replacementSchoolCourseTime;
	
				// The animation enables the time slot to animated to the correct locations
				final TranslateAnimation animation = new TranslateAnimation(0, newLeftMargin - leftMarginToMove, 0, newTopMargin - topMarginToMove);
				animation.setDuration(200);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart (Animation _animation) {
						
					}
					
					@Override
					public void onAnimationRepeat (Animation _animation) {
						
					}
					
					@Override
					public void onAnimationEnd (Animation _animation) {
						// The animation is cleared before the snapped margins are applied, so the
						// view is not drawn offset twice.
						editedHolder.rootView.clearAnimation();
						layoutParams.topMargin = newTopMargin;
						layoutParams.leftMargin = newLeftMargin;
						// Height is recomputed from the snapped end hour, plus room for both
						// handles.
						layoutParams.height = timetable.getHourY(newEnd) - layoutParams.topMargin + timetable.resources.timeSlotHandleOffset * 2;
						editedHolder.timeTextView.setVisibility(View.VISIBLE);
						editedHolder.timeTextView.setText(TimetableResources.getTimeSlotIntervalToString(timetable.getContext(), newStart, newEnd));//note, for now, we round/snap the time string of the slot to match the hour blocks which might not match the resized slot
						editedHolder.rootView.setLayoutParams (layoutParams);
					}
				});
				this.currentEditingTimeslotViewHolder.rootView.startAnimation(animation);
			}
			

			this.timetable.startTimeSideMarker.setVisibility(View.INVISIBLE);
			this.timetable.endTimeSideMarker.setVisibility(View.INVISIBLE);
			this.timetable.shadowView.setVisibility(View.INVISIBLE);
			
			
			//resets all drag information, since the edition has ended
			
			this.dragStartX = -1;
			this.dragStartY = -1;
			this.topMarginStart = 0;
			this.heightStart = 0;
			this.setDraggingTop(false);
			this.setDraggingBottom(false);
			this.setDraggingWhole(false);
			// Resets the picker state set during the drag.
			this.classPickerView.setCurrentState(0);
			
			return true;
		}
		
		return false;
	}
	
	private SchoolCourseTime createNewSchoolCourseTime(int calendarId, int schoolCourseId, int localId, int day, double newStartHour, double newEndHour, String location, double latitude, double longitude) {
		// Hours are converted to seconds and rounded to the whole minute. For example, 9.26 h
		// becomes 555.6 min, which rounds to 556 min = 33360 s; 9.5 h becomes 34200 s.
		long updatedStartTime = (long) (Math.round (newStartHour * 60) * 60);
		long updatedEndTime = (long) (Math.round (newEndHour * 60) * 60);
		
		return new SchoolCourseTime(localId,
				Integer.valueOf(calendarId), schoolCourseId,
				1, -1L, -1L,
				updatedStartTime, updatedEndTime, day, location, latitude, longitude);
	}
	
	/*
	 * Checks if a y coordinate is in the area where moving a time slot would mean to
	 * drop it in the class picker (deleting it). Returns true if the y coord is over
	 * the class picker.
	 */
	private boolean isCoordOverClassPicker (int y) {
		// Subtracting the scroll turns a content y into a visible y, which is compared with the
		// top of the picker.
		return y - this.timetable.biDirectionScrollView.getScrollY () > this.timetable.getHeight () - this.classPickerView.getHeight ();
	}
	
	
	private void postScrollGesture(Integer scrollByX, Integer scrollByY, final int distanceToRequestedScrollEdge) {
		if (scrollByX != null) {
			// Auto-scroll speed per tick is scrollBy * ((edgeOffset - max(0, distance)) / 3 + 1),
			// with integer division. With edgeOffset 60 and the finger 30 px from the edge: (60 -
			// 30) / 3 + 1 = 11 px per tick. At the edge: 60 / 3 + 1 = 21 px. Negative distances
			// are clamped to 0, so the speed never exceeds the at-edge value.
			int newScrollGestureX = scrollByX * (((this.timetable.resources.timeSlotMoveAutoScrollingEdgeOffset - Math.max(0, distanceToRequestedScrollEdge)) / DISTANCE_TO_EDGE_AUTOSCROLL_DISTANCE_DIVIDER) + 1);
			if (newScrollGestureX != this.scrollGestureX) {
				// A new runnable is posted only when the axis goes from 0 to non-zero, so at most
				// one loop runs per axis. Later changes only alter the step that loop reads, and
				// setting the step to 0 ends the loop on its next tick.
				boolean toScroll = (this.scrollGestureX == 0);
				this.scrollGestureX = newScrollGestureX;
				if (toScroll && this.scrollGestureX != 0) {
					this.postScrollGestureX();
				}
			}
		}
		if (scrollByY != null) {
			int newScrollGestureY = scrollByY * (((this.timetable.resources.timeSlotMoveAutoScrollingEdgeOffset - Math.max(0, distanceToRequestedScrollEdge)) / DISTANCE_TO_EDGE_AUTOSCROLL_DISTANCE_DIVIDER) + 1);
			if (newScrollGestureY != this.scrollGestureY) {
				boolean toScroll = (this.scrollGestureY == 0);
				this.scrollGestureY = newScrollGestureY;
				if (toScroll && this.scrollGestureY != 0) {
					this.postScrollGestureY();
				}
			}
		}
	}
	
	private void postScrollGestureX() {
		// Automatic horizontal scrolling while dragging near an edge
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (scrollGestureX == 0) {
					return;
				}
				
				int bonusX = 0;
				int previousScrollX = timetable.biDirectionScrollView.getScrollX();
				timetable.biDirectionScrollView.scrollBy(scrollGestureX, 0);
				// bonusX is the distance actually scrolled, which is smaller or 0 at the end of
				// the content. The synthetic move shifts the finger by that amount so the slot
				// follows the content. editorOnTouchAction stores the shifted x back into
				// lastMoveLocationX, so the offset accumulates tick after tick.
				bonusX = timetable.biDirectionScrollView.getScrollX() - previousScrollX;
				if (scrollGestureX != 0) {
					// The next tick is posted before the synthetic move is dispatched. Each tick
					// costs AUTO_SCROLLING_INTERVAL (50 ms).
					postScrollGestureX();
					final MotionEvent me = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, lastMoveLocationX + bonusX, lastMoveLocationY, 0);
					editorOnTouchAction(me);
					// The synthetic event is recycled after the synchronous dispatch.
					me.recycle();
				}
			}
		}, AUTO_SCROLLING_INTERVAL);
	}
	
	private void postScrollGestureY() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (scrollGestureY == 0) {
					return;
				}
				
				int bonusY = 0;
				int previousScroll = timetable.biDirectionScrollView.getScrollY();
				timetable.biDirectionScrollView.scrollBy(0, scrollGestureY);
				bonusY = timetable.biDirectionScrollView.getScrollY() - previousScroll;
				if (scrollGestureY != 0) {
					postScrollGestureY();
					final MotionEvent me = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, lastMoveLocationX, lastMoveLocationY + bonusY, 0);
					editorOnTouchAction(me);
					me.recycle();
				}
			}
		}, AUTO_SCROLLING_INTERVAL);
	}
	
	
	/*
	 * Requests the timetable to scroll if the touch event (supposedly on dragging a time slot) reaches the edges of the timetable.
	 */
	private void scrollIfNecessaryForTouchEvent (final int x, final int y, boolean dragOnDaysTitleAndHoursTitleOnly) {
		
		//We now have to adjust the X and Y coord in order to scroll
		final int relativeX = x - this.timetable.biDirectionScrollView.getScrollX();
		
		final int relativeY = y - this.timetable.biDirectionScrollView.getScrollY();
		
		boolean gestureRequested = false;
		
		
		if (!dragOnDaysTitleAndHoursTitleOnly) {
			if (relativeX < this.timetable.resources.timeSlotMoveAutoScrollingEdgeOffset) {
				//request horizontal scroll to the left side
				this.postScrollGesture(-1, null, relativeX);
				gestureRequested = true;
			} else if (this.timetable.getWidth () - this.timetable.resources.hoursTitleWidth - relativeX < this.timetable.resources.timeSlotMoveAutoScrollingEdgeOffset) {
				//request horizontal scroll to the right side
				int distanceToRequestedScrollEdge = this.timetable.getWidth () - this.timetable.resources.hoursTitleWidth - relativeX;
				this.postScrollGesture(1, null, distanceToRequestedScrollEdge);
				gestureRequested = true;
			}
		}

		if (relativeY < this.timetable.resources.timeSlotMoveAutoScrollingEdgeOffset) {
			this.postScrollGesture(null, -1, relativeY);
			gestureRequested = true;
		} else if (this.isCoordOverClassPicker(y)) {
			//the drag has gone under the class picker, stops the scrolling
			this.postScrollGesture(0, 0, 0);
		} else if (this.timetable.getHeight () - this.timetable.resources.daysTitleHeight - this.classPickerView.getHeight () - relativeY < this.timetable.resources.timeSlotMoveAutoScrollingEdgeOffset) {
			// Bottom-edge distance is measured above the picker and below the days title.
			int distanceToRequestedScrollEdge = this.timetable.getHeight () - this.timetable.resources.daysTitleHeight - this.classPickerView.getHeight () - relativeY;
			this.postScrollGesture(null, 1, distanceToRequestedScrollEdge);
			gestureRequested = true;
		}
		
		// Away from every edge, both axes stop.
		if (!gestureRequested) {
			this.postScrollGesture(0, 0, 0);
		}
	}
	
	
	
	
	private void setDraggingBottom (boolean _draggingBottom) {
		this.draggingBottom = _draggingBottom;
		
		if (this.draggingBottom) {
			//stop the current scroll gesture of the timetable while dragging
			this.timetable.biDirectionScrollView.breakCurrentScrollGestureUntilNextPress();
		}
	}


	private void setDraggingTop (boolean _draggingTop) {
		this.draggingTop = _draggingTop;
		
		if (this.draggingTop) {
			//stop the current scroll gesture of the timetable while dragging
			this.timetable.biDirectionScrollView.breakCurrentScrollGestureUntilNextPress();
		}
	}


	private void setDraggingWhole (boolean _draggingWhole) {
		this.draggingWhole = _draggingWhole;
		
		if (this.draggingWhole) {
			//stop the current scroll gesture of the timetable while dragging
			this.timetable.biDirectionScrollView.breakCurrentScrollGestureUntilNextPress();
		}
	}
	
	
	
	
	/**
	 * Creates the OnTouchListener that will be used by the timetable viewholder to detect the start of the editing (drag/resize) of a time slot.
	 * 
	 * @return the created OnTouchListener
	 */
	View.OnTouchListener createTimeSlotRootViewTouchListener (final TimetableUI.TimeSlotViewHolder _holder) {
		return new View.OnTouchListener () {
			
			@Override
			public boolean onTouch (View _view, MotionEvent _event) {
				// Only the holder being edited reacts. Every other time slot leaves the event
				// alone.
				if (currentEditingTimeslotViewHolder != _holder) {
					// only the time slot currently being edited handles its touch events here
					return false;
				}
				
				if (MotionEvent.ACTION_DOWN == _event.getAction ()) {
					setDraggingTop(false);
					setDraggingBottom(false);
					setDraggingWhole(true);
					// Returning false keeps the event flowing so the long-click listener still
					// sees it.
					return false;
					
				} else  if (MotionEvent.ACTION_UP == _event.getAction ()) {
					
					if (currentEditingTimeslotViewHolder!= null) {
						RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)currentEditingTimeslotViewHolder.rootView.getLayoutParams();
						if (layout != null) {
							// The slot's own coordinates are shifted by its margins into
							// days-layout coordinates before the drop is processed. This mutates
							// the event passed to the caller.
							_event.setLocation(_event.getX() + layout.leftMargin, _event.getY() + layout.topMargin);
						}
					}
					editorOnTouchAction (_event);
					
					return false;
				}
				
				return false;
			}
		};
	}
	
	
	/**
	 * Creates the OnLongClickListener that will be used by the timetable view holder to detect the start of the editing (drag/resize) of a time slot.
	 * 
	 * @return the created OnLongClickListener
	 */
	View.OnLongClickListener createTimeSlotRootViewLongClickListener (final TimetableUI.TimeSlotViewHolder _holder, final int _schoolCourseId, final TimeSlot _timeslot) {
		return new OLLAOnLongClickListener (OLLAAppAction.TIMETABLE_LONG_CLICK_START_DRAGGING_CLASS) {
			
			@Override
			public boolean onLongClickImpl (View _view, OLLAUIActionListenerCallback _callback) {
				// Edition is off, but the long click is still consumed, with haptic feedback
				// disabled.
				if (!TimetableEditor.this.timetable.isTimetableEditionEnabled()) {
					//timetable editing not enabled, but still consume this long click, without haptic feedback
					_view.setHapticFeedbackEnabled (false);
					return true;
				}
				
				_view.setHapticFeedbackEnabled (true);
				// A long click during an ongoing whole-slot drag is ignored.
				if (!TimetableEditor.this.draggingWhole) {
					if (timetable.biDirectionScrollView.isCurrentlyIntoScrollGesture()) {
						// If we are scrolling we return right away
						return false;
					}
					
					// A long click in normal mode first switches the timetable into edition.
					if (TimetableEditor.this.currentEditingSchoolCourseTimeId == TimetableEditor.TIMETABLE_MODE_NORMAL) {
						timetable.startEdition();
					}
					
					TimetableEditor.this.startEditingTimeSlot(_holder, _schoolCourseId, _timeslot);
					setDraggingWhole(true);
					currentEditingTimeslotViewHolder = _holder;
					
					_callback.onUIActionCompleted ();
					return true;
				}
				return false;
			}
		};
	}
	
	
	
	
	/**
	 * Creates the OnTouchListener that will be added to the drag down button of the given view holder.
	 * Each time slot has a drag down button so that it can be made longer by dragging this button downward.
	 * 
	 * @param _holder the view holder to add listener to
	 * @return the created OnTouchListener
	 */
	public View.OnTouchListener createTimeSlotDragDownButtonListener (final TimetableUI.TimeSlotViewHolder _holder) {
		return new View.OnTouchListener () {
			
			@Override
			public boolean onTouch (View _view, MotionEvent _event) {
				if (currentEditingTimeslotViewHolder != _holder) {
					return false;
				}
				
				// Only the down event selects the bottom handle. editorOnTouchAction applies later
				// moves by reading these flags.
				if (MotionEvent.ACTION_DOWN == _event.getAction ()) {
					setDraggingTop(false);
					setDraggingBottom(true);
					setDraggingWhole(false);
				}
				
				return false;
			}
		};
	}
	
	/**
	 * Creates the OnTouchListener that will be added to the drag up button of the given view holder.
	 * Each time slot has a drag up button so that it can be made longer by dragging this button upward.
	 * 
	 * @param _holder the view holder to add listener to
	 * @return the created OnTouchListener
	 */
	public View.OnTouchListener createTimeSlotDragUpButtonListener (final TimetableUI.TimeSlotViewHolder _holder) {
		return new View.OnTouchListener () {
			
			@Override
			public boolean onTouch (View _view, MotionEvent _event) {
				if (currentEditingTimeslotViewHolder != _holder) {
					return false;
				}
				
				if (MotionEvent.ACTION_DOWN == _event.getAction ()) {
					setDraggingTop(true);
					setDraggingBottom(false);
					setDraggingWhole(false);
				}
				
				return false;
			}
		};
	}
	
	/**
	 * Creates the OnClickListener that will be used by the timetable view holder to detect when we
	 * click on a class in the timetable.
	 * 
	 * @return the created OnClickListener
	 */
	OLLAOnClickListener createTimeSlotRootViewClickListener (final int _schoolCourseId) {
		return new OLLAOnClickListener(OLLAAppAction.COURSE_CLICK_ON_TIMETABLE) {
			
			@Override
			public void onClickImpl (View _view, OLLAUIActionListenerCallback _callback) {
				if (TimetableEditor.this.timetable.biDirectionScrollView.isCurrentlyIntoScrollGesture()) {
					return;
				}
				
				//we make sure we are not editing any time slot
				if (TimetableEditor.this.currentEditingSchoolCourseTimeId == TimetableEditor.TIMETABLE_MODE_NORMAL) {
					TimetableEditor.this.timetable.actionCourseClicked(_schoolCourseId);
					_callback.onUIActionCompleted();
				}
			}
		};
	}
	
	
	/**
	 * This creates the OnTouchListener for both the class picker child views and the timetable's container.
	 * 
	 * @return the created OnTouchListener
	 */
	View.OnTouchListener createOnTouchListener (final BiDirectionScrollView _biDirectionScrollView) {
		return new View.OnTouchListener () {
			@Override
			public boolean onTouch (View _view, MotionEvent _event) {
				//something inside the TimetableUI widget was just touched
				
				int x, y;
				// Without a scroll view the coordinates are used as given. Otherwise they are
				// converted into content coordinates.
				if (_biDirectionScrollView == null) {
					x = (int)_event.getX ();
					y = (int)_event.getY ();
				} else {
					x = (int)(_event.getX () + _biDirectionScrollView.getScrollX ());
					y = (int)(_event.getY () + _biDirectionScrollView.getScrollY ());
				}

				//then pass the touch event to the editor to check if we are dragging a course time slot view around
				return TimetableEditor.this.editorOnTouchAction (_event, x, y);
			}
		};
	}
	
	
	
	/**
	 * Starts the edition process of the given time slot (defined by its view holder that is included in the timetable).
	 * 
	 * @param _timetableViewToEdit the view holder to edit / animate
	 * @param _schoolCourseId the course associated to the time slot
	 * @param _timeslot the time slot to edit, or null for a new one
	 */
	private void startEditingTimeSlot(final TimetableUI.TimeSlotViewHolder _timetableViewToEdit, final int _schoolCourseId, final TimeSlot _timeslot) {
		// Cancelling first hides the handles of any previously edited holder.
		cancelCurrentTimeSlotEditing();
		
		//moving time slot state
		this.classPickerView.setCurrentState(1);
		
		_timetableViewToEdit.dragUpButton.setVisibility(View.VISIBLE);
		_timetableViewToEdit.dragDownButton.setVisibility(View.VISIBLE);
		
		currentEditingTimeslotViewHolder = _timetableViewToEdit;
		currentEditingSchoolCourseId = _schoolCourseId;
		//-1 when the time slot has no existing course time
		currentEditingSchoolCourseTimeId = _timeslot == null ? -1 : _timeslot.schoolCourseTimeId;

		
		currentEditingTimeslotViewHolder.rootView.bringToFront ();
		
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)currentEditingTimeslotViewHolder.rootView.getLayoutParams();
		
		//calculate its time slot data from the offsets
		int leftMarginToMove = layout.leftMargin;// The left margin of the time slot being moved
		int topMarginToMove = layout.topMargin;// The top margin of the time slot being moved
		int heightToMove = layout.height; // The height of the time slot being moved
		
		// (hourWidth/2) is added so that we are at the center of the view using the leftMargin
		int dayIndex = this.timetable.getDayIndexForX(leftMarginToMove + this.timetable.resources.hourWidth / 2);
		int dayOfWeekGregIndex = TimetableResources.dayOfWeekUIIndexToGregorianIndex(dayIndex);
		
		// newStart = the time at which the time slot was either moved to or starts to currently
		final double newStart = this.timetable.getApproximateHourFromY(topMarginToMove);
		final double newEnd = this.timetable.getApproximateHourFromY(topMarginToMove + heightToMove - this.timetable.resources.timeSlotHandleOffset * 2);
		
		int currentEditingSchoolCourseTimeDayCode = UserEvent.getDayCodeFromGregorianCode(dayOfWeekGregIndex);
		// Snapshot of the slot before editing. On drop, a non-zero local_id sends it to the remove
		// list.
		this.currentEditingTimeToAdd = this.createNewSchoolCourseTime(this.timetable.calendarId, this.currentEditingSchoolCourseId, this.currentEditingSchoolCourseTimeId, currentEditingSchoolCourseTimeDayCode, newStart, newEnd, _timeslot==null?"":_timeslot.location, _timeslot==null?0:_timeslot.latitude, _timeslot==null?0:_timeslot.longitude);
		
		
		// Force the view to redraw by drawing it again
		this.timetable.requestLayout();
        this.timetable.invalidate();
	}
	

	
	//------------------------------Public Methods------------------------------
	
	
	void addAvailableSchoolCourse(SchoolCourse sc) {
		this.classPickerView.addAvailableSchoolCourse(sc);
	}
	
	
	/* Clears the editor state. Called when the TimetableUI needs to refresh the data currently stored. */
	void clear (List<SchoolCourseInfo> schoolCourseList) {
		this.classPickerView.setAvailableCoursesList (schoolCourseList);
		
		this.schoolCourseTimesToAddList.clear ();
		this.schoolCourseTimesToRemoveList.clear ();
	
	}
	
	
	/* Creates an initializes a class picker view for the timetable. */
	View createClassPickerView(Context context) {
		this.classPickerView = new TimeTableEditorClassPicker(context) {
			
			@Override
			protected void applyMobileNewTimeSlotUICreation(int schoolCourseId) {
				// A synthetic up event with draggingWhole forced on runs the drop path for the
				// slot dragged out of the picker. Listeners for the new holder are created only
				// after that drop.
				MotionEvent me = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
				TimetableEditor.this.setDraggingWhole(true);
				TimetableEditor.this.editorOnTouchAction(me);
				me.recycle();
				TimetableUI.createTimeSlotViewHolderListeners(timetable, schoolCourseId, null, currentEditingTimeslotViewHolder);
				startEditingTimeSlot(TimetableEditor.this.currentEditingTimeslotViewHolder, schoolCourseId, null);
			}
			
			@Override
			protected void actionNewClass() {
				TimetableEditor.this.timetable.actionNewClass();
			}
			
			@Override
			protected void interruptPotentialScrollingMotion() {
				postScrollGesture(0, 0, 0);
				timetable.startTimeSideMarker.setVisibility(View.INVISIBLE);
				timetable.endTimeSideMarker.setVisibility(View.INVISIBLE);
				timetable.shadowView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			protected void createMobileNewTimeSlotUI(int schoolCourseId, int courseId, String courseShortName, TimeTableEditorClassPicker _classPicker, int itemRootViewLeftMargin, int itemRootViewTopMargin) {			
				cancelCurrentTimeSlotEditing ();
				
				currentEditingSchoolCourseId = schoolCourseId;
				// The new slot has no id yet, so the mode constant marks the drag from the picker.
				currentEditingSchoolCourseTimeId = TimetableEditor.TIMETABLE_MODE_DRAGGING_NEW_TIMESLOT;
				currentEditingTimeslotViewHolder = timetable.createAndAddTimeSlotViewHolder(courseShortName, courseId);
				
				this.moveMobileNewTimeSlotUI (_classPicker, itemRootViewLeftMargin, itemRootViewTopMargin);
			}
			
			
			@Override
			protected void moveMobileNewTimeSlotUI (TimeTableEditorClassPicker _classPicker, int itemRootViewLeftMargin, final int itemRootViewTopMargin) {
				final int x = timetable.rawXCoordToTimeSlotContainerXCoord (itemRootViewLeftMargin);
				// The picker item's top is translated into timetable coordinates, plus one handle
				// offset.
				final int y = timetable.rawYCoordToTimeSlotContainerYCoord (timetable.getHeight () - _classPicker.getHeight () + itemRootViewTopMargin + timetable.resources.timeSlotHandleOffset);
				
				final RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)currentEditingTimeslotViewHolder.rootView.getLayoutParams ();
				// Centres the slot on the finger horizontally and vertically.
				layout.leftMargin = x - timetable.resources.hourWidth / 2;
				layout.topMargin = y - currentEditingTimeslotViewHolder.rootView.getHeight () / 2;
				
				// A non-negative item top margin counts as over the picker. Markers hide only when
				// draggingWhole is also set.
				TimetableEditor.this.adjustTimeSlotLayoutParamsToStayInBounds (layout, itemRootViewTopMargin >= 0);
				
				currentEditingTimeslotViewHolder.rootView.setLayoutParams (layout);
				
				TimetableEditor.this.scrollIfNecessaryForTouchEvent (x, y, false);
			}
			
			
			@Override
			protected void destroyMobileNewTimeSlotUI() {
				timetable.daysLayout.removeView (currentEditingTimeslotViewHolder.rootView);
			}
			
		};
		
		// Hidden until startEdition makes it visible.
		this.classPickerView.setVisibility(View.INVISIBLE);

		return this.classPickerView;
	}
	
	
	List<SchoolCourseTime> getTimeSlotsAdded () {
		
		// Reset the ids of the added time slots before returning them.
		for (SchoolCourseTime sc: this.schoolCourseTimesToAddList) {
			// The ids are zeroed in place on every call, and the returned list is the editor's
			// own. After this, the slot currently being edited has local_id 0, so dropping it
			// again will not queue it in the remove list.
			sc.id = 0;
			sc.local_id = 0;
			
		}
		return this.schoolCourseTimesToAddList;
		
	}	
	
	List<SchoolCourseTime> getTimeSlotsRemoved() {		
		return this.schoolCourseTimesToRemoveList;
	}

	
	
	public boolean isEditionInProgress() {
		return (this.currentEditingSchoolCourseTimeId != TIMETABLE_MODE_NORMAL);
	}
	
	
	public void startEdition() {
		// -3 is TIMETABLE_MODE_FREE_EDITION. isEditionInProgress reports true from here on.
		this.currentEditingSchoolCourseTimeId = -3; // technically we are editing but no slot selected yet.
		
		// Set the visibility of the class picker
		this.classPickerView.setVisibility (View.VISIBLE);
		
		ViewGroup.LayoutParams daysLayoutLayoutParams = this.timetable.daysLayout.getLayoutParams ();
		// The picker height is passed so the days layout accounts for it. stopEdition passes 0.
		daysLayoutLayoutParams.height = this.timetable.computeDaysLayoutHeight (this.classPickerView.getHeight ());
		this.timetable.daysLayout.setLayoutParams (daysLayoutLayoutParams);
	}
	
	public void stopEdition() {
		this.classPickerView.setVisibility (View.INVISIBLE);
		
		this.cancelCurrentTimeSlotEditing ();
		
		// This must come after cancelCurrentTimeSlotEditing, which would otherwise leave the mode
		// at free edition.
		this.currentEditingSchoolCourseTimeId = TIMETABLE_MODE_NORMAL;
		
		ViewGroup.LayoutParams daysLayoutLayoutParams = this.timetable.daysLayout.getLayoutParams ();
		daysLayoutLayoutParams.height = this.timetable.computeDaysLayoutHeight (0);
		this.timetable.daysLayout.setLayoutParams (daysLayoutLayoutParams);
	}
	
	
	
	public List<SchoolCourse> getAddedSchoolCourses() {
		return this.classPickerView.getAddedSchoolCourses();
	}
	
	
	
	
}
