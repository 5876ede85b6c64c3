/*
 * Tests the campus links list, a link's details page and the list's search, through a
 * StudentSession started in start() and stopped in stop(). A web link must load its address in the
 * details page's WebView. An Android app link must send the user to the Play Store through a VIEW
 * intent, and typing in the search bar must keep only the links whose names match.
 */
package com.dravizo.view.page.campuslinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dravizo.R;
import com.dravizo.StudentSession;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The campus links: the lists of links and the page of a link
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CampusLinksJobsTest {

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
	public void webLinkOfTheListOpensInTheApp() {
		assertTrue(this.app.host.tap("Links"));
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Campus map", "Campus services", "Library catalog", "http://127.0.0.1:47080/catalog")));

		assertTrue(this.app.host.tap("Library catalog"));
		assertTrue(this.app.host.topPage() instanceof CampusLinkDetailsSubPage);
		assertTrue(this.app.host.screenTexts().contains("Library catalog"));
		WebView webView = (WebView) this.app.host.topPage().getView().findViewById(R.id.subpage_campus_link_details_webview);
		// Robolectric's WebView shadow records the last URL passed to the view, so this check
		// proves the page loaded the link's address inside the app.
		assertEquals("http://127.0.0.1:47080/catalog", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void searchKeepsTheLinksOfThatName() throws Exception {
		// Opens the list through the session's openLink with the list's app URI, rather than by
		// tapping the tile, before searching.
		this.app.openLink("Links", "dravizo://default_campus_link_list", "");
		this.app.click(R.id.header_search_button);
		this.app.type(R.id.component_search_bar_search_edittext, "catalog");

		assertTrue(this.app.host.screenTexts().contains("Library catalog"));
		assertFalse(this.app.host.screenTexts().contains("Campus services"));
	}

	@Test
	public void androidAppLinkOfTheListOpensThePlayStore() {
		assertTrue(this.app.host.tap("Links"));
		assertTrue(this.app.host.tap("Campus radio"));
		assertTrue(this.app.host.topPage() instanceof CampusLinkDetailsSubPage);

		assertTrue(this.app.host.tap("Go to Play Store"));
		Intent intent = shadowOf(this.app.host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=edu.salem.radio", intent.getDataString());
	}
}
