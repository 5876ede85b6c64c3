/*
 * Drives AbstractFeedArrayAdapter through a ListView in a real activity, with a subclass that
 * records each query instead of running it. Each test answers the recorded queries itself through
 * queryResult and idles the main looper, then checks the shown items, the footer and how many
 * queries were asked for. This covers paging as the end of the list scrolls into view, duplicates
 * and ignored items, refreshing, failure and empty states, results from other threads and
 * single-item updates.
 */
package com.dravizo.androidutils.view.uicomponents.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractFeedArrayAdapterTest {

	/**
	 * Identity for duplicate checks is the id; the name only serves the row text and the ignore
	 * rule.
	 */
	private static final class Item {
		final int id;
		final String name;

		Item(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** a query the adapter asked for */
	private static final class Query {
		final int start;
		final int end;
		final Runnable preRunnable;
		final Runnable postRunnable;

		Query(int start, int end, Runnable preRunnable, Runnable postRunnable) {
			this.start = start;
			this.end = end;
			this.preRunnable = preRunnable;
			this.postRunnable = postRunnable;
		}
	}

	private Activity activity;
	private ListView listView;
	private FeedAdapter adapter;
	/**
	 * Every page query the adapter asks for, oldest first; lastQuery reads the end.
	 */
	private final List<Query> queries = new ArrayList<>();
	/**
	 * Item ids passed to the single-item refreshQuery, in call order.
	 */
	private final List<Integer> itemQueries = new ArrayList<>();

	/** a feed as the pages write theirs: rows of 100 pixels, items ignored when their name says so */
	private class FeedAdapter extends AbstractFeedArrayAdapter<Item> {

		FeedAdapter() {
			super(AbstractFeedArrayAdapterTest.this.activity, AbstractFeedArrayAdapterTest.this.listView);
		}

		@Override
		protected View createView(int position, Item object, ViewGroup parent, View convertView) {
			TextView row = new TextView(parent.getContext());
			// A fixed row height of 100 pixels.
			row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
			row.setText(object.name);
			return row;
		}

		@Override
		protected int getObjectId(Item object) {
			return object.id;
		}

		@Override
		protected boolean isIgnoredObject(Item object) {
			// An item named "ignored" is left out, besides whatever the base class already leaves
			// out.
			return object.name.equals("ignored") || super.isIgnoredObject(object);
		}

		@Override
		protected void refreshQuery(int start, int end, Runnable preRunnable, Runnable postRunnable) {
			// Recording without answering lets a test answer late, out of order, or never.
			AbstractFeedArrayAdapterTest.this.queries.add(new Query(start, end, preRunnable, postRunnable));
		}

		@Override
		protected void refreshQuery(int itemId) {
			AbstractFeedArrayAdapterTest.this.itemQueries.add(itemId);
		}

		@Override
		protected View getEmptyStateFooterView() {
			TextView footer = new TextView(AbstractFeedArrayAdapterTest.this.activity);
			footer.setText("empty");
			return footer;
		}

		@Override
		protected View getLoadFailedStateFooterView() {
			TextView footer = new TextView(AbstractFeedArrayAdapterTest.this.activity);
			footer.setText("failed");
			return footer;
		}
	}

	@Before
	public void setUp() {
		// The list is attached to the activity's content only after the adapter is set, and the
		// idle that follows lets the first layout run.
		this.activity = Robolectric.setupActivity(Activity.class);
		this.listView = new ListView(this.activity);
		this.adapter = new FeedAdapter();
		this.listView.setAdapter(this.adapter);
		this.activity.setContentView(this.listView);
		idle();
	}

	private static void idle() {
		// Runs the main looper's queued tasks, the way results posted to the UI thread get
		// applied.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<Item> items(int firstId, int lastId) {
		List<Item> items = new ArrayList<>();
		for (int id = firstId; id <= lastId; id++) {
			items.add(new Item(id, "item " + id));
		}
		return items;
	}

	private Query lastQuery() {
		return this.queries.get(this.queries.size() - 1);
	}

	private void answer(Query query, List<Item> result) {
		this.adapter.queryResult(query.start, query.end, query.preRunnable, query.postRunnable, result);
		idle();
	}

	private void scrollToEnd() {
		// the last item at the top of the list, the footer under it
		this.listView.setSelection(this.adapter.getCount() - 1);
		idle();
	}

	private List<Integer> shownIds() {
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < this.adapter.getCount(); i++) {
			ids.add(this.adapter.getItem(i).id);
		}
		return ids;
	}

	/** @return what the footer at the end of the list holds */
	private View footerContent() {
		ListAdapter listAdapter = this.listView.getAdapter();
		// The last row of the list's adapter is taken as the footer frame; an empty frame means
		// the feed shows no state there.
		FrameLayout footer = (FrameLayout) listAdapter.getView(listAdapter.getCount() - 1, null, this.listView);
		return footer.getChildCount() == 0 ? null : footer.getChildAt(0);
	}

	@Test
	public void queriesPageAfterPageWhileTheEndOfTheListShowsUntilAShortPage() {
		this.adapter.refreshMostRecent();
		assertEquals(1, this.queries.size());
		// Positions are 1-based and a page holds 20: the first query covers 1 to 20, with a
		// progress bar in the footer.
		assertEquals(1, lastQuery().start);
		assertEquals(20, lastQuery().end);
		assertTrue(footerContent() instanceof ProgressBar);

		answer(lastQuery(), items(1, 20));
		assertEquals(20, this.adapter.getCount());
		assertEquals("the next page waits for the end of the list to show", 1, this.queries.size());

		scrollToEnd();
		assertEquals(2, this.queries.size());
		// The next page starts right after the 20 items held: 21 to 40.
		assertEquals(21, lastQuery().start);
		assertEquals(40, lastQuery().end);

		// 5 items where 20 were asked for marks the last page: scrolling asks for nothing more and
		// the footer is emptied.
		answer(lastQuery(), items(21, 25));
		assertEquals(items(1, 25).size(), this.adapter.getCount());
		scrollToEnd();
		assertEquals("a short page is the last one", 2, this.queries.size());
		assertEquals(null, footerContent());
	}

	@Test
	public void leavesOutDuplicatesAndIgnoredObjectsAndStopsWhenAFullPageBringsNothingNew() {
		this.adapter.refreshMostRecent();
		answer(lastQuery(), items(1, 20));
		scrollToEnd();

		List<Item> page = new ArrayList<>();
		page.add(new Item(20, "item 20 again"));
		page.add(new Item(21, "ignored"));
		page.addAll(items(22, 39));
		// Id 20 is already held and 21 is ignored, so only 22 to 39 are added: 20 + 18 = 38 items,
		// the old item 20 kept unchanged and id 22 at index 20.
		answer(lastQuery(), page);
		assertEquals(38, this.adapter.getCount());
		assertEquals("item 20", this.adapter.getItem(19).name);
		assertEquals(Integer.valueOf(22), shownIds().get(20));

		scrollToEnd();
		assertEquals(3, this.queries.size());
		// The next start is the count held plus one, 38 + 1 = 39, not the previous end plus one.
		assertEquals(39, lastQuery().start);
		// A full page of only known ids adds nothing, and the adapter then stops asking for pages.
		answer(lastQuery(), items(1, 20));
		assertEquals(38, this.adapter.getCount());
		scrollToEnd();
		assertEquals(3, this.queries.size());
	}

	@Test
	public void refreshMostRecentReplacesTheContentAndDropsTheResultOfTheQueryItReplaced() {
		final int[] callbackRuns = new int[1];
		this.adapter.refreshMostRecent();
		answer(lastQuery(), items(1, 20));
		scrollToEnd();
		Query olderQuery = lastQuery();

		this.adapter.refreshMostRecent(new Runnable() {
			@Override
			public void run() {
				callbackRuns[0]++;
			}
		});
		Query refreshQuery = lastQuery();
		assertEquals(1, refreshQuery.start);

		// The result of the query that the refresh superseded is dropped, and the old 20 items
		// stay until the refresh is answered.
		answer(olderQuery, items(21, 40));
		assertEquals(20, this.adapter.getCount());

		answer(refreshQuery, items(100, 104));
		// The refresh's answer replaces the whole content, and its callback runs once.
		assertEquals(Arrays.asList(100, 101, 102, 103, 104), shownIds());
		assertEquals(1, callbackRuns[0]);
	}

	@Test
	public void showsTheLoadFailedFooterAfterAFailedQueryAndTheEmptyFooterForNoItems() {
		this.adapter.refreshMostRecent();
		Query query = lastQuery();
		// queryResult without a result list is the failure case, shown with the load-failed
		// footer.
		this.adapter.queryResult(query.start, query.end, query.preRunnable, query.postRunnable);
		idle();
		assertEquals("failed", ((TextView) footerContent()).getText().toString());

		this.adapter.refreshMostRecent();
		answer(lastQuery(), new ArrayList<Item>());
		assertEquals("empty", ((TextView) footerContent()).getText().toString());
		// An empty answer shows the empty footer and triggers no further query: only the two
		// refreshes were asked for.
		assertEquals(2, this.queries.size());
	}

	@Test
	public void appliesResultsGivenOnAnotherThreadOnTheUIThread() throws InterruptedException {
		this.adapter.refreshMostRecent();
		final Query query = lastQuery();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				AbstractFeedArrayAdapterTest.this.adapter.queryResult(query.start, query.end, query.preRunnable, query.postRunnable, items(1, 20));
			}
		});
		thread.start();
		thread.join();
		// Nothing changes until the main looper runs, even though the other thread has finished.
		assertEquals(0, this.adapter.getCount());

		idle();
		assertEquals(20, this.adapter.getCount());
	}

	@Test
	public void updateItemWithIdReplacesTheItemInPlace() {
		this.adapter.refreshMostRecent();
		answer(lastQuery(), items(1, 3));

		// Only the single-item query is asked for, with the item's id.
		this.adapter.updateItemWithId(2);
		assertEquals(Arrays.asList(2), this.itemQueries);
		this.adapter.queryResult(2, new Item(2, "changed"));
		idle();

		// The new item takes the old one's place; order and count are kept.
		assertEquals(Arrays.asList(1, 2, 3), shownIds());
		assertEquals("changed", this.adapter.getItem(1).name);
	}
}
