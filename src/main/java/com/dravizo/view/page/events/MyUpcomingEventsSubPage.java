/*
 * Shows the current user's upcoming campus events in the shared my-events subpage, with its own
 * analytics context, empty-state icon and text, and title. Events come from the schedule manager
 * rather than the webservice. After the base components are set up, a schedule listener calls
 * refreshUI whenever a user event changes or is removed, so the list follows schedule edits.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.EventInterface;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;

import java.util.List;

/**
 * MyUpcomingEventsSubPage
 * Subpage that shows the upcoming events of the current user.
 *
 */
public class MyUpcomingEventsSubPage extends AbstractMyEventsSubPage{

  public MyUpcomingEventsSubPage(@NonNull MainView _mainView) {
    super(_mainView);
  }

  @Override
  @NonNull
  public OLLAAppContext getAnalyticsCurrentContext() {
    return OLLAAppContext.MY_UPCOMING_EVENTS;
  }

  @Override
  protected int getEmptyStateFooterIcon() {
    return R.drawable.my_profile_upcoming_events;
  }

  @Override
  @NonNull
  protected String getEmptyStateFooterPlaceHolderText() {
    return this.controller.getMainActivity().getString(R.string.my_upcoming_events_empty_placeholder_text);
  }

  @Override
  protected void getEvents(int _offsetFromMostRecent, int _totalToRetrieve, final GetRequestCallBack<ResourcesListResource<? extends EventInterface>> _callback) {
    // The offset and count are not passed on, so the schedule manager's list is forwarded as a
    // single result.
    this.controller.getScheduleManager().getUpcomingCampusEvents(new Callback<List<UserEvent>>() {
      @Override
      public void result(@Nullable List<UserEvent> _result) {
        // A null list stays null and any other list is wrapped as it is. The result code and error
        // are always 0 and an empty string.
        if(_result == null){
          _callback.requestCompleted(null, 0, "");
        }
        else{
          _callback.requestCompleted(new ResourcesListResource<>(_result), 0, "");
        }
      }
    });
  }

  @Override
  @Nullable
  protected Integer getListRefreshMostRecentItemCount() {
    // Gives the largest int rather than null, matching a list that getEvents fetches without
    // paging.
    return Integer.MAX_VALUE;
  }

  @Override
  protected int getTitleStringResId() {
    return R.string.my_upcoming_events;
  }

  @Override
  protected void initComponents(View _view) {
    // The base setup runs before the listener is registered, so no schedule callback reaches this
    // page before its components exist.
    super.initComponents(_view);
    this.addScheduleListener(new OLLScheduleAdapter(){
      @Override
      public void userEventChanged (UserEvent _changedEvent) {
        MyUpcomingEventsSubPage.this.refreshUI();
      }
      @Override
      public void userEventRemoved (int _removedUserEventId) {
        MyUpcomingEventsSubPage.this.refreshUI();
      }
    });
  }

}
