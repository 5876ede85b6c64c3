/*
 * Shows a store's home page: a list whose header holds the store logo and name plus a main area
 * that is swapped on each refresh, with the store's group feed below it. A refresh fetches the
 * store. When the store has a group and a user is signed in, it then fetches that group. Both
 * results go into a StoreSubPageModel, and if either fetch returns nothing the page closes with
 * the HTTP code. On the UI thread the model sets the title, the feed's group id, pull-to-refresh
 * and which of three header layouts is inflated. A model listener and the join button both start a
 * new refresh when membership may have changed.
 */
package com.dravizo.view.page.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLFoldedTextView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusdirectory.SocialGroupsMembersListSubPage;
import com.dravizo.view.page.wall.IFeedPage;
import com.dravizo.view.page.wall.SocialGroupSettingsSubPage;
import com.dravizo.view.page.wall.ui.SocialGroupFeedUI;

/**
 *         Sub-page that shows the home of a store. A store can be a club or a
 *         store.
 */
/*
 * store.category_id == 0 on stores means its a club
 */
public class StoreHomeSubPage extends AbstractSubPage implements IFeedPage {

    /* parameters */
    private final int storeId;

    /**
     * Post id given by the caller, or null; it is only handed back through getNotifiedPostId for
     * the feed interface.
     */
    @Nullable
    private final Integer notifiedPostId;

    /* ui */
    private PullToRefreshListViewContainer pullToRefreshListView;

    private WebImageView headerImageView;
    private TextView headerTitleTextView;

    /**
     * Hidden while the feed's search is open and shown again when it closes.
     */
    private View headerTopContainer;
    /**
     * Emptied and refilled with a freshly inflated layout on every header refresh, so views found
     * in it are only valid until the next refresh.
     */
    private LinearLayout headerMainContainer;

    /**
     * Feed UI for the store's group; it gets a group id only after a refresh finds a positive
     * group_id.
     */
    private SocialGroupFeedUI socialGroupFeedUI;
    /**
     * Info page embedded in the header when the store has no group and no items; this page owns
     * it, so it is killed when replaced and when this page is killed.
     */
    @Nullable
    private StoreInfoSubPage currentStoreInfoSubPage = null;

    /**
     * Null until the first store result arrives, then the store's group_id, which may be 0 or
     * negative when there is no group; the model listener does nothing while it is null.
     */
    @Nullable
    private Integer socialGroupId;

    /**
     * Constructor that can be used when the store id is known.
     */
    public StoreHomeSubPage(@NonNull MainView mainView, int storeId) {
        // A page opened without a notified post passes null through.
        this(mainView, storeId, null);
    }

    /**
     * Constructor that takes a store id and an optional notified post id.
     */
    public StoreHomeSubPage(@NonNull MainView mainView, int storeId, @Nullable Integer notifiedPostId) {
        super(mainView);

        this.storeId = storeId;
        this.notifiedPostId = notifiedPostId;
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.STORE_HOME;
    }

    @Override
    protected int getTitleStringResId() {
        return com.dravizo.R.string.loading;
    }

    @Override
    protected int getLayoutID() {
        return com.dravizo.R.layout.subpage_store;
    }

    @Override
    protected void initComponents(View subPageContentView) {

        this.pullToRefreshListView = (PullToRefreshListViewContainer) subPageContentView.findViewById(com.dravizo.R.id.page_wall_threads_list);

        // The header is inflated with no parent because it is attached to the list as a header
        // view, not to a container.
        View header = AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(com.dravizo.R.layout.subpage_store__header, null);
        this.headerImageView = (WebImageView) header.findViewById(com.dravizo.R.id.subpage_store_header_imageview);
        this.headerTitleTextView = (TextView) header.findViewById(com.dravizo.R.id.subpage_store_header_title_textview);

        this.headerTopContainer = header.findViewById(com.dravizo.R.id.subpage_store_header_top_container);
        this.headerMainContainer = (LinearLayout) header.findViewById(com.dravizo.R.id.subpage_store_header_main_container);

        this.pullToRefreshListView.getListView().addHeaderView(header);
        // Pull-to-refresh stays off until refreshUIRun finds that the user is a member of the
        // store's group.
        this.pullToRefreshListView.setPullToRefreshMotionEnabled(false);

        this.socialGroupFeedUI = new SocialGroupFeedUI(this.controller, this.mainView, this, this.view);
        this.socialGroupFeedUI.setOpenSearchButtonRightMarginDip(0);
        // Opening search hides both header containers so the search and feed take the header's
        // place; the close runnable below restores them.
        this.socialGroupFeedUI.setSearchOpenRunnable(new Runnable() {
            @Override
            public void run() {
                StoreHomeSubPage.this.headerTopContainer.setVisibility(View.GONE);
                StoreHomeSubPage.this.headerMainContainer.setVisibility(View.GONE);
            }
        });
        this.socialGroupFeedUI.setSearchCloseRunnable(new Runnable() {
            @Override
            public void run() {
                StoreHomeSubPage.this.headerTopContainer.setVisibility(View.VISIBLE);
                StoreHomeSubPage.this.headerMainContainer.setVisibility(View.VISIBLE);
            }
        });

        this.addModelListener(new OLLModelAdapter() {
            // Membership seen at the last check; a refresh runs only when the new value differs,
            // so group-list changes that leave membership unchanged do not refetch the store.
            private Boolean lastIsMemberValue = null;

            @Override
            public void socialGroupsListChanged() {

                if (StoreHomeSubPage.this.socialGroupId == null) {
                    // we don't know whether we are a member or not.
                    return;
                }

                // Membership is read from the unread-content counter's group list, not from the
                // SocialGroup fetched during refresh, so it reflects joins made anywhere in the
                // app.
                boolean isMember = StoreHomeSubPage.this.controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(StoreHomeSubPage.this.socialGroupId);
                if (!Utils.isObjectsEqual(isMember, this.lastIsMemberValue)) {
                    this.lastIsMemberValue = isMember;
                    StoreHomeSubPage.this.refreshUI();
                }
            }
        });

        // First load: this fills the header, title and feed once the store arrives.
        this.refreshUI();
    }

    @Override
    public synchronized void kill() {
        super.kill();

        // Read into a local once so the null check and the kill act on the same instance.
        StoreInfoSubPage infoPage = this.currentStoreInfoSubPage;
        if (infoPage != null) {
            infoPage.kill();
        }
    }

    /**
     * Wraps the store GET so the caller gets the store (or null) together with the HTTP code,
     * which refreshUIImpl needs to close the page on failure.
     */
    protected void performGetStore(@NonNull final CallbackNN<Tuple2<Store, Integer>> _callback) {
        this.controller.getWebserviceAPISubController().getStore(this.storeId, new GetRequestCallBack<Store>() {

            @Override
            protected void requestResult(@Nullable Store store, int httpResponseCode, String errorMessage) {
                _callback.result(new Tuple2<Store, Integer>(store, httpResponseCode));
            }
        });
    }

    @Override
    protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
        // The wait view is shown before the request starts so the page shows loading until the
        // store arrives.
        this.setWaitViewVisible(true);

        this.performGetStore(new CallbackNN<Tuple2<Store, Integer>>() {

            @Override
            public void result(@NonNull Tuple2<Store, Integer> result) {

                final Store resultStore = result.get1();

                if (resultStore == null) {
                    StoreHomeSubPage.this.closeSubPageWithHttpErrorCode(result.get2());
                    return;
                }

                // No group (group_id ≤ 0) or no signed-in user skips the group request; the model
                // then has a null group, so isGroupMember and hasMembers are false. For example,
                // group_id 42 with no user gives a not-joined header with the join button visible.
                if (resultStore.group_id <= 0 || StoreHomeSubPage.this.controller.getSessionManager().getCurrentUser() == null) {
                    StoreHomeSubPage.this.performRefreshUI(new StoreSubPageModel(resultStore, resultStore.group_id, null), _refreshEndRunnable);
                    return;
                }

                // Second request, made only for a signed-in user on a store with a group; the page
                // is drawn only after it returns.
                StoreHomeSubPage.this.controller.getWebserviceAPISubController().getSocialGroup(resultStore.group_id, new GetRequestCallBack<SocialGroup>() {

                    @Override
                    protected void requestResult(@Nullable SocialGroup socialGroup, int httpResponseCode, String errorMessage) {
                        // A missing group closes the page just like a missing store, so a page
                        // never shows a store whose group failed to load.
                        if (socialGroup == null) {
                            StoreHomeSubPage.this.closeSubPageWithHttpErrorCode(httpResponseCode);
                            return;
                        }
                        StoreHomeSubPage.this.performRefreshUI(new StoreSubPageModel(resultStore, resultStore.group_id, socialGroup), _refreshEndRunnable);
                    }
                });
            }

        });
    }

    private void performRefreshUI(@NonNull final StoreSubPageModel _storeSubPageModel, final Runnable _refreshEndRunnable) {
        // Request callbacks are not assumed to run on the UI thread, so all view changes are
        // posted there; the end runnable runs before the views are rebuilt.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _refreshEndRunnable.run();

                StoreHomeSubPage.this.refreshUIRun(_storeSubPageModel);
            }
        });
    }

    private void refreshUIRun(@NonNull StoreSubPageModel _storeSubPageModel) {
        Store store = _storeSubPageModel.getStore();

        // Stored even when it is 0 or negative, so the model listener stops returning early after
        // the first load.
        this.socialGroupId = store.group_id;

        this.setTitleComponentText(_storeSubPageModel.getTitleComponentTextResId());

        this.refreshUIHeaderRun(_storeSubPageModel);

        boolean hasGroup = store.group_id > 0;
        boolean isMember = _storeSubPageModel.isGroupMember();
        // The feed gets null unless group_id is positive, so a store without a group shows no
        // group feed.
        this.socialGroupFeedUI.setSocialGroupId(hasGroup ? this.socialGroupId : null);
        // Pulling to refresh is allowed only for members. For example, group_id 42 with a fetched
        // group where is_member is false leaves it off.
        this.pullToRefreshListView.setPullToRefreshMotionEnabled(hasGroup && isMember);

    }

    private void refreshUIHeaderRun(StoreSubPageModel _storeSubPageModel) {
        this.headerImageView.setBitmapUrl(_storeSubPageModel.getHeaderImageURL());

        final Store store = _storeSubPageModel.getStore();
        // Category 0 marks a club; this only changes the join button's text.
        boolean isClub = store.category_id == 0;

        this.headerTitleTextView.setText(store.name);

        /*
         * Select the UI depending on Store info and current user
         */

        final int socialGroupId = store.group_id;
        SocialGroup socialGroup = _storeSubPageModel.getSocialGroup();

        boolean hasSocialGroup = _storeSubPageModel.hasSocialGroup();
        // Membership comes from the group fetched in this refresh; a null group counts as not a
        // member.
        boolean isMember = socialGroup != null && socialGroup.is_member;

        // Picks one of three header layouts. A member of an existing group gets the joined header.
        // A store with no group and total_item_count ≤ 0 gets the store info embedded in the
        // header. Everything else gets the not-joined header. For example, group_id 0 and
        // total_item_count 3 gives the not-joined header with the items button shown and the join
        // and settings buttons hidden.
        int headerLayoutId;
        if (hasSocialGroup && isMember) {
            // Case: we are a member of the club/team
            headerLayoutId = com.dravizo.R.layout.subpage_store__header__joined;
        } else if (store.total_item_count <= 0 && !hasSocialGroup) {
            // Case: no club/team group, and no events or deals.
            headerLayoutId = com.dravizo.R.layout.subpage_store_info__content;
        } else {
            headerLayoutId = com.dravizo.R.layout.subpage_store__header__not_joined;
        }

        /*
         * clear main container
         */
        this.headerMainContainer.removeAllViews();

        /*
         * inflate the new header
         */
        AndroidUtils.getLayoutInflaterFromContext(this.controller.getMainActivity()).inflate(headerLayoutId, this.headerMainContainer, true);

        /*
         * If there are no events or deals, just inflate the info page in the header.
         */
        if (headerLayoutId == com.dravizo.R.layout.subpage_store_info__content) {
            // The previous embedded info page is killed before a new one takes the container, so
            // only one embedded info page is alive at a time.
            StoreInfoSubPage infoPage = this.currentStoreInfoSubPage;
            if (infoPage != null) {
                infoPage.kill();
            }
            this.currentStoreInfoSubPage = new StoreInfoSubPage(this.mainView, _storeSubPageModel);
            // initComponents is called directly with the header container as its content view, so
            // the info views are looked up inside the layout just inflated there.
            this.currentStoreInfoSubPage.initComponents(this.headerMainContainer);
        } else {

            /*
             * Get views from current inflated header
             */
            final TextView joinButton = (TextView) this.headerMainContainer.findViewById(com.dravizo.R.id.subpage_store_header_join_button);
            // Each view below may be missing from the chosen layout, which is why each one is
            // null-checked before use.
            OLLFoldedTextView folderTextView = (OLLFoldedTextView) this.headerMainContainer.findViewById(com.dravizo.R.id.subpage_store_header_folded_description);

            View itemsButton = this.headerMainContainer.findViewById(com.dravizo.R.id.subpage_store_header_button_items_container);
            TextView itemsButtonTextView = (TextView) this.headerMainContainer.findViewById(com.dravizo.R.id.subpage_store_header_button_items_textview);

            View membersButton = this.headerMainContainer.findViewById(com.dravizo.R.id.subpage_store_header_button_members);
            View settingsButton = this.headerMainContainer.findViewById(com.dravizo.R.id.subpage_store_header_button_settings);
            View infoButton = this.headerMainContainer.findViewById(com.dravizo.R.id.subpage_store_header_button_info);

            if (joinButton != null) {
                if (isClub) {
                    joinButton.setText(com.dravizo.R.string.join_club);
                }
                // Shown only when the store has a group and the fetched group says the user is not
                // a member; a signed-out user with a group store also sees it.
                joinButton.setVisibility(hasSocialGroup && !isMember ? View.VISIBLE : View.GONE);
                joinButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JOIN_GROUP) {

                    @Override
                    public void onClickImpl(View clickedView, OLLAUIActionListenerCallback _analyticsCallBack) {
                        // A true result means the user was sent to log in, so no membership
                        // request is made.
                        if (StoreHomeSubPage.this.controller.actionIsPromptForLoginIfNecessary()) {
                            return;
                        }
                        // Disabled while the join request is pending to block repeated taps, and
                        // enabled again in the callback whatever the result, including null.
                        joinButton.setEnabled(false);
                        StoreHomeSubPage.this.controller.getWebserviceAPISubController().actionSetSocialGroupMembership(socialGroupId, true, new Callback<Boolean>() {

                            @Override
                            public void result(@Nullable Boolean value) {
                                joinButton.setEnabled(true);
                                // refresh UI to be sure that the socialGroupFeedUI gets setup properly!
                                StoreHomeSubPage.this.refreshUI();
                            }
                        });
                        // Analytics are reported right after the request is sent, not when it
                        // completes.
                        _analyticsCallBack.onUIActionCompleted();
                    }

                });
            }

            if (folderTextView != null) {
                folderTextView.setShowMoreText(com.dravizo.R.string.show_more, OLLAAppAction.FOLDABLE_TEXT_SEE_MORE);
                String storeDescription = store.description;
                // A null or empty description hides the folded text.
                folderTextView.setVisibility(Utils.isStringNullOrEmpty(storeDescription) ? View.GONE : View.VISIBLE);
                folderTextView.setText(storeDescription);
            }

            if (itemsButton != null) {
                itemsButtonTextView.setText(_storeSubPageModel.getItemsButtonTextResId());
                // Shown only when the store has at least one item; the model picks the label, the
                // analytics action and the page opened.
                itemsButton.setVisibility(store.total_item_count > 0 ? View.VISIBLE : View.GONE);
                itemsButton.setOnClickListener(new OLLAOnClickListener(_storeSubPageModel.getItemsButtonAnalyticsAction()) {

                    @Override
                    public void onClickImpl(View clickedView, OLLAUIActionListenerCallback _analyticsCallBack) {
                        _storeSubPageModel.itemsButtonAction(StoreHomeSubPage.this.mainView);
                        _analyticsCallBack.onUIActionCompleted();
                    }

                });
            }

            if (membersButton != null) {
                // Needs a fetched group with member_count > 0, so it is hidden for signed-out
                // users.
                membersButton.setVisibility(_storeSubPageModel.hasMembers() ? View.VISIBLE : View.GONE);
                membersButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SHOW_MEMBERS) {

                    @Override
                    public void onClickImpl(View clickedView, OLLAUIActionListenerCallback _analyticsCallBack) {
                        // Uses the group id captured when the header was built, not the field,
                        // which a later refresh may change.
                        StoreHomeSubPage.this.openPage(new SocialGroupsMembersListSubPage(StoreHomeSubPage.this.mainView, store, socialGroupId));
                        _analyticsCallBack.onUIActionCompleted();
                    }

                });
            }

            if (settingsButton != null) {
                // Shown for any store with a group, members and non-members alike.
                settingsButton.setVisibility(hasSocialGroup ? View.VISIBLE : View.GONE);
                settingsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_HOME_SETTINGS) {

                    @Override
                    public void onClickImpl(View clickedView, OLLAUIActionListenerCallback _analyticsCallBack) {
                        StoreHomeSubPage.this.openPage(new SocialGroupSettingsSubPage(StoreHomeSubPage.this.mainView, socialGroupId));
                        _analyticsCallBack.onUIActionCompleted();
                    }

                });
            }

            if (infoButton != null) {
                infoButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.STORE_HOME_INFO) {

                    @Override
                    public void onClickImpl(View clickedView, OLLAUIActionListenerCallback _analyticsCallBack) {
                        // Opens a separate info page that shares this refresh's model, apart from
                        // the embedded one.
                        StoreHomeSubPage.this.openPage(new StoreInfoSubPage(StoreHomeSubPage.this.mainView, _storeSubPageModel));
                        _analyticsCallBack.onUIActionCompleted();
                    }

                });
            }
        }
    }

    @Override
    @Nullable
    public Integer getNotifiedPostId() {
        return this.notifiedPostId;
    }
}
