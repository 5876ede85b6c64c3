/*
 * Holds a fetched store with its group id and, when fetched, its SocialGroup, and turns store
 * fields into choices for the store pages. Title, items label, analytics action and items action
 * all follow the same order: service first, then category 0 (club) or 16, then every other store
 * as a seller of deals. Group checks read the id, while membership and member counts need the
 * fetched group. Fields are final.
 */
package com.dravizo.view.page.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.events.EventsSubPage;

class StoreSubPageModel {

    @NonNull
    private final Store store;

    /**
     * A positive value means the store has a group; 0 or below means none, whether or not a group
     * was fetched.
     */
    private final int socialGroupId;
    /**
     * Null when the store has no group or no user was signed in during the refresh.
     */
    @Nullable
    private final SocialGroup socialGroup;

    public StoreSubPageModel(@NonNull Store store, int socialGroupId, @Nullable SocialGroup socialGroup) {
        this.store = store;
        this.socialGroupId = socialGroupId;
        this.socialGroup = socialGroup;
    }

    public int getTitleComponentTextResId() {
        // The service flag wins over category, so a service with category 0 still gets the service
        // title.
        if (this.store.isService) {
            return R.string.service_details;
        } else if (this.store.category_id == 0) {
            return R.string.club_details;
        } else if (this.store.category_id == 16) { // team category
            return R.string.team_details;
        } else {
            return R.string.store_details;
        }
    }

    @NonNull
    public Store getStore() {
        return this.store;
    }

    public boolean hasSocialGroup() {
        return this.socialGroupId > 0;
    }

    public boolean hasMembers() {
        // False without a fetched group, even if the store has one.
        return this.socialGroup != null && this.socialGroup.member_count > 0;
    }

    public int getItemsButtonTextResId() {
        // Services, clubs and teams get the events label; all other stores get deals.
        if (this.store.isService || this.store.category_id == 0 || this.store.category_id == 16) {
            // services, clubs and teams have "events"
            return R.string.events;
        }
        return R.string.deals;
    }

    public IAnalyticsAppAction getItemsButtonAnalyticsAction() {
        if (this.store.isService) {
            return OLLAAppAction.STORE_HOME_EVENTS;
        }
        if (this.store.category_id == 0 || this.store.category_id == 16) {
            // clubs and teams have "events"
            return OLLAAppAction.STORE_HOME_EVENTS;
        }
        return OLLAAppAction.STORE_HOME_DEALS;
    }

    @Nullable
    public SocialGroup getSocialGroup() {
        return this.socialGroup;
    }

    public void itemsButtonAction(MainView mainView) {
        if (this.store.isService) {
            // Services, clubs and teams open their events by store id; other stores open the deal
            // stores list with the whole store.
            mainView.openPage(new EventsSubPage(mainView, this.store.id));
        } else if (this.store.category_id == 0 || this.store.category_id == 16) { // clubs and teams have "events"
            mainView.openPage(new EventsSubPage(mainView, this.store.id));
        } else {
            mainView.openPage(new DealStoresListSubPage(mainView, this.store));
        }
    }

    public boolean isGroupMember() {
        // False when no group was fetched, so signed-out users never count as members.
        return this.socialGroup != null && this.socialGroup.is_member;
    }

    public String getHeaderImageURL() {
        return this.store.logo_url;
    }
}
