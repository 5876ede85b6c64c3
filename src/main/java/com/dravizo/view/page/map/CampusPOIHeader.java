/*
 * Builds the header view shown above a campus point-of-interest list and fills it from one
 * CampusPOI. The constructor inflates the header layout, looks up its child views, then calls
 * updateContentWithBuilding to fill them. That method sets the name. With no tour data it hides
 * the pager, description and tips. Otherwise it adds a pager tab for each video thumbnail first,
 * then for each image, and shows the description and tips only when they hold non-blank text.
 * Video tabs start the video through the controller, and image tabs open a full-image subpage.
 */
package com.dravizo.view.page.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusTourData;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;

class CampusPOIHeader {

	private final MainView mainView;
	private final OLLController controller;
	
	private final View tourHeaderView;
	private final OLLViewPagerWrapper pager;
	private final TextView nameTextView;
	private final TextView descriptionTextView;
	private final View tipsTitleTextView;
	private final TextView tipsTextView;
	private final TextView floorsListTitleTextView;

	
	/**
	 * Constructor
	 * @param mainView
	 * @param mainContainer
	 * @param campusPOI
	 */
	public CampusPOIHeader(MainView mainView, ListView mainContainer, CampusPOI campusPOI) {
		this.mainView = mainView;
		this.controller = mainView.getController();
		
		//Create view for the header
		LayoutInflater layoutInflater = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity());
		// Passing the ListView as parent with attachToRoot false lets the layout's params resolve
		// against it while leaving attachment to the caller, which gets the view through
		// getTourHeaderView.
		this.tourHeaderView = layoutInflater.inflate(R.layout.subpage_campus_poi_tour_header, mainContainer, false);
		
		//get views
		this.pager = (OLLViewPagerWrapper) this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_viewpager);
		// Tab colors are the app branding color and gray.
		this.pager.setTabsColors(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), Color.GRAY);
		
		this.nameTextView = (TextView) this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_name_textview);
		this.descriptionTextView = (TextView) this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_description_textview);
		this.tipsTitleTextView = this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_tips_title_textview);
		this.tipsTextView = (TextView) this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_tips_textview);
		this.floorsListTitleTextView = (TextView) this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_floors_list_title_textview);
		
		
		// Runs last so every view field above is already resolved before content is written into
		// it.
		this.updateContentWithBuilding(campusPOI);
	}
	
	/**
	 * @param campusPOI used to update the header content
	 */
	public final void updateContentWithBuilding(CampusPOI campusPOI) {		
		this.nameTextView.setText(campusPOI.name);
		
		CampusTourData tourData = campusPOI.tour_data;
		
		//tour data is null, then we leave
		if (tourData == null) {
			//so we hide the pager and all, and we leave
			this.pager.setVisibility(View.GONE);
			this.descriptionTextView.setVisibility(View.GONE);
			this.tipsTitleTextView.setVisibility(View.GONE);
			this.tipsTextView.setVisibility(View.GONE);
			return;
		}
		
		//tour data is not null, so we have some content
		
		if (tourData.vid_count + tourData.img_count == 0) {
			//no images, no videos, we hide the pager
			this.pager.setVisibility(View.GONE);
		}
		else {
			//if we have to display the images/videos in the pager, then we do so here
			
			//first, videos
			for (String vidUrl : tourData.vid_data) {
				
				// Decoded once per video tab and made final so the anonymous WebImageView below
				// can capture it for drawing.
				final Bitmap playBitmap = BitmapFactory.decodeResource(this.controller.getMainActivity().getResources(), R.drawable.ic_action_youtube_play);
				
				WebImageView newImageView = new WebImageView(this.pager.getContext()) {
					@Override
					public void draw(Canvas canvas) {
						// The thumbnail is drawn first so the play icon is painted over it,
						// centered. For a 400-pixel-wide view and a 100-pixel icon, the left
						// offset is (400 - 100) / 2 = 150.
						super.draw(canvas);
						//draw the play bit over the image
						canvas.drawBitmap(playBitmap, (this.getWidth() - playBitmap.getWidth()) / 2, (this.getHeight() - playBitmap.getHeight()) / 2, null);
					}
				};
				// Clears the skip-drawing flag so the overridden draw, and with it the play icon,
				// is invoked.
				newImageView.setWillNotDraw(false);
				
				newImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				this.pager.addTabView(newImageView);
				// The tab shows a still derived from the video URL, while the click handler below
				// passes the raw vidUrl to the controller.
				newImageView.setBitmapUrl(Utils.getYoutubeVideoImageUrl(vidUrl));
				
				newImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_TOUR_BUILDING_DETAILS_VIDEO) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
						controller.startYoutubeVideo(vidUrl);
						callback.onUIActionCompleted();
					}
				});
			}
			
			//finally, images
			for (final Tuple2<String, String> imgUrl : tourData.img_data) {
				WebImageView newImageView = new WebImageView(this.pager.getContext());
				newImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				this.pager.addTabView(newImageView);
				// get1 is the image URL, used both for the tab and for the full-size page. get2 is
				// its subtitle.
				newImageView.setBitmapUrl(imgUrl.get1());
				
				newImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_TOUR_BUILDING_DETAILS_IMAGE) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
						String subtitle = imgUrl.get2();
						// An empty subtitle is passed to the full-image page as null.
						if ("".equals(subtitle)) {
							subtitle = null;
						}
						FullImageDisplaySubPage imageDisplaySubPage = new FullImageDisplaySubPage(mainView, imgUrl.get1(), subtitle, false);
						mainView.openPage(imageDisplaySubPage);
						callback.onUIActionCompleted();
					}
				});
			}
		}
		
		
		
		// Whitespace-only descriptions count as blank and hide the view, just as a null
		// description does.
		if (Utils.isTrimmedStringNullOrEmpty(tourData.description)) {
			//no description
			this.descriptionTextView.setVisibility(View.GONE);
		}
		else {
			this.descriptionTextView.setVisibility(View.VISIBLE);
			this.descriptionTextView.setText(tourData.description);
		}
		
		String tipsText = null;
		// Tip strings are joined with a blank line between them and none trailing, so ["A", "B"]
		// becomes "A\n\nB". tipsText stays null when there are no tips.
		if (tourData.txt_data.isEmpty() == false) {
			StringBuilder tipsStringBuilder = new StringBuilder();
			tipsStringBuilder.append(tourData.txt_data.get(0));
			for (int i = 1; i < tourData.txt_data.size(); ++i) {
				String tour_text = tourData.txt_data.get(i);
				tipsStringBuilder.append("\n\n");
				tipsStringBuilder.append(tour_text);
			}
			tipsText = tipsStringBuilder.toString();
			tipsTextView.setText(tipsText);
		}
		
		// Both the tips title and body are hidden when tipsText is null or only whitespace. In
		// that case the body keeps any text it had from an earlier call but is not visible.
		if (Utils.isTrimmedStringNullOrEmpty(tipsText)) {
			//no tips
			this.tipsTitleTextView.setVisibility(View.GONE);
			this.tipsTextView.setVisibility(View.GONE);
		}
		else {
			this.tipsTitleTextView.setVisibility(View.VISIBLE);
			this.tipsTextView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * CampusPOIBusScheduleSubPage relabels this title to show bus stops instead of floors.
	 */
	public TextView getFloorsListTitleTextView() {
		return this.floorsListTitleTextView;
	}
	
	public @NonNull View getTourHeaderView() {
		return this.tourHeaderView;
	}
	
}
