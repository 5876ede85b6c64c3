/*
 * Binds the views of an event detail layout and fills them from event data, hiding each section
 * whose data is missing. The constructor looks up every view once, so the layout passed in must
 * contain all the ids it uses. Callers set the public views directly and use the setters here for
 * the parts that need visibility rules. Attendance data from either an Event or a UserEvent is
 * first copied into an EventAttendanceController and then passed to locallySetAttendanceDataRun.
 * That method decides which ratings show and may open the rating page once. kill releases the map
 * view when the display is discarded.
 */
package com.dravizo.view.page.schedule.subpage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uidatainfo.UIMultiIntegerChoiceFromSpinnerInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.attendance.ratableobjects.RatableEventInterface;
import com.dravizo.view.page.attendance.ratableobjects.RatableUserEventInterface;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.uicomponents.MapLocationDisplayView;

import java.util.Date;
import java.util.List;

public class EventFieldsDisplay {

	private final View bannerImageViewContainer;
	private final WebImageView bannerImageView;

	public final TextView titleTextView;

	public final View hostContainer;
	public final WebImageView hostLogoImageView;
	public final TextView hostNameTextView;

	public final TextView timeTextView;

	private final View locationContainer;
	private final MapLocationDisplayView locationView;

	private final View locationTextContainer;
	private final TextView locationText;

	public final View calendarContainer;
	public final TextView calendarTextView;

	public final View reminderContainer;
	public final UIMultiIntegerChoiceFromSpinnerInfo reminderInfo;

	public final View instructorContainer;
	public final TextView instructorTextView;

	public final View descriptionContainer;
	public final TextView descriptionTextView;

	public final View averageRatingContainer;
	public final OLLTintableRatingBar averageRatingBar;

	public final View myRatingContainer;
	public final OLLTintableRatingBar myRatingBar;

	public final OLLButton actionButton;
	public final View dockedActionButtonContainer;
	public final OLLButton dockedActionButton;

	/**
	 * Set the first time locallySetAttendanceDataRun opens the rating page on its own. It is never
	 * cleared, so the automatic prompt happens at most once per instance, even when attendance
	 * data is applied again.
	 */
	private boolean autoAssessmentPromptDone = false;

	public EventFieldsDisplay(@NonNull OLLController controller, @NonNull View view) {
		this.bannerImageViewContainer = view.findViewById(R.id.subpage_user_event_display_banner_imageview_container);
		this.bannerImageView = view.findViewById(R.id.subpage_user_event_display_banner_imageview);

		this.titleTextView = view.findViewById(R.id.subpage_user_event_display_textview_title);

		this.hostContainer = view.findViewById(R.id.subpage_user_event_display_host_container);
		this.hostLogoImageView = view.findViewById(R.id.subpage_user_event_display_host_logo_imageview);
		this.hostNameTextView = view.findViewById(R.id.subpage_user_event_display_host_name_textview);

		this.timeTextView = view.findViewById(R.id.subpage_user_event_display_time_title);

		this.locationContainer = view.findViewById(R.id.subpage_user_event_display_container_location);
		this.locationView = view.findViewById(R.id.subpage_user_event_display_location_view);
		// The map view gets the activity here, before setLocationInfo or kill use it.
		this.locationView.init(controller.getMainActivity());

		this.locationTextContainer = view.findViewById(R.id.subpage_user_event_display_container_location_text);
		this.locationText = view.findViewById(R.id.subpage_user_event_display_location_text);

		this.calendarContainer = view.findViewById(R.id.subpage_user_event_display_container_calendar);
		this.calendarTextView = view.findViewById(R.id.subpage_user_event_display_textview_calendar);

		this.reminderContainer = view.findViewById(R.id.subpage_user_event_display_textview_reminder_container);
		// The spinner is built from the paired string and value arrays. Each selection change is
		// forwarded to reminderSelectedValueChanged, so a subclass that overrides that method
		// reacts to reminder edits.
		this.reminderInfo = new UIMultiIntegerChoiceFromSpinnerInfo(controller.getMainActivity(), view,
				R.id.subpage_user_event_display_textview_reminder_spinner,
				R.array.eventReminderTimeStrings,
				R.array.eventReminderTimeValues,
				OLLAAppAction.REMINDER_VALUE_SELECTED) {

			@Override
			protected void selectedValueChanged() {
				reminderSelectedValueChanged();
			}
		};

		this.instructorContainer = view.findViewById(R.id.subpage_user_event_display_container_instructor);
		this.instructorTextView = view.findViewById(R.id.subpage_user_event_display_textview_instructor);

		this.descriptionContainer = view.findViewById(R.id.subpage_user_event_display_container_description);
		this.descriptionTextView = view.findViewById(R.id.subpage_user_event_display_textview_description);

		this.averageRatingContainer = view.findViewById(R.id.subpage_user_event_display_avg_rating_container);
		this.averageRatingBar = view.findViewById(R.id.subpage_user_event_display_avg_rating_bar);
		// Both rating bars are disabled, so they only display values. The user's own rating is
		// changed through the click listener that locallySetAttendanceDataRun puts on
		// myRatingContainer.
		this.averageRatingBar.setEnabled(false);

		this.myRatingContainer = view.findViewById(R.id.subpage_user_event_display_my_rating_container);
		this.myRatingBar = view.findViewById(R.id.subpage_user_event_display_my_rating_bar);
		this.myRatingBar.setEnabled(false);

		this.actionButton = view.findViewById(R.id.subpage_user_event_display_action_button);

		this.dockedActionButtonContainer = view.findViewById(R.id.subpage_user_event_display_docked_action_button_container);
		this.dockedActionButton = view.findViewById(R.id.subpage_user_event_display_docked_action_button);
	}


	/**
	 * All-day events show only dates. When both ends format to the same medium date string, the
	 * result is that one date followed by the all-day label; otherwise it is "start - end (all-day
	 * label)". Timed events give both medium date-times joined by " - ". The comparison is on
	 * formatted strings, so an end on the same calendar day as the start counts as a single day.
	 * Both times are in milliseconds, as the Date constructor expects.
	 */
	@NonNull
	public static String getEventStartEndTimeString(@NonNull Context context, boolean isAllDay, long eventStart, long eventEnd) {
		if (isAllDay) {
			String eventStartDateString = DateFormatUtils.getMediumDateString(context, new Date(eventStart));
			String eventEndDateString = DateFormatUtils.getMediumDateString(context, new Date(eventEnd));

			if(Utils.isObjectsEqual(eventStartDateString, eventEndDateString)) {
				return eventStartDateString + " " + context.getString(R.string.all_day);
			}

			return eventStartDateString + " - " + eventEndDateString + " (" + context.getString(R.string.all_day) + ")";

		} else {
			return DateFormatUtils.getMediumDateTimeString(context, eventStart) + " - " + DateFormatUtils.getMediumDateTimeString(context, eventEnd);
		}
	}

	/**
	 * Accepts null for both the display and its map view, so it can be called on a display that
	 * was never built.
	 */
	public static void kill(@Nullable EventFieldsDisplay eventFieldsDisplay) {
		if (eventFieldsDisplay == null) return;
		if (eventFieldsDisplay.locationView == null) return;
		eventFieldsDisplay.locationView.kill();
	}

	public static void setDeleteButtonTextForUserEvent(@NonNull TextView textView, @NonNull UserEvent event) {
		int textRes;
		if (UserEvent.UserEventType.isTodo(event.type)) {
			//it is a due date
			textRes = R.string.delete_this_due_date;

		} else if (event.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM || event.type == UserEvent.UserEventType.SCHOOL_EXAM) {
			//it is a test
			textRes = R.string.delete_this_test;

		} else {
			//any other event
			textRes = R.string.delete_this_event;
		}

		textView.setText(textRes);
	}






	/////////
	/////////		EVENT ATTENDANCE METHODS
	/////////

	@UiThread
	public void locallySetAttendanceDataRun(@NonNull EventAttendanceController _eventAttendanceController) {
		// Ratings apply only when the school has attendance enabled, the event's verification
		// methods include 2 or 3, and the rating scale has a positive maximum. With a maximum of
		// 0, neither rating is shown.
		boolean isRatingEnabled = _eventAttendanceController.controller.getModel().getSchoolInfo().isAttendanceEnabled() && (_eventAttendanceController.attend_verification_methods.contains(2) || _eventAttendanceController.attend_verification_methods.contains(3)) && _eventAttendanceController.rating_scale_maximum > 0;
		// eventEndTimeMillis is already in milliseconds, so it compares directly with the clock.
		// Until the end time passes, both ratings stay hidden.
		boolean isEventOver = System.currentTimeMillis() > _eventAttendanceController.eventEndTimeMillis;

		Integer averageRating = null;
		Integer myRating = null;

		if(isEventOver && isRatingEnabled) { //only for past events
			// -1 means there is no average; it becomes null and hides the average row. A value
			// such as 80 shows an 80 percent bar.
			averageRating = (_eventAttendanceController.avg_rating_percent == -1) ? (null) : (_eventAttendanceController.avg_rating_percent);

			// The user's own rating shows only when attendance was verified. An unverified user
			// sees at most the average.
			if (Boolean.TRUE.equals(_eventAttendanceController.user_attend_verified)) {
				myRating = _eventAttendanceController.user_rating_percent;

				//prompt for a rating if the user has not given one yet
				if(_eventAttendanceController.user_rating_percent == -1 && !this.autoAssessmentPromptDone) {
					// Because the flag is set before the page opens, any later call on this
					// instance skips the automatic prompt, whatever data it carries.
					this.autoAssessmentPromptDone = true;
					_eventAttendanceController.editMyRatingActionRunnable.run();
				}
			}
		}

		// Null hides a row, so both rows disappear for events that have not ended or when ratings
		// are off.
		setAverageRating(averageRating);
		setMyRating(myRating);

		// The listener is attached on every call and replaces the previous one, so a tap always
		// uses the latest controller. When myRating is null, the container is hidden and cannot be
		// tapped.
		this.myRatingContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EDIT_FEEDBACK) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionListenerCallback) {
				_eventAttendanceController.editMyRatingActionRunnable.run();
				uiActionListenerCallback.onUIActionCompleted();
			}
		});
	}


	/**
	 * The percent goes straight to the bar. Null hides the whole row instead of showing an empty
	 * bar.
	 */
	public void setAverageRating(@Nullable Integer ratingPercent) {
		if (ratingPercent == null) {
			this.averageRatingContainer.setVisibility(View.GONE);
		} else {
			this.averageRatingContainer.setVisibility(View.VISIBLE);
			this.averageRatingBar.setRatingPercent(ratingPercent);
		}
	}

	public void setMyRating(@Nullable Integer ratingPercent) {
		if (ratingPercent == null) {
			this.myRatingContainer.setVisibility(View.GONE);
		} else {
			this.myRatingContainer.setVisibility(View.VISIBLE);
			this.myRatingBar.setRatingPercent(ratingPercent);
		}
	}


	@UiThread
	public void setBannerImage(@NonNull MainView _mainView, final @Nullable String _eventImageUrl) {
		// A null or empty URL hides the banner and returns before any click listener is attached
		// in this call.
		if(Utils.isStringNullOrEmpty(_eventImageUrl)) {
			this.bannerImageViewContainer.setVisibility(View.GONE);
			return;
		}

		this.bannerImageViewContainer.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams layoutParams = this.bannerImageView.getLayoutParams();
		// The height is the screen width divided by 1.875, truncated to int; a 1080 px wide screen
		// gives a 576 px tall banner. Setting the params back is what applies the new height.
		layoutParams.height = (int) (AndroidUtils.getScreenWidth(_mainView.getController().getMainActivity()) / 1.875f);
		this.bannerImageView.setLayoutParams(layoutParams);
		this.bannerImageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(_eventImageUrl));

		this.bannerImageViewContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ITEM_BACKGROUND_IMAGE_CLICK) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionListenerCallback) {
				_mainView.openPage(new FullImageDisplaySubPage(_mainView, _eventImageUrl));
				uiActionListenerCallback.onUIActionCompleted();
			}
		});
	}

	@UiThread
	public void setLocationInfo(@NonNull OLLController _controller, @Nullable String _locationName, @Nullable Double _latitude, @Nullable Double _longitude) {
		//set marker on the map if there is one
		if ((_latitude != null && _latitude != 0) || (_longitude != null && _longitude != 0)) {
			this.locationContainer.setVisibility(View.VISIBLE);
			this.locationView.setSelectedLocation(_controller, null, _latitude, _longitude);
		} else {
			this.locationContainer.setVisibility(View.GONE);
		}

		//set location info below the map
		if (Utils.isStringNullOrEmpty(_locationName)) {
			this.locationTextContainer.setVisibility(View.GONE);
		} else {
			this.locationTextContainer.setVisibility(View.VISIBLE);
			this.locationText.setText(_locationName);
		}
	}


	/**
	 * Class to gather the event attendance information from either an Event or a UserEvent
	 * Used to help us reuse code for both classes
	 */
	public static final class EventAttendanceController {

		/**
		 * Used by the rating runnable to reach the main view, and by locallySetAttendanceDataRun
		 * to read the school settings.
		 */
		private final OLLController controller;

		public final int eventId;
		public final List<Integer> attend_verification_methods;
		public final long eventEndTimeMillis; //in milliseconds
		public final int rating_scale_maximum;

		public final int avg_rating_percent; //-1 if not set
		public final int user_rating_percent; //-1 if not set

		public final boolean user_attend_verified;
		/**
		 * Opens the rating page for this event. Every value it passes was copied at construction,
		 * so a controller holds one snapshot of the event, and a new one is needed once the rating
		 * changes.
		 */
		public final @NonNull Runnable editMyRatingActionRunnable;


		public EventAttendanceController(@NonNull OLLController _controller, final @NonNull Event _event, @NonNull Callback<Event> _onRatingPageClosedCallback) {
			this.controller = _controller;
			this.eventId = _event.id;
			this.attend_verification_methods = _event.attend_verification_methods;
			// end is in seconds. The long literal 1000L keeps the multiplication in long
			// arithmetic; in int arithmetic, a value of 1,700,000,000 seconds times 1000 would
			// overflow.
			this.eventEndTimeMillis = _event.end * 1000L;
			this.rating_scale_maximum = _event.rating_scale_maximum;
			this.avg_rating_percent = _event.avg_rating_percent;
			this.user_rating_percent = _event.user_rating_percent;
			this.user_attend_verified = _event.user_attend_verified;
			this.editMyRatingActionRunnable = new Runnable() {

				@Override
				public void run() {
					Callback<Event> onRatingPageClosedCallback = _onRatingPageClosedCallback;


					MainView mainView = controller.getMainView();
					// Tells the rating page whether an existing rating is being edited. It is true
					// for any stored value other than -1.
					final boolean hasUserRating = EventAttendanceController.this.user_rating_percent != -1;
					mainView.openPage(new RatingSubPage<Event>(mainView, new RatableEventInterface(controller, eventId, user_rating_percent, hasUserRating)) {

						@Override
						public synchronized void kill() {
							// The page's own teardown runs first, and then the caller's callback
							// receives the page's updated content.
							super.kill();
							onRatingPageClosedCallback.result(this.getUpdatedContent());
						}
					});
				}
			};
		}

		/**
		 * Copies the same fields as the Event constructor, but the runnable opens a UserEvent
		 * rating page and returns a UserEvent to its callback.
		 */
		public EventAttendanceController(@NonNull OLLController _controller, final @NonNull UserEvent _event, @NonNull Callback<UserEvent> _onRatingPageClosedCallback) {
			this.controller = _controller;
			this.eventId = _event.id;
			this.attend_verification_methods = _event.attend_verification_methods;
			this.eventEndTimeMillis = _event.end * 1000L;
			this.rating_scale_maximum = _event.rating_scale_maximum;
			this.avg_rating_percent = _event.avg_rating_percent;
			this.user_rating_percent = _event.user_rating_percent;
			this.user_attend_verified = _event.user_attend_verified;
			this.editMyRatingActionRunnable = new Runnable() {

				@Override
				public void run() {
					Callback<UserEvent> onRatingPageClosedCallback = _onRatingPageClosedCallback;

					MainView mainView = controller.getMainView();
					final boolean hasUserRating = EventAttendanceController.this.user_rating_percent != -1;
					mainView.openPage(new RatingSubPage<UserEvent>(mainView, new RatableUserEventInterface(controller, eventId, user_rating_percent, hasUserRating)) {

						@Override
						public synchronized void kill() {
							super.kill();
							onRatingPageClosedCallback.result(this.getUpdatedContent());
						}
					});
				}
			};
		}
	}

	/**
	 * Called on each reminder spinner change. It is empty here, so a subclass overrides it to act
	 * on the new reminder.
	 */
	protected void reminderSelectedValueChanged() {
		//TO OVERRIDE
	}
}
