/*
 * Shows a store's details from a StoreSubPageModel: a map at the store's coordinates with a
 * location line, phone, mail and website, an optional Twitter row, and the description. It runs
 * either as its own page, opened from the store home's info button, or embedded in the store home
 * header, where the home page calls initComponents and kill on it directly. kill releases the map
 * view that initComponents created.
 */
package com.dravizo.view.page.store;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campuslinks.CampusLinkDetailsSubPage;
import com.dravizo.view.uicomponents.MapLocationDisplayView;
import com.dravizo.view.uidatainfo.UICallMailWwwInfo;

public class StoreInfoSubPage extends AbstractSubPage {

    @NonNull
    private final StoreSubPageModel storeSubPageModel;

    private MapLocationDisplayView mapLocationDisplayView;

    public StoreInfoSubPage(@NonNull MainView mainView, @NonNull StoreSubPageModel _storeSubPageModel) {
        super(mainView);

        this.storeSubPageModel = _storeSubPageModel;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.STORE_INFO;
    }

    @Override
    protected int getTitleStringResId() {
        // Uses the same title choice as the store home, based on service flag and category.
        return this.storeSubPageModel.getTitleComponentTextResId();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_store_info;
    }

    @Override
    protected void initComponents(View subPageContentView) {

        Store store = this.storeSubPageModel.getStore();

        this.mapLocationDisplayView = (MapLocationDisplayView) subPageContentView.findViewById(R.id.subpage_store_info_map_location_mapview);
        // The map is initialized before a location is set on it.
        this.mapLocationDisplayView.init(this.controller.getMainActivity());
        this.mapLocationDisplayView.setSelectedLocation(this.controller, null, store.latitude, store.longitude);

        View locationContainerView = subPageContentView.findViewById(R.id.subpage_store_info_map_location_textview_container);
        String locationString = Store.getLocationString(store);
        // A null or empty location string hides the whole location row; otherwise only its text is
        // set.
        if (Utils.isStringNullOrEmpty(locationString)) {
            locationContainerView.setVisibility(View.GONE);
        } else {
            TextView mapLocationTextview = (TextView) subPageContentView.findViewById(R.id.subpage_store_info_map_location_textview);
            mapLocationTextview.setText(locationString);
        }

        // set phone / mail / website
        new UICallMailWwwInfo(this.controller, subPageContentView, store.phone, store.email, store.website);

        // twitter
        View twitterContainerView = subPageContentView.findViewById(R.id.subpage_store_info_twitter_container);
        // A store without Twitter info has its Twitter row hidden and gets no click handler.
        if (store.twitter_info == null) {
            twitterContainerView.setVisibility(View.GONE);
        } else {
            TextView twitterContainerTextView = (TextView) subPageContentView.findViewById(R.id.subpage_store_info_twitter_textview);
            final String twitterHandle = store.twitter_info.twitter_handle;
            twitterContainerTextView.setText("@" + twitterHandle);
            twitterContainerView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TWITTER_SUB_TAB) {

                @Override
                public void onClickImpl(View clickedView, OLLAUIActionListenerCallback _analyticsCallBack) {
                    // The profile URL is built from the handle and opened in a link-details page;
                    // the "@" prefix is only used for display.
                    StoreInfoSubPage.this.openPage(new CampusLinkDetailsSubPage(StoreInfoSubPage.this.mainView, new CampusLink(twitterHandle, "https://twitter.com/" + twitterHandle)));
                }

            });
        }

        // description
        TextView descriptionTextView = (TextView) subPageContentView.findViewById(R.id.subpage_store_info_description_text);
        descriptionTextView.setText(store.description);
    }

    @Override
    public void kill() {
        super.kill();

        // The map view is null if the page is killed before initComponents ran, so there is
        // nothing to release.
        MapLocationDisplayView mapView = this.mapLocationDisplayView;
        if (mapView == null) {
            return;
        }

        mapView.kill();
    }

}
