/*
 * Lists the user's own events in a paged pull-to-refresh list. Subclasses supply the fetch
 * (getEvents) and the empty-state icon and text. initComponents builds a feed adapter whose
 * refreshQuery hands each requested range to getEvents and passes the reply back through
 * queryResult. Row taps go through actionEventClick, which unwraps a UnifiedEvent and picks a
 * details page from the concrete event type. refreshUI uses the adapter, so it only works once
 * initComponents has run.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.EventInterface;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UnifiedEvent;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

public abstract class AbstractMyEventsSubPage extends AbstractSubPage {

    /**
     * Created in initComponents and used by refreshUI, so refreshUI must not run before
     * initComponents has assigned it.
     */
    private AbstractFeedArrayAdapter<EventInterface> eventsListAdapter;


    AbstractMyEventsSubPage(@NonNull MainView _mainView) {
        super(_mainView);
    }

    @Override
    protected final int getLayoutID() {
        return R.layout.subpage_my_events;
    }

    /**
     * @return the empty state view footer text string
     */
    @NonNull
    protected abstract String getEmptyStateFooterPlaceHolderText();

    /**
     * @return the empty state view footer icon resource id
     */
    protected abstract int getEmptyStateFooterIcon();

    /**
     * Fetches the rows from _start to _end. The adapter only receives rows when _callback's
     * requestResult fires, because that call forwards the resource unchanged to queryResult.
     */
    protected abstract void getEvents(int _start, int _end, GetRequestCallBack<ResourcesListResource<? extends EventInterface>> _callback);

    /**
     * Unwraps a UnifiedEvent to its eventObj so the type checks below see the wrapped object. An
     * Event opens EventDetailsSubPage by its own id. A UserEvent of type CAMPUS_EVENT opens
     * EventDetailsSubPage by extra_id. Any other UserEvent opens UserEventDisplaySubPage. Other
     * types leave page null, and nothing opens.
     */
    private void actionEventClick(@NonNull EventInterface _eventInterface) {
        EventInterface eventInterface = _eventInterface;
        if (eventInterface instanceof UnifiedEvent) {
            eventInterface = ((UnifiedEvent) eventInterface).eventObj;
        }

        AbstractSubPage page = null;
        if (eventInterface instanceof Event) {
            page = new EventDetailsSubPage(this.mainView, eventInterface.getId());
        }
        else if (eventInterface instanceof UserEvent) {
            UserEvent userEvent = (UserEvent) eventInterface;
            // type 3 user events refer to a campus event through extra_id
            if (userEvent.type == UserEvent.UserEventType.CAMPUS_EVENT) {
                // Opened here directly while page stays null, so the check at the end does not
                // open a second page.
                this.openPage(new EventDetailsSubPage(this.mainView, userEvent.extra_id));
            }
            else {
                page = new UserEventDisplaySubPage(this.mainView, eventInterface.getId());
            }
        }

        if (page != null) {
            this.openPage(page);
        }
    }

    /**
     * @return the empty state view footer action
     */
    @NonNull
    private OLLAOnClickListener getEmptyStateFooterAction() {
        // The empty-state button leads to the general event list and is tagged with the
        // BROWSE_EVENTS analytics action.
        return new OLLAOnClickListener(OLLAAppAction.BROWSE_EVENTS) {
            @Override
            public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
                AbstractMyEventsSubPage.this.openPage(new EventsSubPage(AbstractMyEventsSubPage.this.mainView));
            }
        };
    }

    /**
     * @return the empty state view footer action button text
     */
    @NonNull
    private String getEmptyStateFooterActionButtonText() {
        return this.controller.getMainActivity().getString(R.string.browse_events);
    }

    /**
     * Package-private hook that subclasses may override. Null means the adapter keeps its own
     * default count, and any non-null value replaces it (see the adapter override below).
     */
    @Nullable
    Integer getListRefreshMostRecentItemCount() {
        return null;
    }

    @Override
    protected void initComponents(View _view) {
        PullToRefreshListViewContainer eventsListView = (PullToRefreshListViewContainer) _view.findViewById(R.id.subpage_my_events_pulllistview);

        // The anonymous adapter calls back into this page's abstract hooks each time it builds a
        // footer or a row.
        this.eventsListAdapter = new AbstractFeedArrayAdapter<EventInterface>(this.controller.getMainActivity(), eventsListView) {

            @Override
            protected View getEmptyStateFooterView() {
                return AbstractFeedArrayAdapter.createFooterView(AbstractMyEventsSubPage.this.controller.getMainActivity(),
                        AbstractMyEventsSubPage.this.getEmptyStateFooterIcon(),
                        AbstractMyEventsSubPage.this.getEmptyStateFooterPlaceHolderText(),
                        AbstractMyEventsSubPage.this.getEmptyStateFooterActionButtonText(),
                        AbstractMyEventsSubPage.this.getEmptyStateFooterAction());
            }

            @Override
            protected View getLoadFailedStateFooterView() {
                return this.createFooterViewForRefreshAction(AbstractMyEventsSubPage.this.controller.getMainActivity(),
                        AbstractMyEventsSubPage.this.controller.getMainActivity().getString(R.string.refresh));
            }

            @Override
            protected View createView(int _position, EventInterface _object, ViewGroup _parent, View _convertView) {
                return OLLListElementDisplay.getViewForEvent(AbstractMyEventsSubPage.this.controller, _convertView, _parent, _object);
            }

            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
                // The adapter's range is passed through as is. The request id and result string
                // are ignored.
                AbstractMyEventsSubPage.this.getEvents(_start, _end, new GetRequestCallBack<ResourcesListResource<? extends EventInterface>>() {
                    @Override
                    protected void requestResult(@Nullable ResourcesListResource<? extends EventInterface> _resource, int _requestId, String _resultString) {
                        queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
                    }
                });

            }

            @Override
            protected int getObjectId(EventInterface _object) {
                return _object.getId();
            }

            // If a subclass hook returns 20, the adapter refreshes 20 of the most recent items. If
            // it returns null, super's count is used.
            @Override
            protected int getListRefreshMostRecentItemCount() {
                Integer customCount = AbstractMyEventsSubPage.this.getListRefreshMostRecentItemCount();
                if (customCount == null) {
                    return super.getListRefreshMostRecentItemCount();
                }
                return customCount.intValue();
            }

        };
        eventsListView.setAdapter(this.eventsListAdapter);

        eventsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
                // Rows that are null or not an EventInterface are ignored, so no page opens and
                // the analytics callback is never completed for them.
                Object item = eventsListView.getListView().getItemAtPosition(_position);
                if ((item != null) && (item instanceof EventInterface)) {
                    EventInterface eventInterface = (EventInterface) item;

                    AbstractMyEventsSubPage.this.actionEventClick(eventInterface);
                    // Reports the id of the tapped list item itself. For a UnifiedEvent this is
                    // the wrapper's id, not the id of the unwrapped event.
                    _callback.onUIActionCompleted(Integer.valueOf(eventInterface.getId()));

                }
            }
        });

        // Triggers the first load of the list.
        this.refreshUI();
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        // Runs the base refresh first, then reloads the newest items through the adapter.
        this.eventsListAdapter.refreshMostRecent();
    }

}
