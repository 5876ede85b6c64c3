/*
 * Tests the job listings, on a StudentSession started in start() and stopped in stop(): the
 * details page of a job, and the filter page that narrows the list. The filter page opens from the
 * header search button, and the header validate button applies it and returns to the list. So each
 * filter round is: open, change, validate, then check the texts shown.
 */
package com.dravizo.view.page.joblisting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * Job listings: the list, its filters, the details of a job
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class JobListingJobsTest {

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
	public void jobShowsItsDetailsAndItsEmployer() {
		assertTrue(this.app.host.tap("Jobs"));
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Library assistant", "Summer research intern")));

		assertTrue(this.app.host.tap("Library assistant"));
		assertTrue(this.app.host.topPage() instanceof JobListingDetailsSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Library assistant", "Student Union", "Start date", "Application deadline",
				"Library", "Campus", "Email the union with your schedule.", "1st,2nd", "555-0120", "union@salem.example")));
	}

	@Test
	public void filtersKeepTheMatchingJobs() {
		assertTrue(this.app.host.tap("Jobs"));
		this.app.click(R.id.header_search_button);
		assertTrue(this.app.host.topPage() instanceof JobListingFilterSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Full time", "Internship", "On campus")));
		// Checking Internship and validating must leave only the internship job on the list.
		this.app.click(R.id.subpage_joblisting_filters_checkbox_internship);
		this.app.click(R.id.header_validate_button);

		assertTrue(this.app.host.topPage() instanceof JobListingSubPage);
		assertTrue(this.app.host.screenTexts().contains("Summer research intern"));
		assertFalse(this.app.host.screenTexts().contains("Library assistant"));

		// a search of fewer than 3 letters is ignored, a longer one keeps the jobs that name it
		this.app.click(R.id.header_search_button);
		// Clicking the checkbox again clears the Internship filter, so the next rounds test the
		// search text alone. This relies on the filter page keeping its state between openings.
		this.app.click(R.id.subpage_joblisting_filters_checkbox_internship);
		this.app.type(R.id.component_search_bar_search_edittext, "li");
		this.app.click(R.id.header_validate_button);
		// With the two-letter search ignored, both jobs show again.
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Summer research intern", "Library assistant")));
		this.app.click(R.id.header_search_button);
		this.app.type(R.id.component_search_bar_search_edittext, "library");
		this.app.click(R.id.header_validate_button);
		assertTrue(this.app.host.screenTexts().contains("Library assistant"));
		assertFalse(this.app.host.screenTexts().contains("Summer research intern"));
	}
}
