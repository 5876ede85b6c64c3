/*
 * Shows the events the current user attended, plugging its own analytics context, empty-state icon
 * and text, and title into the shared my-events subpage. getEvents pages through attended events
 * through the webservice sub-controller, using the given offset and count. It passes each result
 * on to the caller's callback.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.EventInterface;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UnifiedEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;

/**
 * MyAttendedEventsSubPage
 * Subpage that shows the events attended by the current user.
 *
 */
public class MyAttendedEventsSubPage extends AbstractMyEventsSubPage{

  public MyAttendedEventsSubPage(@NonNull MainView _mainView) {
    super(_mainView);
  }

  @Override
  @NonNull
  public OLLAAppContext getAnalyticsCurrentContext() {
    return OLLAAppContext.MY_ATTENDED_EVENTS;
  }

  @Override
  protected int getEmptyStateFooterIcon() {
    return R.drawable.my_profile_attended_events;
  }

  @Override
  @NonNull
  protected String getEmptyStateFooterPlaceHolderText() {
    return this.controller.getMainActivity().getString(R.string.my_attended_events_empty_placeholder_text);
  }

  @Override
  protected void getEvents(int _offsetFromMostRecent, int _totalToRetrieve, final GetRequestCallBack<ResourcesListResource<? extends EventInterface>> _callback) {
    // The request delivers a UnifiedEvent list, while the caller expects a wildcard EventInterface
    // list, so this inner callback bridges the two.
    this.controller.getWebserviceAPISubController().getUnifiedEventsAttended(_offsetFromMostRecent, _totalToRetrieve, new GetRequestCallBack<ResourcesListResource<UnifiedEvent>>() {
      @Override
      protected void requestResult (@Nullable ResourcesListResource<UnifiedEvent> _resource, int _resultCode, String _error) {
        // A null resource is passed on as null. In both branches the request's own result code and
        // error are replaced by 0 and an empty string.
        if(_resource == null){
          _callback.requestCompleted(null, 0, "");
        }
        else{
          // Builds a new resource around the fetched resourcesList rather than handing over the
          // fetched resource itself.
          _callback.requestCompleted(new ResourcesListResource<>(_resource.resourcesList), 0, "");
        }
      }
    });
  }

  @Override
  protected int getTitleStringResId() {
    return R.string.my_attended_events;
  }
}
