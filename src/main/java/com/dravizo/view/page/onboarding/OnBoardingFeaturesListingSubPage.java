/*
 * Shows the onboarding features one per page, as a chain of sub pages that each take the first
 * entry of a list of remaining features and pass a copy of the rest to the next page. When no
 * features remain, the Next button opens registration for the current school, if there is one. Any
 * page in the chain closes itself without animation once the session reports a connected state,
 * checked on every connection change and at start-up.
 */
package com.dravizo.view.page.onboarding;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnBoardingFeaturesListingSubPage extends AbstractSubPage {
	
	private enum Feature {
		
		EVENTS(R.drawable.ic_discover,
				R.string.onboarding_page_title_events,
				R.string.onboarding_page_description_events
				),
		
		ALERTS(R.drawable.ic_receive,
				R.string.onboarding_page_title_alerts,
				R.string.onboarding_page_description_alerts
				),
		
		INFO(R.drawable.ic_find,
				R.string.onboarding_page_title_find,
				R.string.onboarding_page_description_find
				),
		
		SOCIAL(R.drawable.ic_connect,
				R.string.onboarding_page_title_social,
				R.string.onboarding_page_description_social
				);
		
		final int iconDrawableResId;
		final int titleTextResId;
		final int descriptionTextResId;
		
		Feature(int _iconDrawableResId, int _titleTextResId, int _descriptionTextResId) {
			this.iconDrawableResId = _iconDrawableResId;
			this.titleTextResId = _titleTextResId;
			this.descriptionTextResId = _descriptionTextResId;
		}
		
		/**
		 * Returns a new, growable ArrayList, since the page constructor removes from the list it
		 * receives.
		 */
		static List<Feature> valuesToList() {
			List<Feature> res = new ArrayList<Feature>();
			Collections.addAll(res, Feature.values());
			return res;
		}
		
	}
	
	@NonNull
	private final Feature currentFeature;
	@NonNull
	private final List<Feature> remainingFeaturesToShow;


	/**
	 * Entry point of the chain: the first page shows EVENTS and keeps the other three as
	 * remaining.
	 */
	OnBoardingFeaturesListingSubPage(@NonNull MainView _mainView) {
		this(_mainView, Feature.valuesToList());
	}
	
	private OnBoardingFeaturesListingSubPage(@NonNull MainView _mainView, @NonNull List<Feature> _remainingFeaturesToShow) {
		super(_mainView);
		
		// Takes ownership of the list and removes its head, so the list must be non-empty; the
		// click handler only builds a next page when entries remain.
		this.currentFeature = _remainingFeaturesToShow.remove(0);
		this.remainingFeaturesToShow = _remainingFeaturesToShow;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_features_listing;
	}

	@Override
	protected void initComponents(View _view) {
		//center the container view
		View containerView = _view.findViewById(R.id.subpage_onboarding_features_listing_container);
		
		ViewGroup.MarginLayoutParams marginParams = ((ViewGroup.MarginLayoutParams)containerView.getLayoutParams());
		
		// Fixed container height of 384 dips, used to centre the container vertically.
		final int containerHeightDips = 350 + 77 - 43;
		final float containerHeightPixels = AndroidUtils.dipToPixels(this.controller.getMainActivity(), containerHeightDips);
		// The cast applies to the difference before halving, so the division is on ints; with a
		// 1000 px pages container and 768 px of content the margin is 116.
		marginParams.topMargin = (int) (this.mainView.getPagesContainer().getMeasuredHeight()- containerHeightPixels) / 2;
		// Clamped at zero when the container is taller than the available space, which would
		// otherwise give a negative margin.
		marginParams.topMargin = Math.max(0, marginParams.topMargin);

		containerView.setLayoutParams(marginParams);
		
		
		ImageView featureImageView = (ImageView) _view.findViewById(R.id.subpage_onboarding_features_listing_image);
		TextView featureTitleTextView = (TextView) _view.findViewById(R.id.subpage_onboarding_features_listing_title);
		TextView featureDescriptionTextView = (TextView) _view.findViewById(R.id.subpage_onboarding_features_listing_description);
		View nextButton = _view.findViewById(R.id.subpage_onboarding_features_listing_next_button);
		
		
		featureImageView.setImageDrawable(AndroidUtils.getDrawable(this.controller.getMainActivity(), this.currentFeature.iconDrawableResId));
		featureTitleTextView.setText(this.currentFeature.titleTextResId);
		featureDescriptionTextView.setText(this.currentFeature.descriptionTextResId);

		nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.FEATURES_LISTING_NEXT) {
			@Override
			public void onClickImpl(View _b, OLLAUIActionListenerCallback _callback) {
				if(OnBoardingFeaturesListingSubPage.this.remainingFeaturesToShow.isEmpty()) {
					School school = OnBoardingFeaturesListingSubPage.this.controller.getModel().getSchoolInfo().getSchool();
					// With no school, neither page opens, but the action is still reported as
					// completed below.
					if(school != null) {
						//open a registration page
						OnBoardingFeaturesListingSubPage.this.openPage(new RegistrationSubPage(OnBoardingFeaturesListingSubPage.this.mainView, school));
					}
					
				} else {
					//show another features listing sub page
					OnBoardingFeaturesListingSubPage.this.openPage(new OnBoardingFeaturesListingSubPage(OnBoardingFeaturesListingSubPage.this.mainView,
							new ArrayList<Feature>(OnBoardingFeaturesListingSubPage.this.remainingFeaturesToShow)));
				}
				
				_callback.onUIActionCompleted();
			}
		});
		
		// Rechecks the connection whenever it changes, so a login completed elsewhere closes the
		// onboarding pages.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void connectionStateChanged() {
				OnBoardingFeaturesListingSubPage.this.refreshUI();
			}
		});
		this.refreshUI();
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.sign_up;
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_FEATURES_LISTING;
	}

	@Override
	protected void refreshUIRun() {
		if(this.controller.getSessionManager().getConnectionState() == SLMAPICallBack.ConnectionState.CONNECTED) {
			this.closeSubPageWithoutAnimation();
		}
	}
	
	@Override
	public int getOutAnimation() {
		return ANIMATION_BOTH_PAGES_SLIDE_RIGHT;
	}

	@Override
	public int getInAnimation() {
		return ANIMATION_BOTH_PAGES_SLIDE_LEFT;
	}
	
	@Override
	public String getPageUniqueID() {
		// Appends the number of remaining features, 3 down to 0 along the chain, so every page in
		// the chain gets a distinct id.
		return super.getPageUniqueID() + this.remainingFeaturesToShow.size();
	}	
}
