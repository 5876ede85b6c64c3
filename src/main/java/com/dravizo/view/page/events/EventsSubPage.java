/*
 * Lists campus events in a paged pull-to-refresh list. Without a store id it lists all campus
 * events, filtered by the search text; with one it lists only that store's events and hides
 * search. A search runs by reloading the adapter, and refreshQuery reads the current search text
 * on each page request. Tapping a row opens EventDetailsSubPage and logs the event's title with
 * the analytics action.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.List;

public class EventsSubPage extends AbstractSubPage {

    /**
     * Null lists all campus events with search enabled. A value lists only that store's events.
     */
    @Nullable
    private final Integer storeId;

    // UI components
    private PullToRefreshListViewContainer eventsListView;
    private AbstractFeedArrayAdapter<Event> eventsListAdapter;

    public EventsSubPage(MainView _mainView) {
        this(_mainView, null);
    }

    /**
     * @param _mainView
     * @param _storeId when set, only the events of this store are listed
     */
    public EventsSubPage(MainView _mainView, @Nullable Integer _storeId) {
        super(_mainView);
        this.storeId = _storeId;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_EVENT_LIST;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_events;
    }

    @Override
    protected int getSoftInputMode() {
        return LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.events;
    }

    @Override
    public void initComponents(View _view) {

        this.eventsListView = (PullToRefreshListViewContainer) _view.findViewById(R.id.page_events_pulltorefreshlistview);


        // performSearch ignores _query and just reloads the newest items, because refreshQuery
        // reads getCurrentSearchText itself. It reports a null list because results appear in the
        // feed, not in a suggestion list.
        final UITitleSearchInfo uiSearchInfo = new UITitleSearchInfo<String>(this.controller.getMainActivity(), this, _view) {
            @Override
            protected void performSearch(String _query, final Callback<List<String>> _callback) {
                EventsSubPage.this.eventsListAdapter.refreshMostRecent(new Runnable() {
                    @Override
                    public void run() {
                        _callback.result(null);
                    }
                });
            }

            @Override
            protected void searchResultListChanged(List<String> _list) {}
        };

        // In store mode the search button is hidden, and refreshQuery never reads the search text.
        if (this.storeId != null) {
            this.setSearchButtonVisible(false);
        }

        this.eventsListAdapter = new AbstractFeedArrayAdapter<Event>(this.mainView.getController().getMainActivity(), this.eventsListView) {

            @Override
            protected View getEmptyStateFooterView() {
                // The empty-state footer shows only the no-results text, with no icon, button or
                // action.
                return AbstractFeedArrayAdapter.createFooterView(EventsSubPage.this.controller.getMainActivity(), null,
                        EventsSubPage.this.controller.getMainActivity().getString(R.string.no_search_results), null, null);
            }

            @Override
            protected View createView(int _position, Event _object, ViewGroup _parent, View _convertView) {
                // The row is built from getItem(_position) rather than the passed _object.
                Event item = this.getItem(_position);

                return OLLListElementDisplay.getViewForEvent(EventsSubPage.this.controller, _convertView, _parent, item);
            }

            @Override
            protected int getObjectId(Event _object) {
                return _object.id;
            }

            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {

                // The branch is chosen on every page request, so a store page always uses the club
                // endpoint and never sends a search term.
                if (EventsSubPage.this.storeId == null) {

                    String term = uiSearchInfo.getCurrentSearchText();
                    EventsSubPage.this.controller.getWebserviceAPISubController().getCampusEvents(_start, _end, term, new GetRequestCallBack<ResourcesListResource<Event>>() {

                        @Override
                        protected void requestResult(ResourcesListResource<Event> _resource) {
                            queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
                        }
                    });
                }
                else {

                    EventsSubPage.this.controller.getWebserviceAPISubController().getEventsForCampusClub(EventsSubPage.this.storeId, _start, _end, new GetRequestCallBack<ResourcesListResource<Event>>() {

                        @Override
                        protected void requestResult(ResourcesListResource<Event> _resource) {
                            queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
                        }
                    });
                }
            }
        };
        this.eventsListView.setAdapter(this.eventsListAdapter);

        this.eventsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, OLLAUIActionListenerCallback _callback) {
                // Taken from the list view's adapter and cast to Event. A null item is skipped, so
                // no page opens.
                Event event = (Event) EventsSubPage.this.eventsListView.getListView().getAdapter().getItem(_position);
                if (event != null) {
                    EventsSubPage.this.openPage(new EventDetailsSubPage(EventsSubPage.this.mainView, event.id));
                    // Analytics receive the event id plus its title as the object name.
                    AnalyticsManager.EventPropertiesBuilder properties = new AnalyticsManager.EventPropertiesBuilder();
                    properties.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, event.title);
                    _callback.onUIActionCompleted(Integer.valueOf(event.id), properties.build());

                }
            }
        });

        // Scrolling the list hides the soft keyboard opened from the search field.
        this.eventsListView.getListView().addOnScrollListenerHidingSoftKeyboard(uiSearchInfo.getSearchEditText());

        this.refreshUI();
    }

    /**
     * Only reloads the newest items; unlike the base behaviour, super.refreshUI is not called.
     */
    @Override
    public void refreshUI() {
        this.eventsListAdapter.refreshMostRecent();
    }
}
