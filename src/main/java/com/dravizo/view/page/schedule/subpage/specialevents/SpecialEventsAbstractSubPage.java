package com.dravizo.view.page.schedule.subpage.specialevents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLListOnScrollDiffListener;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.uicomponents.OLLFABMenuOverlay;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * A sub-page listing special events, such as todos.
 */
public abstract class SpecialEventsAbstractSubPage<T> extends AbstractSubPage {

	/**
	 * Created in initComponents; refreshRun replaces its whole contents on each refresh.
	 */
	private OLLArrayAdapter<T> eventsListAdapter;
	private OLLAListView eventsListView;

	SpecialEventsAbstractSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	public int getInAnimation() {
		return ANIMATION_TOP_PAGE_SLIDES_UP;
	}

	@Override
	public int getOutAnimation() {
		return ANIMATION_TOP_PAGE_SLIDES_DOWN;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_special_events;
	}

	@Override
	public void initComponents(View rootSubpageView) {

		// Held in a final local so the scroll listener below can fade it in and out.
		final OLLFABMenuOverlay fabOverlay = (OLLFABMenuOverlay) rootSubpageView.findViewById(R.id.subpage_special_events_fab_overlay);
		if (this.isRedAddButtonVisible()) {
			fabOverlay.setVisibility(View.VISIBLE);
			fabOverlay.setOnAddButtonClickListener(this.controller.getMainActivity(), new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
					SpecialEventsAbstractSubPage.this.actionAddButton(uiActionCallback);
				}
			});
		} else {
			fabOverlay.setVisibility(View.GONE);
		}
		
		this.eventsListView = (OLLAListView) rootSubpageView.findViewById(R.id.subpage_special_events_listview);

		View bottomActionButton = rootSubpageView.findViewById(R.id.subpage_special_events_bottom_action_button);
		// Shown only together with the add button, so pages without the add button also lack this
		// button.
		bottomActionButton.setVisibility(this.isRedAddButtonVisible() ? View.VISIBLE : View.GONE);
		bottomActionButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.COMPLETED_TODOS) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
				SpecialEventsAbstractSubPage.this.openPage(new CompletedTodosSubPage(SpecialEventsAbstractSubPage.this.mainView));
				uiActionCallback.onUIActionCompleted();
			}
		});
		
		// The layout resource is unused for rows, since ollGetView builds each row through
		// CalendarEventViewHolder, passing convertView on so it can be reused.
		this.eventsListAdapter = new OLLArrayAdapter<T>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				return CalendarEventDisplay.CalendarEventViewHolder.getViewHolderRootView(SpecialEventsAbstractSubPage.this.controller.getMainView(), parent, convertView, toDisplayableUserEvent(getItem(position)));
			}
		};
		this.eventsListView.setAdapter(this.eventsListAdapter);
		// The hide-on-scroll listener is attached only when the overlay can be visible at all.
		if (this.isRedAddButtonVisible()) {
			this.eventsListView.addOnScrollListener(new OLLListOnScrollDiffListener() {
				
				@Override
				public void onScrollChangedBy(int listViewDY) {

					int firstVisiblePosition = SpecialEventsAbstractSubPage.this.eventsListView.getFirstVisiblePosition();
					int lastVisiblePosition = SpecialEventsAbstractSubPage.this.eventsListView.getLastVisiblePosition();
					// The overlay hides only when the list is scrolled away from the top and the
					// last row is visible; for example, 20 rows with rows 5 to 19 visible hide it,
					// while a list whose first row is visible keeps it.
					boolean hidden = firstVisiblePosition != 0 && lastVisiblePosition == SpecialEventsAbstractSubPage.this.eventsListView.getCount() - 1;
					
					if (hidden) {
						// Checking the current visibility first avoids restarting the fade on
						// every scroll step.
						if (fabOverlay.getVisibility() == View.VISIBLE) {
							AndroidUtils.setViewVisibleWithFadeAnimation(fabOverlay, View.GONE);
						}
					} else {
						if (fabOverlay.getVisibility() != View.VISIBLE) {
							AndroidUtils.setViewVisibleWithFadeAnimation(fabOverlay, View.VISIBLE);
						}
					}
					
				}
				
				@Override
				public void onScrollFromTopChanged(int effectiveScrollY) {}
			});
		}
		this.eventsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> adapterView, View view, int position, long id, OLLAUIActionListenerCallback uiActionCallback) {
				
				// Cast unchecked to T, since the adapter is filled only from getEvents results.
				Object selectedItem = SpecialEventsAbstractSubPage.this.eventsListView.getItemAtPosition(position);
				SpecialEventsAbstractSubPage.this.eventRowClicked((T) selectedItem);
				uiActionCallback.onUIActionCompleted(SpecialEventsAbstractSubPage.this.getEventId((T) selectedItem));
				
			}
		});
		
		// Any of these three schedule changes re-fetches and redraws the whole list.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void scheduleDBCacheInvalidated() {
				SpecialEventsAbstractSubPage.this.refreshUI();
			}
			
			@Override
			public void userEventChanged(UserEvent userEvent) {
				SpecialEventsAbstractSubPage.this.refreshUI();
			}
			
			@Override
			public void userEventRemoved(int eventId) {
				SpecialEventsAbstractSubPage.this.refreshUI();
			}
		});
		
	}
	
	protected abstract void getEvents(Callback<List<T>> _callback);
	protected abstract CalendarEventDisplay.DisplayableUserEvent toDisplayableUserEvent(T event);
	protected abstract boolean isRedAddButtonVisible();

	protected abstract void eventRowClicked(T event);
	
	protected abstract Integer getEventId(@Nullable T event);
	@Nullable
	protected abstract Long getEventStartTimeMillis(@Nullable T event);

	@Override
	public void refreshUI() {
		super.refreshUI();

		// The result is routed through runOnUiThread so the adapter and views change on the UI
		// thread whatever thread getEvents answers on.
		this.getEvents(new Callback<List<T>>() {
			@Override
			public void result(@Nullable final List<T> _result) {
				SpecialEventsAbstractSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SpecialEventsAbstractSubPage.this.refreshRun(_result);
						// The wait view is hidden after the list is filled, including when the
						// result was null.
						SpecialEventsAbstractSubPage.this.setWaitViewVisible(false);
					}
				});
			}
		});
	}

	private void refreshRun(@Nullable List<T> _result) {

		// Clear then re-add: a null result leaves the list empty instead of keeping stale rows.
		this.eventsListAdapter.clear();

		if (_result != null) {
			for(T event : _result) {
				this.eventsListAdapter.add(event);
			}
		}

		this.eventsListAdapter.notifyDataSetChanged();
		// Posting defers the scroll until the list view has handled the data change, so
		// setSelection works on the new rows.
		this.eventsListView.post(new Runnable() {
			@Override
			public void run() {
				SpecialEventsAbstractSubPage.this.scrollListViewToInitialPostRefreshPosition();
			}
		});
	}

	/**
	 * Set on the first scroll so later refreshes triggered by schedule changes do not move the
	 * list again.
	 */
	private boolean alreadyScrolledOnce = false;
	private void scrollListViewToInitialPostRefreshPosition() {
		if (this.alreadyScrolledOnce) {
			return;
		}
		this.alreadyScrolledOnce = true;
		
		GregorianCalendar todayCalendar = new GregorianCalendar();
		todayCalendar.setTimeInMillis(System.currentTimeMillis());
		int todaysYear = todayCalendar.get(GregorianCalendar.YEAR);
		int todaysMonth = todayCalendar.get(GregorianCalendar.MONTH);
		int todaysDate = todayCalendar.get(GregorianCalendar.DATE);
		// Clearing every field and setting back only year, month and date yields midnight at the
		// start of today in the default time zone; for example, 15:30 becomes 00:00 of the same
		// day.
		todayCalendar.clear();
		todayCalendar.set(GregorianCalendar.YEAR, todaysYear);
		todayCalendar.set(GregorianCalendar.MONTH, todaysMonth);
		todayCalendar.set(GregorianCalendar.DATE, todaysDate);
		long todaysTodayMidnightTimestamp = todayCalendar.getTimeInMillis();

		// Picks the first row whose start is strictly after midnight; null start times are
		// skipped, no match leaves the last index and an empty list keeps 0; for example, starts
		// of yesterday, null, today 09:00 and tomorrow select index 2.
		int selectedPos = 0;
		for(int i = 0; i < this.eventsListAdapter.getCount(); i++) {

			T element = this.eventsListAdapter.getItem(i);
			Long elementStartTimeMillis = getEventStartTimeMillis(element);
			if (elementStartTimeMillis != null && elementStartTimeMillis > todaysTodayMidnightTimestamp) {
				selectedPos = i;
				break;
			}
			selectedPos = i;
		}

		this.eventsListView.setSelection(selectedPos);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Loading here fills the list each time the page is added to the view.
		this.refreshUI();
	}
	
	
}
