package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.listeners.OLLOnRatingPercentChangedListener;
import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.attendance.ratableobjects.RatableItemContent;
import com.dravizo.view.page.attendance.ratableobjects.RatableItemInterface;
import com.dravizo.view.page.attendance.ratableobjects.RatableServiceProviderInterface;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.generic.AbstractTransparentBackgroundSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.List;
import java.util.Map;

/**
 * This sub page displays a UI that allows to rate something
 *
 */
public class RatingSubPage<T> extends AbstractTransparentBackgroundSubPage {
	/**
	 * A checkin must be older than this many seconds before its provider is prompted for a rating:
	 * 60 * 60 = 3600 s, one hour.
	 */
	public static long CHECKIN_TIME_TO_RATE_SECONDS = 60 * 60;

	@Nullable private T updatedItem = null;
	
	/**
	 * Supplies the content, the submit request, the submit-button rule and whether the page may be
	 * closed.
	 */
	private final @NonNull RatableItemInterface<T> ratableItemInterface;

    /**
     * Constructor
     * @param main
     * @param ratableItemInterface
     */
    public RatingSubPage(final @NonNull MainView main, final @NonNull RatableItemInterface<T> ratableItemInterface) {
        super(main);
        this.ratableItemInterface = ratableItemInterface;
    }

    /*
     * 
     * UI elements
     */
    
    /**
     * Root scrollview of the page
     */
    private ScrollView rootScrollView;
    
    /**
     * Main UI
     */
    private AbstractWebImageView imageView;
    
    /**
     * title/subtitle
     */
    private TextView titleTextView;
    private TextView subTitleTextView;
    
    /**
     * Rating UI
     */
    private OLLTintableRatingBar ratingBar;
    
    private TextView ratingQuestionTextView;
    
    private EditText commentEditText;
    private TextView submitButton;

    // the initial UI setup, done before any data is loaded
    @Override
    protected void initSubComponents(final @NonNull View subLayout) {
        //get a reference to the root scroll view
        this.rootScrollView = (ScrollView) subLayout.findViewById(R.id.subpage_item_rating_root_scrollview);
        
        //get references to the main ui elements
        this.imageView = (AbstractWebImageView) subLayout.findViewById(R.id.subpage_item_rating_image_view);
        this.titleTextView = (TextView) subLayout.findViewById(R.id.subpage_item_rating_title_textview);
        this.subTitleTextView = (TextView) subLayout.findViewById(R.id.subpage_item_rating_subtitle_textview);
        
        //get reference to the rating ui items
        this.ratingBar = (OLLTintableRatingBar) subLayout.findViewById(R.id.subpage_item_rating_ratingbar);
        // The bar and the submit button stay disabled until the content has loaded and
        // refreshUIRun enables them.
        this.ratingBar.setEnabled(false);

        this.ratingQuestionTextView = (TextView) subLayout.findViewById(R.id.subpage_item_rating_question);
        this.commentEditText = (EditText) subLayout.findViewById(R.id.subpage_item_rating_comment_edittext);
        this.submitButton = (TextView) subLayout.findViewById(R.id.subpage_item_rating_submit_button);
        this.submitButton.setEnabled(false);
        
        // listen to push notifications and tell our listener
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public boolean onPushNotificationIntercepted(PushNotification notif) {
                // delegate everything to the RatableItemInterface + RatingSubPage (do not miss some important aspects of the parent method!)
                return RatingSubPage.this.ratableItemInterface.onPushNotificationIntercepted(notif) || super.onPushNotificationIntercepted(notif);
            }
        });
        
        // now that all the UI has been set up, refresh the UI
        // takes care of loading all the relevant data and showing the data
        this.refreshUI();
    }

    @Override
    protected void refreshUIImpl(final @Nullable Runnable doInUIWhenDone) {
        this.ratableItemInterface.fetchContent(new Callback<RatableItemContent<T>>() {
            @Override
            public void result(@Nullable final RatableItemContent result) {
                // A null result is treated as a load failure and closes the page rather than
                // showing empty content.
                if (result == null) {
                    // close page if we get an error
                    closeSubPage();
                } else {
                    // The fetch callback may arrive off the main thread, so the views are updated
                    // on the UI thread.
                    controller.getMainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            refreshUIRun(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * @param content to use
     */
    private void refreshUIRun(final @NonNull RatableItemContent content) {
        // Hiding the wait view also re-enables the inputs. The bar is disabled again just below
        // until setup finishes.
        this.setWaitViewVisible(false);
        
        this.imageView.setBitmapUrl(content.getThumbImageUrl());
        this.titleTextView.setText(content.getTitle());
        
        String subTitle = content.getSubTitle();
        // A null or empty subtitle hides the view instead of leaving a blank line.
        if (Utils.isStringNullOrEmpty(subTitle)) {
            this.subTitleTextView.setVisibility(View.GONE);
        }
        else {
            this.subTitleTextView.setVisibility(View.VISIBLE);
            this.subTitleTextView.setText(subTitle);
        }

        String ratingQuestionText = content.getQuestionText();
        // The question view is hidden the same way when there is no question text.
        if (Utils.isStringNullOrEmpty(ratingQuestionText)) {
            this.ratingQuestionTextView.setVisibility(View.GONE);
        }
        else {
            this.ratingQuestionTextView.setVisibility(View.VISIBLE);
            this.ratingQuestionTextView.setText(ratingQuestionText);
        }
        
        // disable the rating bar as well as prepare a rating change listener
        this.ratingBar.setEnabled(false);
        // -1 means the user has not rated yet
        boolean isExistingRating = content.getUserRatingPercent() != null && content.getUserRatingPercent().intValue() != -1;
        if (isExistingRating) {
            // if this is an existing rating, we need to display it
            this.ratingBar.setOnRatingBarChangeListener(new OLLOnRatingPercentChangedListener(OLLAAppAction.RATING_CHANGED) {
                @Override
                protected void onRatingPercentChangedImpl(final OLLTintableRatingBar ratingBar, final int newRatingPercent, final @NonNull OLLAUIActionListenerCallback callback) {
                    // only report the action once the UI has been initialised
                    if (RatingSubPage.this.ratingBar.isEnabled()) {
                        // The rating bar was manually changed by the user
                        callback.onUIActionCompleted();
                    }
                    
                    // update the submit button enabled/disabled state once a rating has been selected/an existing rating exists
                    updateSubmitButtonStateRun();
                }
            });
            // The bar is still disabled at this point, so the listener only refreshes the submit
            // button and reports no user action for this preset value.
            this.ratingBar.setRatingPercent(content.getUserRatingPercent());
            
            //set the comment if there is one
            this.commentEditText.setText(Utils.isStringNullOrEmpty(content.getUserFeedbackText()) ? "" : content.getUserFeedbackText());
            
            //display hint text, if necessary
            if (content.hasFeedbackHintText()) {
                // The hint is shown only when the content asks for it, otherwise it is cleared.
                this.commentEditText.setHint(R.string.rating_comment_hint);
            }
            else {
                this.commentEditText.setHint("");
            }
            
            // allow the users to update their rating
            this.submitButton.setText(R.string.update_rating);
        }
        else {
            // if this is a new rating...
            this.ratingBar.setOnRatingBarChangeListener(new OLLOnRatingPercentChangedListener(OLLAAppAction.RATING_CHANGED) {
                // A new rating scrolls to the submit button on every change, including the values
                // set by code during loading, not just the user's taps.
                @Override
                protected void onRatingPercentChangedImpl(final OLLTintableRatingBar ratingBar, final int newRatingPercent, final @NonNull OLLAUIActionListenerCallback callback) {
                    // make sure the user can see the submit button
                    RatingSubPage.this.rootScrollView.smoothScrollTo(0, RatingSubPage.this.submitButton.getTop());
                    
                    // only report the action once the UI has been initialised
                    if (RatingSubPage.this.ratingBar.isEnabled()) {
                        // The rating bar was manually changed by the user
                        callback.onUIActionCompleted();
                    }
                    
                    // update the submit button enabled/disabled state once a rating has been selected/an existing rating exists
                    updateSubmitButtonStateRun();
                }
            });
            this.commentEditText.setText("");
            // Comment edits re-evaluate the submit button only for a new rating. For an existing
            // rating, the button follows rating changes alone.
            this.commentEditText.addTextChangedListener(new TextWatcher() {
                
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
                
                @Override
                public void afterTextChanged(Editable s) {
                    // update the submit button enabled/disabled state once a character has been entered in the comment edit text or a character removed
                    updateSubmitButtonStateRun();
                }
            });
            
            // allow the users to submit a rating
            this.submitButton.setText(R.string.submit_rating);
        }
        
        //add the appropriate submit rating click listener
        this.submitButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ATTENDANCE_FEEDBACK) {
            @Override
            public void onClickImpl(final View view, final @NonNull OLLAUIActionListenerCallback callback) {
                //once clicked, make sure we show a loading icon
                RatingSubPage.this.setWaitViewVisible(true);
                
                //get the number of stars/percentage
                int ratingPercent = RatingSubPage.this.getUserRatingPercent();
                
                String feedback = RatingSubPage.this.commentEditText.getText().toString();
                                
                RatingSubPage.this.ratableItemInterface.putRating(ratingPercent, feedback, new Callback<RatableItemContent<T>>() {
                    @Override
                    public void result(@Nullable RatableItemContent<T> ratedItem) {
                        // A null result means the submit failed. Inputs are re-enabled and
                        // updatedItem is left as it was, so the user can submit again.
                        if (ratedItem == null) {
                            // We've had an issue when trying to fetch the updated rating
                            // make sure the user can try again
                            RatingSubPage.this.setWaitViewVisible(false);
                            return;
                        }
                        // The rated object is stored before the killed check, so getUpdatedContent
                        // returns it even if the page went away while the request ran.
                        updatedItem = ratedItem.getSourceObject();
                        if (killed) {
                            return;
                        }
                        AndroidUtils.showShortToastMessage(RatingSubPage.this.controller.getMainActivity(), R.string.thank_you_for_your_feedback);
                        // once done, we want to close the rating subpage
                        RatingSubPage.this.closeSubPage();
                        
                        // If another event needs to be rated, prompt for it
                        promptForForcedRatingIfNeeded(mainView, true);
                    }
                });
                
                // add the object name to the action details
                Map<String, String> eventProperties = new AnalyticsManager.EventPropertiesBuilder().build();
                eventProperties.put(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, RatingSubPage.this.titleTextView.getText().toString());
                // This is reported as soon as the request is started, not when it completes. The
                // object name is the title currently shown.
                callback.onUIActionCompleted(RatingSubPage.this.ratableItemInterface.getSubmitFeedbackExtraInt(), eventProperties);
            }
        });
        
        // This is applied after the branch above and while the bar is still disabled, so it
        // replaces any existing rating on screen and is not reported as a user change.
        if (this.ratableItemInterface.getInitialRatingAssignment() != null) {
            this.ratingBar.setRatingPercent(this.ratableItemInterface.getInitialRatingAssignment().intValue());
        }
        
        // enable the rating bar now that everything has loaded/set up
        this.ratingBar.setEnabled(true);

        // make sure the button is in the right state once the UI has finished loading
        this.updateSubmitButtonStateRun();
    }

    /**
     * @return the rating percent that the user has given
     */
    private int getUserRatingPercent() {
        // get the user selected rating
        return this.ratingBar.getRatingPercent();
    }
    
    @Override
    public boolean canBeClosedWithBackButton() {
        // Whether the page can be left without rating is decided by the interface; this is what
        // makes a prompt forced.
        return this.ratableItemInterface.canCloseWithoutRating();
    }
    
    @Override
    protected boolean canClickOutSideToClose() {
        // Tapping outside follows the same rule as the back button.
        return this.ratableItemInterface.canCloseWithoutRating();
    }
    
    @Override
    protected int getSoftInputMode() {
        // Pan keeps the layout size fixed and shifts the window so the focused comment field stays
        // above the keyboard.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    protected int getSubLayoutID() {
        return R.layout.subpage_item_rating_content;
    }

    /**
     * Checks that the remaining UI items have been initialized and then
     * sets the submit button enabled/disabled state as decided by the
     * ratable item interface for the current rating
     */
    private void updateSubmitButtonStateRun() {
        // This can run before initSubComponents has bound the views, for example from rating
        // listeners or wait-view changes, so it returns quietly until they exist.
        if (this.submitButton == null || this.ratingBar == null || this.commentEditText == null) {
            return; //the UI hasn't been established, exit
        }
        
        //update the submit button enabled status
        this.submitButton.setEnabled(this.ratableItemInterface.isSubmitButtonEnabled(this.getUserRatingPercent()));
    }

    /**
     * Call to notify the parent page to display this sub page, i.e. prompt the user for rating if necessary
     * @param mainView
     */
    public static void promptForForcedRatingIfNeeded(MainView mainView) {
        promptForForcedRatingIfNeeded(mainView, false);
    }
    
    /**
     * @param mainView
     * @param forceRecheck if true, the rating sub page will show even if already shown
     */    
    private static void promptForForcedRatingIfNeeded(MainView mainView, boolean forceRecheck) {
        // A normal call does nothing while a rating page is already on top, so rating pages do not
        // stack; after a submit, true is passed so the next pending rating is still offered.
        if (!forceRecheck && mainView.getPagesContainer().getTopPage() instanceof RatingSubPage) {
            return;
        }
        // Sources are tried in a fixed order: events, then user events, then service providers.
        // Each call starts at most one fetch.
        if (promptForEventRating(mainView)) {
            return;
        }
        if (promptForUserEventRating(mainView)) {
            return;
        }
        promptForServiceProviderRating(mainView);
    }
    
    /************************* EVENT RATING FORCING***************************/
    
    /**
     * If we have an event to rate, we fetch the event and open the page
     * @param mainView
     * @return true if we should rate an event (we are fetching the info!)
     */
    private static boolean promptForEventRating(final MainView mainView) {
        // figure out if an event needs to be rated
        if (!mainView.getController().getModel().getUnreadContentCounter().isUnratedAttendedEventListInitialized()) {
            // An unloaded list counts as nothing to rate, so the next source is tried.
            return false;
        }
        
        for (Event event : mainView.getController().getModel().getUnreadContentCounter().getUnratedAttendedEventList()) {
            // Event end times are in seconds, so the clock is divided by 1000 before comparing.
            // Only the first ended event is fetched; the method returns true even if the fetch
            // later finds it already rated.
            if (event.end < System.currentTimeMillis() / 1000) { // only rate older events!
                // this event should be rated...
                
                // fetch the event object
                mainView.getController().getWebserviceAPISubController().getEvent(event.id, new GetRequestCallBack<Event>() {
                    @Override
                    protected void requestResult(@Nullable Event fetchedEvent) {
                        // A failed fetch opens nothing and leaves the event in the list, so it is
                        // tried again on the next prompt.
                        if (fetchedEvent != null) {
                            // if the fetched event has not been rated yet
                            if (Integer.valueOf(-1).equals(fetchedEvent.user_rating_percent)) {
                                // we need to prompt the user to rate it!
                                // open the event details page with the ratings subpage open
                                mainView.openPage(new EventDetailsSubPage(mainView, fetchedEvent.id));
                            }
                            else {
                                // the event has been rated, so we will remove it from the list
                                // and prompt on next app open for the next item to rate!
                                mainView.getController().getModel().getUnreadContentCounter().removeUnratedAttendedEventFromList(fetchedEvent.id);
                            }
                        }
                    }
                });
                
                // we are fetching the event to rate
                return true;
            }
        }
        
        
        return false;
    }
    
    
    
    
    /************************* USER EVENT RATING FORCING***************************/
    
    /**
     * If we have an event to rate, we fetch the event and open the page
     * @param mainView
     * @return true if we should rate an event (we are fetching the info!)
     */
    private static boolean promptForUserEventRating(final MainView mainView) {
        // figure out if an event needs to be rated
        if (!mainView.getController().getModel().getUnreadContentCounter().isUnratedAttendedUserEventListInitialized()) {
            // An unloaded list means no user event is prompted, and the caller moves on to service
            // providers.
            return false;
        }
        
        for (UserEvent event : mainView.getController().getModel().getUnreadContentCounter().getUnratedAttendedUserEventList()) {
            // The same rules apply as for events: times are in seconds, and only the first ended
            // user event is fetched.
            if (event.end < System.currentTimeMillis() / 1000) { // only rate older events!
                // this event should be rated...
                
                // fetch the event object
                mainView.getController().getWebserviceAPISubController().getUserEvent(event.id, new GetRequestCallBack<UserEvent>() {
                    @Override
                    protected void requestResult(@Nullable UserEvent fetchedEvent) {
                        // A failed fetch leaves the user event in the list to be retried later.
                        if (fetchedEvent != null) {
                            // if the fetched event has not been rated yet
                            if (Integer.valueOf(-1).equals(fetchedEvent.user_rating_percent)) {
                                // we need to prompt the user to rate it!
                                // open the event details page with the ratings subpage open
                                mainView.openPage(new UserEventDisplaySubPage(mainView, fetchedEvent));
                            }
                            else {
                                // the event has been rated, so we will remove it from the list
                                // and prompt on next app open for the next item to rate!
                                mainView.getController().getModel().getUnreadContentCounter().removeUnratedAttendedUserEventFromList(fetchedEvent.id);
                            }
                        }
                    }
                });
                
                // we are fetching the event to rate
                return true;
            }
        }
        
        
        return false;
    }
    
    /************** SERVICE PROVIDER ************/
    private static void promptForServiceProviderRating(final MainView mainView) {
        // loop through all unchecked serive providers
        // and look to see if there is an old checkin that needs to be rated
        if (!mainView.getController().getModel().getUnreadContentCounter().isUnratedServiceProviderInitialized()) {
            return;
        }
        // Worked example: 3600 s * 1000 = 3,600,000 ms. If now is 10,000,000 ms, checkins before
        // 6,400,000 ms qualify.
        long RATE_TIME_MS = CHECKIN_TIME_TO_RATE_SECONDS*1000;
        long RATE_IF_OLDER_THAN_MS = System.currentTimeMillis() - RATE_TIME_MS;
    
        // LOOK AT UNREAD
        for (final CampusServiceProvider csp : mainView.getController().getModel().getUnreadContentCounter().getUnratedServiceProviderList()) {
            // Only the oldest unrated checkin is compared against the age limit. Its checkin_time
            // is in seconds and is scaled to ms for the comparison.
            UserVerifiedCheckin uvc = csp.getOldestUnratedUserVerifiedCheckin();
            // A provider with no unrated checkins is dropped locally and the scan continues.
            if (uvc == null) {
                // this service provider no longer has any checkins to rate... remove it!
                mainView.getController().getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(csp.id);
                continue;
            }
            
            // if the oldest unrated checkin is older than the rate time...
            if (uvc.checkin_time*1000L < RATE_IF_OLDER_THAN_MS) {
                // we should rate this service provider!
                // Fetch from web
                mainView.getController().getWebserviceAPISubController().getAllServiceProviderFeedbackNotRated(new Callback<List<CampusServiceProvider>>() {
                    @Override
                    public void result(@Nullable List<CampusServiceProvider> serviceProviders) {
                        // A failed request changes nothing locally, so the provider is checked
                        // again on the next prompt.
                        if (serviceProviders == null) {
                            return;
                        }
                        // Providers are matched by id. The server's fresh copy and its oldest
                        // checkin are used, and the one-hour age check is not repeated on them. A
                        // provider missing from the response is dropped from the local list.
                        for (CampusServiceProvider respondedSP : serviceProviders) {
                            if (respondedSP == null) {
                                continue;
                            }
                            if (respondedSP.id == csp.id) {
                                UserVerifiedCheckin uvc = respondedSP.getOldestUnratedUserVerifiedCheckin();
                                if (uvc == null) {
                                    // this service provider no longer has any checkins to rate... remove it!
                                    mainView.getController().getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(csp.id);
                                    continue;
                                }
                        
                                // open rating page
                                mainView.openPage(new RatingSubPage<>(mainView, new RatableServiceProviderInterface(mainView.getController(), respondedSP, uvc)));
                                return;
                            }
                        }
                        // if we get here, we did not find the service provider in the reponse
                        // it no longer has any unrated checkins so remove it form our list
                        mainView.getController().getModel().getUnreadContentCounter().removeUnratedServiceProviderFromList(csp.id);
                    }
                });
                // Only one provider request is started per call, however many providers qualify.
                return;
            }
        }
    }
    
    
    /***  EXTRA FUNCTIONALITY  ****/
    @Override
    public void setWaitViewVisible(final boolean waitViewVisible) {
    	// This may be called from request callbacks, so the input changes are posted to the UI
    	// thread. Disabling every input while waiting prevents a second submit.
    	super.setWaitViewVisible(waitViewVisible);
        
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
                RatingSubPage.this.ratingBar.setEnabled(!waitViewVisible);
                RatingSubPage.this.commentEditText.setEnabled(!waitViewVisible);
                RatingSubPage.this.submitButton.setEnabled(!waitViewVisible);
			}
		});
        
    }

    @Override
    public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
        return this.ratableItemInterface.getAnalyticsContext();
    }

    /**
     * Null until a submit succeeds.
     */
    @Nullable public T getUpdatedContent() {
        return this.updatedItem;
    }
}
