/*
 * Shows one school campaign fetched by its id. refreshUIImpl asks the web service for the
 * campaign, and on success refreshRun fills the header views and rebuilds three row lists on the
 * UI thread: videos, images and campus links. addRow makes each row and attaches an analytics
 * click listener. A tap on a link row goes through actionOpenCampusLink, which fetches the campus
 * link by id and opens it only once it arrives. Each refresh clears the three containers before
 * filling them, so rows never pile up.
 */
package com.dravizo.view.page.campaign;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

/**
 * Sub page showing a campaign of the school: its picture, text, videos, images and campus links
 */
public class SchoolCampaignDetailsSubPage extends AbstractSubPage {
	
	/**
	 * Id of the campaign to fetch. The page keeps no campaign object, so every refresh asks the
	 * web service again with this id.
	 */
	private final int campaignId;
	
	// --- UI Components ---
	private WebImageView campaignImageView;
	private TextView nameTextView;
	private TextView descriptionTextView;
	private LinearLayout videosContainer;
	private LinearLayout imagesContainer;
	private LinearLayout linksContainer;
	
	public SchoolCampaignDetailsSubPage(MainView _mainView, int _campaignId) {
		super(_mainView);
		this.campaignId = _campaignId;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPAIGN_DETAILS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_campaign_details;
	}
	
	@Override
	protected void initComponents(View view) {
		this.campaignImageView = (WebImageView) view.findViewById(R.id.subpage_school_campaign_details_imageview);
		this.nameTextView = (TextView) view.findViewById(R.id.subpage_school_campaign_details_name_textview);
		this.descriptionTextView = (TextView) view.findViewById(R.id.subpage_school_campaign_details_description_textview);
		this.videosContainer = (LinearLayout) view.findViewById(R.id.subpage_school_campaign_details_videos_container);
		this.imagesContainer = (LinearLayout) view.findViewById(R.id.subpage_school_campaign_details_images_container);
		this.linksContainer = (LinearLayout) view.findViewById(R.id.subpage_school_campaign_details_links_container);
		
		// Runs after every view field is found, because the refresh ends in refreshRun, which
		// writes to all of them.
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		// Shown before the request. On success it is hidden right after refreshRun has filled the
		// views.
		this.setWaitViewVisible(true);
		
		this.controller.getWebserviceAPISubController().getSchoolCampaign(this.campaignId, new GetRequestCallBack<SchoolCampaign>() {
			@Override
			protected void requestResult(@Nullable final SchoolCampaign _campaign, int _httpErrorCode, String _responseBody) {
				// A null campaign means the request failed. The page closes with the HTTP error
				// code, and the end runnable still runs so the caller's refresh is finished.
				if (_campaign == null) {
					SchoolCampaignDetailsSubPage.this.closeSubPageWithHttpErrorCode(_httpErrorCode);
					_refreshEndRunnable.run();
					return;
				}
				
				// View changes go through runOnUiThread because refreshRun must run on the UI
				// thread. The end runnable runs last, after the views are filled and the wait view
				// is hidden.
				SchoolCampaignDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SchoolCampaignDetailsSubPage.this.refreshRun(_campaign);
						SchoolCampaignDetailsSubPage.this.setWaitViewVisible(false);
						_refreshEndRunnable.run();
					}
				});
			}
		});
	}
	
	/**
	 * Shows the campaign, MUST be called on the UI thread
	 */
	private void refreshRun(@NonNull final SchoolCampaign _campaign) {
		this.setTitleComponentText(_campaign.name);
		
		// Hidden when the detail image url is null or empty. The url is passed to setBitmapUrl
		// either way.
		this.campaignImageView.setVisibility(Utils.isStringNullOrEmpty(_campaign.campaign_detail_image_url) ? View.GONE : View.VISIBLE);
		this.campaignImageView.setBitmapUrl(_campaign.campaign_detail_image_url);
		this.nameTextView.setText(_campaign.name);
		this.descriptionTextView.setText(_campaign.description);
		
		// videos: their url, opened by the system video player
		this.videosContainer.removeAllViews();
		// One row per video url. The row is titled with the url itself under a fixed play icon,
		// and the analytics callback gets the campaign id, not the video.
		for (final String videoUrl : _campaign.vid_data) {
			SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
					.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_action_youtube_play))
					.setTitle(videoUrl);
			this.addRow(this.videosContainer, builder, new OLLAOnClickListener(OLLAAppAction.CAMPAIGN_DETAILS_VIDEO_CLICK) {
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
					SchoolCampaignDetailsSubPage.this.controller.startYoutubeVideo(videoUrl);
					_callback.onUIActionCompleted(_campaign.id);
				}
			});
		}
		
		// images: couples of image url and caption, opened full screen
		this.imagesContainer.removeAllViews();
		// get1 is the image url, used both as the row icon and for the full screen page. get2 is
		// the caption, used as the row title and passed on to that page.
		for (final Tuple2<String, String> image : _campaign.img_data) {
			SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
					.setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(image.get1()))
					.setTitle(image.get2());
			this.addRow(this.imagesContainer, builder, new OLLAOnClickListener(OLLAAppAction.CAMPAIGN_DETAILS_IMAGE_CLICK) {
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
					SchoolCampaignDetailsSubPage.this.openPage(new FullImageDisplaySubPage(SchoolCampaignDetailsSubPage.this.mainView, image.get1(), image.get2(), true));
					_callback.onUIActionCompleted(_campaign.id);
				}
			});
		}
		
		// links: couples of name and campus link id
		this.linksContainer.removeAllViews();
		// get1 is the row title and get2 the campus link id. These rows have no icon, and their
		// analytics callback gets the link id rather than the campaign id.
		for (final Tuple2<String, Integer> link : _campaign.link_data) {
			SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
					.setTitle(link.get1());
			this.addRow(this.linksContainer, builder, new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View _view, OLLAUIActionListenerCallback _callback) {
					SchoolCampaignDetailsSubPage.this.actionOpenCampusLink(link.get2().intValue());
					_callback.onUIActionCompleted(link.get2());
				}
			});
		}
	}
	
	/**
	 * Builds a row with the list-element helper, passing null as the recycled view so each row is
	 * new. The row then goes straight into the LinearLayout with no adapter, so it is removed only
	 * by removeAllViews in refreshRun.
	 */
	private void addRow(LinearLayout _container, SimpleListElementDisplay.SLEDParams.Builder _builder, OLLAOnClickListener _clickListener) {
		View row = OLLListElementDisplay.getViewForListAdapter(this.controller, null, _container, _builder);
		row.setOnClickListener(_clickListener);
		_container.addView(row);
	}
	
	private void actionOpenCampusLink(int _campusLinkId) {
		// A null campus link ends the action silently. Otherwise the link opens on the UI thread
		// through CampusLinksSubPage.openCampusLink.
		this.controller.getWebserviceAPISubController().getCampusLink(_campusLinkId, new GetRequestCallBack<CampusLink>() {
			@Override
			protected void requestResult(@Nullable final CampusLink _campusLink) {
				if (_campusLink == null) {
					return;
				}
				SchoolCampaignDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CampusLinksSubPage.openCampusLink(SchoolCampaignDetailsSubPage.this.mainView, _campusLink);
					}
				});
			}
		});
	}
}
