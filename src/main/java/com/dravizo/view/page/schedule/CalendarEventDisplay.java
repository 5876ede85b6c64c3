package com.dravizo.view.page.schedule;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

public class CalendarEventDisplay {
	
	/**
	 * Row data contract: a null return from a nullable getter makes the view holder hide that row
	 * section, so implementations choose what appears by returning null rather than an empty
	 * value.
	 */
	public interface DisplayableEvent {
		
		/**
		 * @return the title text
		 */
		@NonNull
		String getTitleText();
		
		/**
		 * @return the info text (null if not available)
		 */
		@Nullable
		String getInfoText();
		
		/**
		 * @return the time text to show
		 */
		@NonNull
		String getTimeText();

		/**
		 * @return the time text color
		 */
		int getTimeTextColor();
		
		/**
		 * @return the event directions text (null if not available)
		 */
		@Nullable
		String getDirectionsText();
		
		/**
		 * @return the event directions coordinates (null if not available)
		 */
		@Nullable
		LatLng getDirectionsLatLng();
		
		/**
		 * @return the color for the event color band
		 */
		int getColor();
		
		/**
		 * @return the instructor text (null if not available)
		 */
		@Nullable
		String getInstructorText();
		
		/**
		 * @return the checkbox state (null for no checkbox).
		 */
		@Nullable
		Boolean getCheckboxState();
		
		/**
		 * Called when the checkbox is clicked by the user
		 * @param checkboxState the new checkbox state
		 */
		void onCheckboxCheckedAction(boolean checkboxState);
		
	}
	

	public static final class DisplayableUserEvent implements DisplayableEvent {
		
		@NonNull private final OLLController controller;
		
		@NonNull private final UserEvent userEvent;
		
		private final boolean isInIntegrationCalendar;
		
		/**
		 * Source of the info text; null hides the info section.
		 */
		@Nullable private final SchoolCourse associatedSchoolCourse;
		
		
		
		public static DisplayableUserEvent create(@NonNull OLLController controller, @NonNull UserEvent userEvent) {
			// The casts pick the SchoolCourseInfo overload; a bare null would be ambiguous between
			// the two four-argument overloads that differ only in their last parameter type.
			return DisplayableUserEvent.create(controller, userEvent, (UserCalendar)null, (SchoolCourseInfo)null);
		}
		
		public static DisplayableUserEvent create(@NonNull OLLController controller, @NonNull UserEvent userEvent, @Nullable UserCalendar userCalendar, @Nullable SchoolCourseInfo schoolCourseInfo) {
			// Unwraps the course from the info holder so that both paths end in the SchoolCourse
			// overload.
			return DisplayableUserEvent.create(controller, userEvent, userCalendar, schoolCourseInfo == null ? null : schoolCourseInfo.course);
		}

		public static DisplayableUserEvent create(@NonNull OLLController controller, @NonNull UserEvent userEvent, @Nullable UserCalendar userCalendar, @Nullable SchoolCourse associatedSchoolCourse) {
			// With no calendar known, the event is treated as outside any integration calendar.
			if(userCalendar == null) {
				return new DisplayableUserEvent(controller, userEvent, false, associatedSchoolCourse);
			}
			else {
				return new DisplayableUserEvent(controller, userEvent, userCalendar, associatedSchoolCourse);
			}
		}
		

		/**
		 * For callers that already know the integration flag; no course is attached, so the info
		 * text is always null.
		 */
		public static DisplayableUserEvent create(@NonNull OLLController controller, @NonNull UserEvent userEvent, boolean isInIntegrationCalendar) {
			return new DisplayableUserEvent(controller, userEvent, isInIntegrationCalendar, null);
		}
		
		

		private DisplayableUserEvent(@NonNull OLLController controller, @NonNull UserEvent userEvent, @NonNull UserCalendar userCalendar, @Nullable SchoolCourse associatedSchoolCourse) {
			// Derives the integration flag from the calendar's type through
			// UserCalendar.isIntegrationCalendar.
			this(controller, userEvent, UserCalendar.isIntegrationCalendar(userCalendar.type), associatedSchoolCourse);
		}
		
		private DisplayableUserEvent(@NonNull OLLController controller, @NonNull UserEvent userEvent, boolean isInIntegrationCalendar, @Nullable SchoolCourse associatedSchoolCourse) {
			super();
			this.controller = controller;
			this.userEvent = userEvent;
			this.isInIntegrationCalendar = isInIntegrationCalendar;
			this.associatedSchoolCourse = associatedSchoolCourse;
		}

		
		
		@NonNull
		@Override
		public String getTitleText() {
			return this.userEvent.title;
		}

		@Nullable
		@Override
		public String getInfoText() {
			// Shows the course code of the associated course, or nothing when no course was given.
			return this.associatedSchoolCourse == null ? null : this.associatedSchoolCourse.course_code;
		}

		@NonNull
		@Override
		public String getTimeText() {
			if(UserEvent.UserEventType.isTodo(this.userEvent.type)) {
				// start and end are multiplied by 1000 to turn seconds into milliseconds; the L
				// suffix keeps the product in long arithmetic so a large seconds value cannot
				// overflow int.
				return DateFormatUtils.getMediumDateTimeString(this.controller.getMainActivity(), this.userEvent.start * 1000L);
			}
			else {
				return DateFormatUtils.getTimeString(this.controller.getMainActivity(), this.userEvent.start * 1000L) +
					" - " + DateFormatUtils.getTimeString(this.controller.getMainActivity(), this.userEvent.end * 1000L);
			}
		}

		@Override
		public int getTimeTextColor() {
			if(UserEvent.UserEventType.isTodo(this.userEvent.type) && this.userEvent.start * 1000L < System.currentTimeMillis()) {
				return AndroidUtils.getColor(this.controller.getMainActivity(), R.color.red);
			}
			else {
				return AndroidUtils.getColor(this.controller.getMainActivity(), R.color.default_text_color);
			}
		}

		@Nullable
		@Override
		public String getDirectionsText() {
			// The emptiness check uses the trimmed text, so a whitespace-only location hides the
			// section, while a non-blank location is returned with its original spacing.
			if(Utils.isStringNullOrEmpty(this.userEvent.location.trim())) {
				return null;
			}
			return this.userEvent.location;
		}

		@Nullable
		@Override
		public LatLng getDirectionsLatLng() {
			// A position of exactly (0, 0) counts as missing: latitude 0 with longitude 0 returns
			// null and hides the directions button, while latitude 0 with longitude 5 still gives
			// a point.
			if(this.userEvent.latitude == 0 && this.userEvent.longitude == 0) {
				return null;
			}
			
			return new LatLng(this.userEvent.latitude, this.userEvent.longitude);
		}

		@Override
		public int getColor() {
			// Every user event gets the same branding colour for its band, whatever its type or
			// course.
			return AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
		}

		@Nullable
		@Override
		public String getInstructorText() {
			// User events never show an instructor section.
			return null;
		}
		
		@Nullable
		@Override
		public Boolean getCheckboxState() {
			if(UserEvent.UserEventType.isTodo(this.userEvent.type)) {
				if(this.isInIntegrationCalendar) {
					//no checkbox for integration calendar
					return null;
				}
				return (this.userEvent.extra_status == 1);
			}
			return null;
		}

		@Override
		public void onCheckboxCheckedAction(boolean checkboxState) {
			if(UserEvent.UserEventType.isTodo(this.userEvent.type)) {
				if(this.isInIntegrationCalendar) {
					//nothing to do if it is in integration calendar
					return;
				}
				this.controller.getScheduleManager().applyTodoCompleted(this.userEvent.local_id, checkboxState);
			}
		}
		
	}

	
	
	/**
	 * Caches the row's subviews and binds a DisplayableEvent into them; the same holder is reused
	 * for recycled rows, so every bind must reset each section's visibility.
	 */
	public static final class CalendarEventViewHolder extends AbstractOLLViewHolder<DisplayableEvent>  {
				
		/**
		 * Background takes the event's getColor value.
		 */
		public final View colorBandView;
		
		/** the title textview */
		public final TextView titleTextView;
		/** the info text container view */
		public final View infoTextContainer;
		/** the info text textview */
		public final TextView infoTextTextView;
		/** the time textview */
		public final TextView timeTextView;
		/** the location container view */
		public final View locationContainer;
		/** the location textview */
		public final TextView locationTextView;
		/** the instructor container view */
		public final View instructorContainer;
		/** the instructor text textview */
		public final TextView instructorTextView;
		
		/** the directions button */
		public final View directionsButton;
		/** the checkbox container */
		public final View checkboxContainer;
		/** the checkbox */
		public final CheckBox checkbox;
		
		
		
		/**
		 * Gets a holder without an event; setViewHolderContent returns early for null, so views
		 * keep their prior content.
		 */
		public static CalendarEventViewHolder getViewHolder(MainView mainView, @NonNull ViewGroup parent, @Nullable View convertView) {
			return CalendarEventDisplay.CalendarEventViewHolder.getViewHolder(mainView, parent, convertView, null);
		}
		
		public static CalendarEventViewHolder getViewHolder(MainView mainView, @NonNull ViewGroup parent, @Nullable View convertView, @Nullable DisplayableEvent displayableEvent) {
			// Delegates to the shared base factory with this class, the parent, the possibly
			// recycled view and the event.
			return AbstractOLLViewHolder.getViewHolder(CalendarEventViewHolder.class, mainView, parent, convertView, displayableEvent);
		}
		
		/**
		 * Convenience for list adapters that need only the row view to return.
		 */
		public static View getViewHolderRootView(MainView mainView, @NonNull ViewGroup parent, @Nullable View convertView, DisplayableEvent displayableEvent) {
			return CalendarEventViewHolder.getViewHolder(mainView, parent, convertView, displayableEvent).rootView;
		}

		
		
		/**
		 * rootView is used right after the base constructor, so the base class must have it ready;
		 * every subview is found here once so each bind avoids repeated lookups.
		 */
		public CalendarEventViewHolder(MainView mainView, @NonNull ViewGroup parent) {
			super(mainView, parent);
			
			this.colorBandView = this.rootView.findViewById(R.id.component_event_row_view_color_band);
			
			this.titleTextView = this.rootView.findViewById(R.id.component_event_row_view_title_textview);
			
			this.infoTextContainer = this.rootView.findViewById(R.id.component_event_row_view_info_text_container);
			this.infoTextTextView = this.rootView.findViewById(R.id.component_event_row_view_info_text_textview);
			
			this.timeTextView = this.rootView.findViewById(R.id.component_event_row_view_time_textview);
			
			this.locationContainer = this.rootView.findViewById(R.id.component_event_row_view_location_container);
			this.locationTextView = this.rootView.findViewById(R.id.component_event_row_view_location_textview);
			
			this.instructorContainer = this.rootView.findViewById(R.id.component_event_row_view_instructor_container);
			this.instructorTextView = this.rootView.findViewById(R.id.component_event_row_view_instructor_textview);
			
			this.directionsButton = this.rootView.findViewById(R.id.subpage_school_course_time_get_directions_button);
			
			this.checkboxContainer = this.rootView.findViewById(R.id.component_event_row_view_checkbox_container);
			this.checkbox = this.rootView.findViewById(R.id.component_event_row_view_checkbox);
		}

		
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_event_row_view;
		}

		@Override
		public void setViewHolderContent(@Nullable DisplayableEvent eventDataModel) {
			// A null model leaves the row exactly as it was.
			if(eventDataModel == null) {
				return;
			}
			
			//set the color band color
			this.colorBandView.setBackgroundColor(eventDataModel.getColor());
			
			//set the title
			this.titleTextView.setText(eventDataModel.getTitleText());
			
			//set the info text
			String infoText = eventDataModel.getInfoText();
			// Only null hides the info section; an empty string still shows an empty container,
			// unlike the instructor text below.
			if(infoText == null) {
				this.infoTextContainer.setVisibility(View.GONE);
			}
			else {
				this.infoTextContainer.setVisibility(View.VISIBLE);
				this.infoTextTextView.setText(infoText);
			}
			
			//set the time text
			this.timeTextView.setText(eventDataModel.getTimeText());
			this.timeTextView.setTextColor(eventDataModel.getTimeTextColor());
			
			//set the directions text
			String directionsText = eventDataModel.getDirectionsText();
			if(directionsText == null) {
				this.locationContainer.setVisibility(View.GONE);
			}
			else{
				this.locationContainer.setVisibility(View.VISIBLE);
				this.locationTextView.setText(directionsText);
			}
			
			//set the directions button
			final LatLng directionsDestination = eventDataModel.getDirectionsLatLng();
			if(directionsDestination == null) {
				this.directionsButton.setVisibility(View.GONE);
			}
			else {
				this.directionsButton.setVisibility(View.VISIBLE);
				// The listener captures this bind's coordinates, so it is replaced on each bind
				// that shows the button; a hidden button is gone and cannot be tapped.
				this.directionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GET_DIRECTIONS_BUTTON) {
					@Override
					public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback onUIActionCompletedCallback) {
						CalendarEventViewHolder.this.controller.startDirectionsIntent(directionsDestination.latitude, directionsDestination.longitude);
						onUIActionCompletedCallback.onUIActionCompleted();
					}
				});
			}
			
			//set the instructor text
			String instructorText = eventDataModel.getInstructorText();
			// Null and empty both hide the instructor section.
			if(Utils.isStringNullOrEmpty(instructorText)) {
				this.instructorContainer.setVisibility(View.GONE);
			}
			else{
				this.instructorContainer.setVisibility(View.VISIBLE);
				this.instructorTextView.setText(instructorText);
			}
			
			//check box
			Boolean checkBoxVisibility = eventDataModel.getCheckboxState();
			// The nullable Boolean doubles as visibility: null hides the checkbox, and true or
			// false shows it in that state.
			if(checkBoxVisibility == null) {
				this.checkboxContainer.setVisibility(View.GONE);
			}
			else {
				this.checkboxContainer.setVisibility(View.VISIBLE);
				
				//set checkbox state
				this.checkbox.setOnCheckedChangeListener(null);
				this.checkbox.setChecked(eventDataModel.getCheckboxState());
				this.checkbox.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
					@Override
					protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull OLLAUIActionListenerCallback onUIActionCompletedCallback) {
						// Forwards the user's new state to the event model bound in this pass.
						eventDataModel.onCheckboxCheckedAction(isChecked);
					}
				});
			}
		}
	}
}
