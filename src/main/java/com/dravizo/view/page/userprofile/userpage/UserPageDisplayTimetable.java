/*
 * Shows another user's courses as a read-only timetable, or a locked message when the timetable
 * cannot be shown. refreshUIRun first hides both views, then fetches the courses only when the
 * user is a friend who shares their calendar, and shows the locked message in every other case.
 * The fetched course times become time slots that are also grouped by calendar name, and when any
 * named calendar exists a selector button switches the timetable between calendars.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.timeobjects.TimeSlot;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.timetable.TimetableUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserPageDisplayTimetable extends AbstractUserPageDisplay {
    
    
    
    private TextView timetableLockedTextView;
    private View timetableContainer;
    private TimetableUI timetableUI;
    private TextView calendarSelectionButton;
    
    
    public UserPageDisplayTimetable(OLLController controller, MainView main_view, OtherUserSubPage parent_page) {
        super(controller, main_view, parent_page);
    }

    @Override
    public int getTitleStringResId() {
        return R.string.timetable;
    }
    

    @Override
    public int getLayoutID() {
        return R.layout.subpage_other_user_timetable;
    }
    
    

    @Override
    public void initComponents(View sub_page_view) {
        this.timetableLockedTextView = (TextView)sub_page_view.findViewById(R.id.subpage_other_user_timetable_locked_textview);
        this.timetableContainer = sub_page_view.findViewById(R.id.subpage_other_user_timetable_timetable_container);
        this.timetableUI = (TimetableUI)sub_page_view.findViewById(R.id.subpage_other_user_timetable_timetableui);
        // Editing is turned off because this page only displays another user's timetable.
        this.timetableUI.setTimetableEditionEnabled(false);
        
        this.calendarSelectionButton = (TextView)sub_page_view.findViewById(R.id.subpage_other_user_timetable_calendar_selection_button);
    }
    
    
    private void refreshUIFriendNonPrivate(){
        // The courses are requested by the id in the page params, not by otherUser.id.
        this.controller.getWebserviceAPISubController().getOtherUserSchoolCourses(this.parentPage.getPageParams().otherUserId, new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {

            @Override
            protected void requestResult(final ResourcesListResource<SchoolCourse> _resource) {
                UserPageDisplayTimetable.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // A null resource is passed on as a null list, which produces an empty
                        // timetable and a hidden selector button.
                        refreshUIFriendRun(_resource == null ? null : _resource.resourcesList);
                    }
                });
            }
        });
    }
    
    /**
     * Shows the locked message, hides the timetable and drops the wait view, all on the current
     * thread.
     */
    private void refreshUIFriendPrivateRun(){
        this.timetableLockedTextView.setVisibility(View.VISIBLE);
        this.timetableContainer.setVisibility(View.GONE);
        this.parentPage.setWaitViewVisible(false);
    }
    
    
    private void refreshUIFriendRun(@Nullable List<SchoolCourse> resources_list){
        final Map<String, List<TimeSlot>> calendarNameToTimeSlots = new HashMap<String, List<TimeSlot>>();
        List<TimeSlot> timetableTimeSlotList = new ArrayList<TimeSlot> ();
        
        // The null check sits in the loop condition, so a null list simply skips the loop.
        for (int i = 0; resources_list != null && i < resources_list.size(); i++) {
            SchoolCourse schoolCourse = resources_list.get(i);
            // Every course gets the same branding color, so slots are told apart by course code,
            // not by color.
            int color = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
            
            for (int j = 0; j < schoolCourse.time_info.size(); j++) {
                SchoolCourseTime schoolCourseTime = schoolCourse.time_info.get(j);
                
                String calendarName = schoolCourseTime.calendar_name;
                
                // Start and end are divided by 3600.0 to give fractional hours, so 30600 becomes
                // 8.5.
                TimeSlot timeSlot = new TimeSlot(schoolCourseTime, UserEvent.getGregorianCodeFromDayCode
                        (schoolCourseTime.day_of_week), schoolCourseTime.start_time / 3600.0, schoolCourseTime.end_time / 3600.0,
                        color, schoolCourse.course_code);
                timetableTimeSlotList.add(timeSlot);
                
                // Slots with no calendar name go only into the full list and never into a calendar
                // group.
                if(calendarName != null){
                    List<TimeSlot> calendarTimeslotList = calendarNameToTimeSlots.get(calendarName);
                    if(calendarTimeslotList == null){
                        calendarTimeslotList = new ArrayList<TimeSlot>();
                    }
                    calendarTimeslotList.add(timeSlot);
                    // The put is repeated for existing lists too; it stores the same list, so
                    // nothing is lost.
                    calendarNameToTimeSlots.put(calendarName, calendarTimeslotList);
                }
            }
        }
        
        // With no named calendars the full list is shown and the selector stays hidden.
        if (calendarNameToTimeSlots.keySet().isEmpty()){  //Hide button if there are no named calendars
            this.calendarSelectionButton.setVisibility(View.GONE);
        }
        else{
            this.calendarSelectionButton.setVisibility(View.VISIBLE);
            AndroidUtils.OLLMultiChoiceDialogParams ps = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 0);
            ps.setTitle(R.string.terms);
            // HashMap order is unspecified, so the order of choices in the dialog can vary.
            for(final String calendarName : calendarNameToTimeSlots.keySet()){
                final List<TimeSlot> calendarTimeSlots = calendarNameToTimeSlots.get(calendarName);
                ps.addChoice(OLLAAppAction.DIALOG_OPTION_OTHER_USER_TIMETABLE_SEMESTER).setName(calendarName).setRunnable(new Runnable() {
                    
                    @Override
                    public void run() {
                        UserPageDisplayTimetable.this.calendarSelectionButton.setText(calendarName);
                        // Picking a calendar relabels the button and shows only that calendar's
                        // slots.
                        UserPageDisplayTimetable.this.timetableUI.setTimetableTimeSlotList(0, new ArrayList<>(), calendarTimeSlots);
                    }
                });
                
                
            }
            // The first key from the map's iterator becomes the initial selection.
            String firstCalendarName = calendarNameToTimeSlots.keySet().iterator().next();
            this.calendarSelectionButton.setText(firstCalendarName);
            // The full list is replaced by that calendar's slots, so unnamed slots are not shown
            // whenever a named calendar exists.
            timetableTimeSlotList = calendarNameToTimeSlots.get(firstCalendarName);
            final AndroidUtils.OLLMultiChoiceDialogParams params = ps;
            this.calendarSelectionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.OTHER_USER_TIMETABLE_SEMESTER_SELECTION_BUTTON) {
                
                @Override
                public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                    AndroidUtils.showMultiChoiceDialog(params);
                    callback.onUIActionCompleted();
                }
            });
        }
        
        
        this.timetableUI.setTimetableTimeSlotList(0, new ArrayList<>(), timetableTimeSlotList);
        
        
        this.timetableContainer.setVisibility(View.VISIBLE);
        this.timetableLockedTextView.setVisibility(View.GONE);
        this.parentPage.setWaitViewVisible(false);
    }
    
    @Override
    public void refreshUIRun() {
        // Returns early unless the user and all three friendship flags are non-null, which also
        // keeps the is_friend unboxing below from failing.
        if (this.parentPage.otherUser == null || this.parentPage.otherUser.is_friend == null || this.parentPage.otherUser.pending_friend_request_received == null || this.parentPage.otherUser.pending_friend_request_sent == null){
            //not fully initialized
            return;
        }
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                UserPageDisplayTimetable.this.timetableContainer.setVisibility(View.GONE);
                UserPageDisplayTimetable.this.timetableLockedTextView.setVisibility(View.GONE);
            }
        });
        
        
        
        // Only a friend whose user_cal_share is explicitly true gets a fetch; a null share setting
        // counts as private.
        if (this.parentPage.otherUser.is_friend){
            //friend
            if (Boolean.TRUE.equals(this.parentPage.otherUser.user_cal_share)){
                //not private
                refreshUIFriendNonPrivate();
            }
            else {
                //private
                refreshUIFriendPrivateRun();
            }
        }
        else {
            //not friend
            refreshUIFriendPrivateRun();
        }
    }
   

    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.OTHER_USER_TIMETABLE;
    }
    
}
