package com.dravizo.view.page.rcview;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dravizo.R;
import com.dravizo.StudentSession;
import com.dravizo.view.page.events.EventDetailsSubPage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home page of recommended content: its cards and what they open
 */
@RunWith(RobolectricTestRunner.class)
public class RCViewJobsTest {

	private StudentSession app;

	@Before
	public void start() throws Exception {
		this.app = StudentSession.start();
	}

	@After
	public void stop() {
		this.app.stop();
	}

	@Test
	public void recommendedEventCardOpensTheEvent() {
		this.app.open(new RCViewPage(this.app.mainView()));
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Recommended for you", "Welcome week fair")));
		// an announcement shows each of its lines
		assertTrue(this.app.host.screenTexts().contains("The library closes at 6 pm today.\nThe study rooms stay open until 10 pm."));

		// the card's whole clickable view lies under its texts: the tap falls through them to it
		ArrayList<View> titles = new ArrayList<>();
		this.app.host.topPage().getView().findViewsWithText(titles, "Welcome week fair", View.FIND_VIEWS_WITH_TEXT);
		// The first view with that text: the title is expected once on the page.
		View card = titles.get(0);
		// Climbs from the title's text view to the first ancestor that holds the card's clickable
		// view, so the click lands on this card and not on another card's view.
		while (card.findViewById(R.id.page_recommended_content_card_regular_whole_clickable_view) == null) {
			card = (View) card.getParent();
		}
		card.findViewById(R.id.page_recommended_content_card_regular_whole_clickable_view).performClick();
		// The new page is only checked once the host has settled after the click.
		this.app.host.settle();
		assertTrue(this.app.host.topPage() instanceof EventDetailsSubPage);
		assertTrue(this.app.host.screenTexts().contains("Meet the clubs and services."));
	}
}
