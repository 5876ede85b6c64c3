/*
 * Shows one job listing's details. The page first fills its views from the listing it was given,
 * then asks the web service for the same listing by id and refills the views when a non-null
 * result arrives. Both passes go through refreshUIRun, which sets the title, logo, store name,
 * dates, tags, description, how-to-apply and year-of-study sections, hides optional sections that
 * are empty, and wires the contact actions. initComponents must look up the views before refreshUI
 * runs, because the request callback writes into them.
 */
package com.dravizo.view.page.joblisting;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppBranding;
import com.dravizo.R;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayView;
import com.dravizo.view.uicomponents.tagsselector.TagsDisplayWithoutSelectionView;
import com.dravizo.view.uidatainfo.UICallMailWwwInfo;

import java.util.ArrayList;
import java.util.List;

public class JobListingDetailsSubPage extends AbstractSubPage {

	/**
	 * Listing handed in by the opener. Its contents seed the first display, and refreshUI reuses
	 * only its id to fetch a fresh copy.
	 */
	private final JobListing initialJobListing;

	private TextView jobTitleTextView;
	private WebImageView storeLogoImageView;
	private TextView storeNameTextView;
	private TextView jobStartDateTextView;
	private TextView jobApplicationDeadlineTextView;
	private View tagsDisplayViewContainer;
	private TagsDisplayWithoutSelectionView tagsDisplayView;
	private TextView descriptionTextView;
	private View howToApplyContainer;
	private TextView howToApplyTextView;
	private View yearOfStudyContainer;
	private TextView yearOfStudyTextView;

	public JobListingDetailsSubPage(MainView mainView, JobListing initialJobListing) {
		super(mainView);

		this.initialJobListing = initialJobListing;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_joblisting_details;
	}

	@Override
	public void initComponents(View view) {

		this.jobTitleTextView = ((TextView) view.findViewById(R.id.subpage_joblisting_details_title));
		this.storeLogoImageView = ((WebImageView) view.findViewById(R.id.subpage_joblisting_details_store_logo_imageview));
		this.storeNameTextView = ((TextView) view.findViewById(R.id.subpage_joblisting_details_store_name_textview));
		this.jobStartDateTextView = ((TextView) view.findViewById(R.id.subpage_joblisting_details_job_start_date_textview));
		this.jobApplicationDeadlineTextView = ((TextView) view.findViewById(R.id.subpage_joblisting_details_job_application_deadline_textview));
		this.tagsDisplayViewContainer = view.findViewById(R.id.subpage_joblisting_details_tags_view_container);
		this.tagsDisplayView = ((TagsDisplayWithoutSelectionView) view.findViewById(R.id.subpage_joblisting_details_tags_view));
		this.descriptionTextView = ((TextView) view.findViewById(R.id.subpage_joblisting_details_details_textview));
		this.howToApplyContainer = view.findViewById(R.id.subpage_joblisting_details_how_to_apply_container);
		this.howToApplyTextView = ((TextView) view.findViewById(R.id.subpage_joblisting_details_how_to_apply_textview));
		this.yearOfStudyContainer = view.findViewById(R.id.subpage_joblisting_details_container);
		this.yearOfStudyTextView = ((TextView) view.findViewById(R.id.subpage_joblisting_details_yos_textview));

		// Draws the passed listing at once, so the page is filled while the request for fresh data
		// is in flight.
		refreshUIRun(this.initialJobListing);

		refreshUI();
	}

	@Override
	public void refreshUI() {

		this.controller.getWebserviceAPISubController().getCampusJobListing(initialJobListing.id, new GetRequestCallBack<JobListing>(){
			@Override
			public void requestResult (final JobListing jobListing) {

				// A null result leaves the last drawn listing on screen. A non-null one is posted
				// to the main activity's UI thread, since Android views must be changed on that
				// thread.
				if (jobListing == null) return;
				JobListingDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(jobListing);
					}
				});
			}
		});
	}

	private void refreshUIRun(final JobListing jobListing) {

		// The page header title and the in-page title get the same text.
		this.setTitleComponentText(jobListing.title);
		this.jobTitleTextView.setText(jobListing.title);
		this.storeLogoImageView.setBitmapUrl(jobListing.store_logo_url);
		this.storeNameTextView.setText(jobListing.store_name);
		// The stored value is multiplied by 1000L, as from seconds to milliseconds, so 1500000000
		// becomes 1500000000000. The long literal keeps the product from overflowing int.
		this.jobStartDateTextView.setText(DateFormatUtils.getDayMediumDateNoYearTimeString(this.controller.getMainActivity(), jobListing.contract_start * 1000L));
		this.jobApplicationDeadlineTextView.setText(DateFormatUtils.getDayMediumDateNoYearTimeString(this.controller.getMainActivity(), jobListing.application_deadline * 1000L));
		// tags
		if (jobListing.tags.isEmpty()) {
			this.tagsDisplayViewContainer.setVisibility(View.GONE);
		}
		else {
			this.tagsDisplayViewContainer.setVisibility(View.VISIBLE);
			List<TagsDisplayView.DisplayableTag> tags = new ArrayList<TagsDisplayView.DisplayableTag>();
			// Colours are picked by tag position, so the first tag uses category index 0, the
			// second index 1, and so on.
			for (int i = 0; i < jobListing.tags.size(); i++) {
				String tagStr = jobListing.tags.get(i);
				tags.add(new TagsDisplayView.DisplayableTag(tagStr, OLLAppBranding.getCategoryColorForIndex(this.controller.getMainActivity(), i)));
			}
			// The display view receives the whole freshly built list on each refresh.
			this.tagsDisplayView.setTagsList(this.mainView, tags);
		}
		this.descriptionTextView.setText(jobListing.description);
		// A null or empty how_to_apply hides the section. Otherwise it is shown again, because a
		// later refresh may bring text after an earlier one had none.
		if (Utils.isStringNullOrEmpty(jobListing.how_to_apply)) {
			this.howToApplyContainer.setVisibility(View.GONE);
		}
		else {
			this.howToApplyContainer.setVisibility(View.VISIBLE);
			this.howToApplyTextView.setText(jobListing.how_to_apply);
		}
		if (jobListing.year_of_study.isEmpty()) {
			this.yearOfStudyContainer.setVisibility(View.GONE);
		}
		else {
			this.yearOfStudyContainer.setVisibility(View.VISIBLE);
			// The year-of-study values are joined into one string for a single text view.
			this.yearOfStudyTextView.setText(Utils.objectCollectionToString(jobListing.year_of_study));
		}

		// fall back to the store contact info when the listing has none
		String phone = jobListing.phone;
		// Only null or the empty string counts as missing. For example, a listing phone of "555"
		// is kept, while "" switches to store_phone.
		if (phone == null || "".equals(phone)) {
			phone = jobListing.store_phone;
		}
		String email = jobListing.email;
		if (email == null || "".equals(email)) {
			email = jobListing.store_email;
		}
		// The helper is created and not stored. It receives the page view plus the chosen phone,
		// the chosen email and the store website.
		new UICallMailWwwInfo(this.controller, this.view, phone, email, jobListing.store_website);

	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.JOB_DETAILS;
	}

}
