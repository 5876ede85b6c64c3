/*
 * Builds the campus guide root page as one list view: a swipeable banner as its header, a
 * two-column sectioned grid of tiles as its body, and a spacer plus the invite and feedback
 * buttons as its footers. initComponents inflates and wires the views, the grid adapter and the
 * model, settings and size listeners once, then calls refreshUI. Every later change also ends in
 * refreshUI, whose refreshUIRun rereads the school and app configuration and rebuilds the banner
 * pages, footer buttons and grid content. refreshUIRun uses the fields set in initComponents, so
 * it must not run before it. Banner and grid tiles share the same color, image URL and click
 * helpers.
 */
package com.dravizo.view.page.campusguide;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnViewSizeChangedListener;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractSectionnedGridArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideCategory;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.userprofile.settings.UserSettingsSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Campus guide page.
 * The page is divided into three parts :
 * <ol>
 *  <li>A banner view pager whose first page shows the school branding image, followed by the featured campus guide tiles ;</li>
 *  <li>A sectioned two-column grid of the campus guide tiles, one section per category ;</li>
 *  <li>A footer with the feedback and invite buttons.</li>
 * </ol>
 */
@SuppressLint("InflateParams")
public final class CampusGuidePage extends AbstractRootPage {
	
	/**
	 * The page takes no parameters, so buildPageParams returns null and buildPage never reads its
	 * params argument.
	 */
	public static final PageFactory.AbstractPageBuilder<CampusGuidePage> BUILDER = new PageFactory.AbstractPageBuilder<CampusGuidePage>() {
		@Override
		public CampusGuidePage buildPage(MainView mainView, PageFactory.AbstractPageParams<CampusGuidePage> pageParams) {
			return new CampusGuidePage(mainView);
		}
		@Override
		public PageFactory.AbstractPageParams<CampusGuidePage> buildPageParams(JSONObject json) {
			return null;
		}
	};
	
	
	/**
	 * The banner, holding the branding page and the featured tiles
	 */
	private OLLViewPagerWrapper bannerViewPager;
	/**
	 * Inflated by the view pager in initComponents and kept so refreshUIRun can add it back as
	 * page 0 after clearing every banner page.
	 */
	private View bannerFirstPage;
	private ImageView brandingImageView;
	
	private View footerInviteButton;
	
	private Button footerFeedbackButton;
	
	/**
	 * Created in initComponents; refreshUIRun replaces its whole content on each refresh.
	 */
	private AbstractSectionnedGridArrayAdapter<CampusGuideTile> gridviewAdapter;
	
	/**
	 * Field initializers run after the superclass constructor returns, so controller is read at
	 * that point.
	 */
	private final int optionMaxWidth = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_max_width);
	private final int optionDefaultPadding = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_padding);
	/**
	 * Left and right padding of each grid row, recomputed by refreshUIRun from the page width and
	 * read in ollGetView; it is never below optionDefaultPadding.
	 */
	private int optionPadding = optionDefaultPadding;
	
	
	public CampusGuidePage(MainView mainView) {
		super(mainView);
	}

	
	/**
	 * Inflated without a parent, since addTabView attaches it to the banner afterwards.
	 */
	private View createFeaturedTileView(final CampusGuideTile tile) {
		View view = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.component_campus_guide_featured_tile, null);
		
		WebImageView imageView = view.findViewById(R.id.component_campus_guide_featured_tile_imageview);
		
		TextView titleView = view.findViewById(R.id.component_campus_guide_featured_tile_titleview);
		TextView descriptionView = view.findViewById(R.id.component_campus_guide_featured_tile_descriptionview);
		
        View viewToDarken = view.findViewById(R.id.component_campus_guide_featured_tile_foreground_view);
        OLLRFBGDrawable.createSquareDarkBgNoBorder(viewToDarken);
        
        int tileColor = this.getTileColor(tile);
        // Keeps the tile color's red, green and blue with alpha 180 of 255, so the image stays
        // partly visible behind the title and description.
        int bgColor = Color.argb(180, Color.red(tileColor), Color.green(tileColor), Color.blue(tileColor));
        
        // An empty name or description hides its text view; otherwise it gets the text and the
        // translucent tile color.
        if (Utils.isStringNullOrEmpty(tile.name)) {
        	titleView.setVisibility(View.GONE);
        } else {
        	titleView.setVisibility(View.VISIBLE);
            titleView.setText(tile.name);
            titleView.setBackgroundColor(bgColor);
        }
        
        if (Utils.isStringNullOrEmpty(tile.description)) {
        	descriptionView.setVisibility(View.GONE);
        } else {
        	descriptionView.setVisibility(View.VISIBLE);
        	descriptionView.setText(tile.description);
        	descriptionView.setBackgroundColor(bgColor);
        }
        
        imageView.setBitmapUrl(getTileImageURL(this.controller, tile));
		
        view.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_GUIDE_FEATURED_TILE) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiCallback) {
				onTileClickAction(tile);
				// The featured tile id is reported even when the tile has no link and
				// onTileClickAction does nothing.
				uiCallback.onUIActionCompleted(tile.id);
			}
		});
        
		return view;
	}
	
	
	/**
	 * A tile with no color string gets the branding UI control color; that same color is passed to
	 * parseColor as its default value.
	 */
	private int getTileColor(CampusGuideTile tile) {
		if (Utils.isStringNullOrEmpty(tile.color)) {
			return AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
		}
		return AndroidUtils.parseColor(tile.color, Integer.valueOf(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity())));
	}
	
	
	/**
	 * @return the image URL of the given tile: null if it has none, the URL itself if it is an internal resource file URL,
	 * otherwise its cached image URL.
	 */
	@Nullable
	private static String getTileImageURL(OLLController controller, CampusGuideTile tile) {
		if (Utils.isStringNullOrEmpty(tile.img_url)) {
			return null;
		}
		
		// Resource file URLs inside the app are used as is; any other URL goes through the custom
		// tiles cache controller.
		if (AndroidImageLoaderUtils.isInternalResourceFileURL(tile.img_url)) {
			return tile.img_url;
		}
		
		return controller.getCustomTilesCachedImagesController().getCachedImageUrl(tile.img_url);
	}
	
	
	/**
	 * Opens the campus link of the given tile, if it has one, with {@link CampusLinksSubPage#openCampusLink(MainView,CampusLink)}.
	 */
	private void onTileClickAction(CampusGuideTile tile) {
		
		// Only a tile whose extra info yields one campus link opens anything; any other tile does
		// nothing here.
		CampusLink link_info = tile.getSingleCampusLinkFromExtraInfo();
		
		if (link_info != null) {
			CampusLinksSubPage.openCampusLink(this.mainView, link_info);
		}

	}
	
	
	/**
	 * Updates the banner height from the current page width. The update is posted on {@link #getView()}.
	 */
	private void updateBrandingImageHeight() {
		// Posted to the view's message queue, so the width below is read after the current call
		// returns, not during it.
		this.getView().post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = CampusGuidePage.this.bannerViewPager.getLayoutParams();
				
				if (layoutParams != null) {
					// The height is the larger of 120dp and width / 1.4 minus 32dp. At one pixel
					// per dp, a width of 360 gives 257 - 32 = 225; a width of 200 gives 142 - 32 =
					// 110, so the 120 floor applies.
					layoutParams.height = Math.max((int)AndroidUtils.dipToPixels(CampusGuidePage.this.controller.getMainActivity(), 120), (int)((float)CampusGuidePage.this.getView().getMeasuredWidth() / 1.4f - AndroidUtils.dipToPixels(CampusGuidePage.this.controller.getMainActivity(), 32)));
					
					CampusGuidePage.this.bannerViewPager.setLayoutParams(layoutParams);
				}
			}
		});
	}
    
    
	/**
	 * The search and settings buttons each open a sub page and then report the action as
	 * completed.
	 */
	@Override protected void actionSearchButton(OLLAUIActionListenerCallback uiActionListenerCallback) {
       	this.openPage(new GlobalSearchSubPage(this.mainView));
       	uiActionListenerCallback.onUIActionCompleted();
	}

	@Override protected void actionSettingsButton(OLLAUIActionListenerCallback uiActionListenerCallback) {
    	this.openPage(new UserSettingsSubPage(this.mainView));
    	uiActionListenerCallback.onUIActionCompleted();
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_GUIDE;
	}
	

	
	@Override
	public int getLayoutID() {
		return R.layout.page_campus_guide2;
	}
	
	
	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ALWAYS;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	public void initComponents(View pageView) {
		
		// Gives the header title a white text shadow.
		AndroidUtils.setTextViewShadowColor((TextView) pageView.findViewById(R.id.header_title_textview), Color.WHITE);
		
		View bannerView = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.page_campus_guide_top_banner, null);
		this.bannerViewPager = bannerView.findViewById(R.id.page_campus_guide_banner_view_pager);
		this.bannerViewPager.setTabsColors(Color.WHITE, Color.WHITE);
		
		// Page 0 of the banner comes from the pager's own layout and holds the branding image that
		// refreshUIRun loads the school logo into.
		this.bannerFirstPage = this.bannerViewPager.getInflatedPageView(0);
		this.brandingImageView = this.bannerFirstPage.findViewById(R.id.page_campus_guide_branding_imageview);
		
		// make the manager
		new CampusGuidePageHeaderManager(this.mainView, this, bannerView);
		
		OLLAListView listView = pageView.findViewById(R.id.page_campus_guide_listview);
		// The banner is added as a list header, so it scrolls together with the grid.
		listView.addHeaderView(bannerView);
		
		int optionPadding = this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_padding);
		// This spacer always measures 1 pixel wide and as tall as the option padding, whatever
		// specs it gets, which leaves a gap between the last grid row and the feedback footer; it
		// reads the local value from the previous line, not the width-based optionPadding field.
		listView.addFooterView(new View(this.controller.getMainActivity()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				this.setMeasuredDimension(1, optionPadding);
			}
		});
		
		
		View feedbackView = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(R.layout.component_campus_guide_special_feedback_tile, null);
		this.footerFeedbackButton = feedbackView.findViewById(R.id.campus_guide_footer_feedback_button);
		this.footerInviteButton = feedbackView.findViewById(R.id.campus_guide_footer_invite_button);
		
		
		
		listView.addFooterView(feedbackView);
		
		// Each grid row is campus_guide_options_total_height pixels high, and each cell is a
		// CampusGuideOptionView that updateViewWithItem fills.
		this.gridviewAdapter = new AbstractSectionnedGridArrayAdapter<CampusGuideTile>(this.controller.getMainActivity(), this.controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.campus_guide_options_total_height)) {
			
			@Override
			protected View createGridElementView() {
				return new CampusGuideOptionView(this.getContext());
			}
			
			@Override
			public View getHeaderView(View convertView, ViewGroup parent, String headerText) {
				// The second child's bottom margin is set before it is added into the height; a
				// header with empty text becomes an invisible 5dp gap, which is how a category
				// with id 0 shows up.
				ViewGroup ret = (ViewGroup) super.getHeaderView(convertView, parent, headerText);
				
				int visibility = View.VISIBLE;
				
				ViewGroup.LayoutParams headerLayoutParams;
				
				// the header height is computed from the heights of its two children
				View textHeader = ret.getChildAt(0);
				
				// we update the layout params of the second child
				LinearLayout.LayoutParams textHeaderLayoutParams = (LinearLayout.LayoutParams) ret.getChildAt(1).getLayoutParams();
				textHeaderLayoutParams.bottomMargin = CampusGuidePage.this.optionDefaultPadding;
				
				headerLayoutParams = ret.getLayoutParams();
				
				if (Utils.isStringNullOrEmpty(headerText)) {
					headerLayoutParams.height = (int) AndroidUtils.dipToPixels(this.getContext(), 5);
					visibility = View.INVISIBLE;
				} else {
					// Sums the two children's layout heights and the margin.
					headerLayoutParams.height = textHeader.getLayoutParams().height + textHeaderLayoutParams.height + textHeaderLayoutParams.bottomMargin;
				}

				ret.setVisibility(visibility);
				ret.setLayoutParams(headerLayoutParams);
				return ret;
			}

			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so the current optionPadding is applied on every bind; after
				// a width change a refresh lets the rows pick up the new padding.
				View v = super.ollGetView(position, convertView, parent);
				
				// apply the computed horizontal padding to the row
				v.setPadding(CampusGuidePage.this.optionPadding, 0, CampusGuidePage.this.optionPadding, 0);
				
				return v;
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				// Rows themselves are not enabled; taps are handled by the listener that each
				// option view gets in updateViewWithItem.
				return false;
			}
			
			@Override
			protected void updateViewWithItem(View view, final CampusGuideTile tile) {
				
				// A cell bound with no tile is left as it is.
				if (tile == null) {
					// no tile for this cell
					return;
				}
				
				CampusGuideOptionView optionView = (CampusGuideOptionView) view;
				optionView.setCampusGuideOptionViewBackgroundColor(getTileColor(tile));
				optionView.setCampusGuideOptionViewBackgroundImageBitmapURL(getTileImageURL(CampusGuidePage.this.controller, tile));
				optionView.setCampusGuideOptionViewTitleText(tile.name);
				
				// The listener is set on every bind because a recycled option view may be showing
				// a different tile. The click sends the tile name, type and id as analytics
				// properties.
				optionView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_GUIDE_TILE) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback uiCallback) {
						onTileClickAction(tile);
						
						AnalyticsManager.EventPropertiesBuilder builder = new AnalyticsManager.EventPropertiesBuilder();
						builder.set(AnalyticsManager.EventProperties.TILE_NAME.friendlyName, tile.name);
						builder.set(AnalyticsManager.EventProperties.TILE_TYPE.friendlyName, tile.getTileTypeString());
						builder.set(AnalyticsManager.EventProperties.OBJECT_ID.friendlyName, Integer.toString(tile.id));
						
						uiCallback.onUIActionCompleted(tile.id, builder.build());
					}
				});
			}
		};
		
		// Two columns per row, which matches the optionMaxWidth * 2 used when refreshUIRun
		// computes the row padding.
		this.gridviewAdapter.setColumnsNumber(2);
		
		listView.setAdapter(this.gridviewAdapter);
		
		// Each of these four model changes rebuilds the whole page through refreshUI.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void appConfigurationChanged() {
				CampusGuidePage.this.refreshUI();
			}
			@Override
			public void permanentCachedImagesUpdated() {
				CampusGuidePage.this.refreshUI();
			}
			@Override
			public void schoolChanged() {
				CampusGuidePage.this.refreshUI();
			}
			@Override
			public void schoolMainUnionChanged() {
				CampusGuidePage.this.refreshUI();
			}
		});
		
		this.addSettingsListener(new OLLSettingsAdapter() {
			@Override
			public void selectedSchoolPersonaChanged() {
				// Switches to the UI thread before setFullScreen changes views.
				CampusGuidePage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Full screen is used only when the current school persona forbids login
						// and no user is logged in.
						CampusGuidePage.this.setFullScreen(CampusGuidePage.this.controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden() && CampusGuidePage.this.controller.getSessionManager().getCurrentUser() == null);
					}
				});
			}
		});
		
		// Applies the same rule once during setup, so the first state is right before any persona
		// change arrives.
		this.setFullScreen(this.controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden() && this.controller.getSessionManager().getCurrentUser() == null);
		
		// Constructed only to watch pageView; each size change recomputes the banner height and,
		// through refreshUI, the row padding.
		new OnViewSizeChangedListener(pageView) {
			
			@Override
			protected void viewSizeChanged(int width, int height) {
				CampusGuidePage.this.updateBrandingImageHeight();
				CampusGuidePage.this.refreshUI();
			}
		};
		
		
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		
		super.refreshUIRun();
		
		
		// Subtracts four default paddings for the space around the two option columns, then the
		// room both options need at their maximum width, and splits what is left between the two
		// sides. With a width of 1080, padding 16 and max width 400: 1080 - 64 = 1016, then 1016 -
		// 800 = 216, and 216 / 2 = 108, so the rows get 108 pixels of padding on each side.
		int optionsWidth = this.view.getMeasuredWidth() - this.optionDefaultPadding * 4; // we leave space on both side of the option block

		optionsWidth -= this.optionMaxWidth * 2; // space left, in pixels, when both options have their maximum width
		this.optionPadding = Math.max(this.optionDefaultPadding, optionsWidth / 2);
		
		
		// Header options
		School school = this.controller.getModel().getSchoolInfo().getSchool();
		AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		// With no school or no configuration the grid is emptied, while the banner and footer
		// buttons keep whatever they showed.
		if (school == null || appConfiguration == null) {
			this.gridviewAdapter.setContent(new ArrayList<>());
			return;
		}
		
		// Branding color for the selected banner tab and transparent for the others.
		this.bannerViewPager.setTabsColors(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), Color.TRANSPARENT);
		
		this.setTitleComponentBackgroundColor(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));
		this.setTitleComponentText(school.short_name);
		
		// school logo
		String logo_url = school.logo_url;
		if (!Utils.isStringNullOrEmpty(logo_url)) {
			// The logo goes through the same cache controller as tile images.
			AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), this.brandingImageView, this.controller.getCustomTilesCachedImagesController().getCachedImageUrl(logo_url));
		}
		
		// invitation and feedback buttons
		boolean inviteFriendEnabled = !Utils.isStringNullOrEmpty(school.promo_site_url);
		// The feedback button appears only when its link has a non-empty raw URL; a link name
		// replaces the default caption.
		CampusLink feedbackLinkData = appConfiguration.feature_info.feedback_link_data;
		boolean feedbackEnabled = !Utils.isStringNullOrEmpty(feedbackLinkData.getRawLinkURL());
		
		
		if(inviteFriendEnabled) {
			this.footerInviteButton.setVisibility(View.VISIBLE);
			// Both footer listeners are set again on each refresh, so they always use the latest
			// configuration.
			this.footerInviteButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INVITE_FRIENDS_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback uiCallback) {
					CampusGuidePage.this.controller.actionInviteFriend(uiCallback);
				}
			});
		}else{
			this.footerInviteButton.setVisibility(View.GONE);
		}
		
		if (feedbackEnabled) {
			
			this.footerFeedbackButton.setVisibility(View.VISIBLE);
			
			if (Utils.isStringNullOrEmpty(feedbackLinkData.name)) {
				this.footerFeedbackButton.setText(R.string.provide_feedback_caps);
			} else {
				this.footerFeedbackButton.setText(feedbackLinkData.name);
			}
			this.footerFeedbackButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.QUESTIONS_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback uiCallback) {
					CampusLinksSubPage.openCampusLink(CampusGuidePage.this.mainView, feedbackLinkData);
					uiCallback.onUIActionCompleted();
				}
			});
		} else {
			this.footerFeedbackButton.setVisibility(View.GONE);
		}
		
		
		// Grid element
		List<Tuple2NN<String, List<CampusGuideTile>>> content = new ArrayList<>();
		
		// The current banner page is saved before the pages are cleared and set again once they
		// are rebuilt, so a refresh does not jump back to the branding page.
		int currentBannerPage = this.bannerViewPager.getCurrentPageByIndex();
		
		this.bannerViewPager.clearAllTabViews();
		this.bannerViewPager.addTabView(this.bannerFirstPage);
		
		List<CampusGuideTile> featuredTile = new ArrayList<>();
		
		for (CampusGuideCategory category : appConfiguration.personalized_guide) {
			List<CampusGuideTile> section = new ArrayList<>();
			// Each category becomes one grid section; category id 0 gets an empty title, which
			// getHeaderView shows as an invisible gap.
			content.add(new Tuple2NN<String, List<CampusGuideTile>>(category.id == 0 ? "" : category.name, section));
			
			for (CampusGuideTile tile : category.tiles) {
				// A rank of -1 keeps a tile out of the grid. A featured rank other than -1 puts it
				// in the banner, unless it has a security service link; a tile can appear in both.
				if (tile.rank != -1) {
					section.add(tile);
				}
				
				if (tile.featured_rank != -1 && AppConfiguration.getSecurityServiceLink(tile) == null) {
					featuredTile.add(tile);
				}
			}
		}
		
		if (featuredTile.isEmpty()) {
			this.bannerViewPager.setTabsVisible(false);
		} else {
			this.bannerViewPager.setTabsVisible(true);
			
			// Featured tiles from all categories are sorted together by featured rank, while grid
			// sections keep the category and tile order of the configuration.
			Collections.sort(featuredTile, CampusGuideTile.BY_FEATURED_RANK_COMPARATOR);
			
			for (CampusGuideTile tile : featuredTile) {
				this.bannerViewPager.addTabView(this.createFeaturedTileView(tile));
			}
		}
		
		
		this.bannerViewPager.setCurrentPageByIndex(currentBannerPage);
		
		this.gridviewAdapter.setContent(content);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// Also computes the banner height when the page view is added, not only when its size
		// changes.
		this.updateBrandingImageHeight();
	}
}
