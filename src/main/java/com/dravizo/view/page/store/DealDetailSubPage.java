/*
 * Shows one deal of a store: a background image, the store logo, the title, the start and end
 * dates, the description and a map of the store's location. viewAdded calls refreshUI. If no Store
 * object is held yet, refreshUI first fetches it by id, keeps it in the field and calls itself
 * again. It closes the page if the store is missing. Once a store is held, it fetches the deal and
 * passes both to refreshRun on the UI thread, which closes the page when the deal is null. kill
 * releases the map view.
 */
package com.dravizo.view.page.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Deal;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.uicomponents.MapLocationDisplayView;

public class DealDetailSubPage extends AbstractSubPage {
	
	// --- UI Components ---
	private WebImageView dealBackgroundImageView;
	private WebImageView dealStoreLogoImageView;
	
	private TextView dealTitleTextView;
	private TextView dealDateTextView;

	private TextView detailsTextView;
	private MapLocationDisplayView mapView;

	
	/**
	 * Id used to request the store in refreshUI when no Store object was passed in.
	 */
	private int storeId;
	/**
	 * Null when built from the id-only constructor until the store request in refreshUI returns.
	 */
	@Nullable
	private Store store;
	
	private final int dealId;
	
	/**
	 * Only the ids are known, so the first refreshUI call fetches the store before the deal.
	 */
	public DealDetailSubPage(MainView _mainView, int storeId, int dealId) {
		this(_mainView, storeId, null, dealId);
	}
	
	/**
	 * Reuses a store already loaded by the caller, so refreshUI goes straight to the deal request.
	 */
	public DealDetailSubPage(MainView _mainView, @NonNull Store store, int dealId) {
		this(_mainView, store.id, store, dealId);
	}

	private DealDetailSubPage(MainView _mainView, int storeId, @Nullable Store store, int dealId) {
		super(_mainView);
		this.storeId = storeId;
		this.store = store;
		this.dealId = dealId;
	}

	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_deal_details;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.deal_details;
	}
	
	@Override
	public void initComponents(View view) {
		
		this.dealBackgroundImageView = (WebImageView) view.findViewById(R.id.subpage_deal_details_background_imageview);
		this.dealStoreLogoImageView = (WebImageView) view.findViewById(R.id.subpage_deal_details_store_logo);
		this.dealTitleTextView = (TextView) view.findViewById(R.id.subpage_deal_details_detail_title_textview);
		this.dealDateTextView = (TextView) view.findViewById(R.id.subpage_deal_details_detail_startendtime_textview);
		this.mapView = (MapLocationDisplayView) view.findViewById(R.id.subpage_deal_details_detail_location_mapview);
		// The map view is initialised with the activity here, before refreshRun sets its location.
		this.mapView.init(this.controller.getMainActivity());
		this.detailsTextView = (TextView) view.findViewById(R.id.subpage_deal_details_details_textview);

	}
	
	@Override
	public void kill() {
		super.kill();

		// The field is nulled after kill, so a second kill call, or a later refreshRun that checks
		// it, does not touch a released map.
		if (this.mapView != null) {
			this.mapView.kill();
			this.mapView = null;
		}
	}
	
	@Override
	public void refreshUI() {
		this.setWaitViewVisible(true);

		// Two-step load: with no store yet, the deal request is deferred until the store arrives,
		// because refreshRun reads logo, id and coordinates from it.
		if (this.store == null) {
			this.controller.getWebserviceAPISubController().getStore(this.storeId, new GetRequestCallBack<Store>() {
				@Override
				protected void requestResult(@Nullable Store resource) {
					DealDetailSubPage.this.store = resource;
					if (resource == null) {
						// store doesn't exist, so we close this subpage
						DealDetailSubPage.this.closeSubPage();
						return;
					}
					
					// the store is now loaded, refresh again to load the deal
					DealDetailSubPage.this.refreshUI();
				}
			});
			return;
		}
		
		this.controller.getWebserviceAPISubController().getDealById(this.dealId, new GetRequestCallBack<Deal>() {
			@Override
			public void requestResult(final Deal _resource) {
				// Setting data on view, which must performed on the UI thread
				DealDetailSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DealDetailSubPage.this.refreshRun(DealDetailSubPage.this.store, _resource);
					}
				});
				
				DealDetailSubPage.this.setWaitViewVisible(false);
			}
		});
	}
	
	/**
	 * The code that is run on UI thread to refresh the UI with the requested data
	 */
	private void refreshRun(Store _store, final Deal _deal) {
		if (_deal == null) {
            // no deal
            this.closeSubPage();
            return;
        }
		
		// A deal without a thumbnail shows the store logo as its background instead.
		String backgroundImageUrl = _deal.image_thumb_url;
		if (Utils.isStringNullOrEmpty(backgroundImageUrl)) {
			backgroundImageUrl = _store.logo_url;
		}
		
		this.dealBackgroundImageView.setBitmapUrl(backgroundImageUrl);
		this.dealStoreLogoImageView.setBitmapUrl(_store.logo_url);
		
		this.dealBackgroundImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ITEM_BACKGROUND_IMAGE_CLICK) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
				// Opens the full-size deal image, falling back to the store logo when it is null
				// or empty.
				String imageUrl = _deal.image_url;
				if (Utils.isStringNullOrEmpty(imageUrl)) {
					imageUrl = _store.logo_url;
				}
				DealDetailSubPage.this.openPage(new FullImageDisplaySubPage(DealDetailSubPage.this.mainView, imageUrl, true));
				uiActionCallback.onUIActionCompleted(_deal.id);
			}
		});
		this.dealStoreLogoImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_ORG_LOGO_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionCallback) {
				DealDetailSubPage.this.openPage(new FullImageDisplaySubPage(DealDetailSubPage.this.mainView, _store.logo_url, true));
				uiActionCallback.onUIActionCompleted(_store.id);
			}
		});

		this.dealTitleTextView.setText(_deal.title);

		// start and expiration hold seconds; multiplying by 1000L gives milliseconds as a long, so
		// large values do not overflow int arithmetic.
		String startDateString = DateFormatUtils.getMediumDateTimeString(this.controller.getMainActivity(), _deal.start * 1000L);
		String endDateString = DateFormatUtils.getMediumDateTimeString(this.controller.getMainActivity(), _deal.expiration * 1000L);
		this.dealDateTextView.setText(startDateString +  " - " + endDateString);
		
		this.detailsTextView.setText(_deal.description);

		if (this.mapView != null) {
			this.mapView.setSelectedLocation(this.controller, Store.getLocationString(this.store), _store.latitude, _store.longitude);
		}

	}

	@Override
	public void viewAdded() {
		this.refreshUI();
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.DEAL_DETAILS;
	}
}
