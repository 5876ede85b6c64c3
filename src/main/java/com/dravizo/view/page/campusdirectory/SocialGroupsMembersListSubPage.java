/*
 * Shows the members of one social group in a pull-to-refresh list, with a join button above it.
 * The list adapter loads members from the webservice page by page. When the page was built without
 * a group id, it first looks the id up from the store. Before handing a page to the base adapter,
 * it inserts leader and member header rows. A "not a member" response becomes a single header row.
 * While joinRequestOnGoing is set, the join button shows a progress bar; it hides once the model
 * lists the group, and reloads the list when the join succeeds.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.Store;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.UserGetRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SocialGroupsMembersListSubPage extends AbstractSubPage
{
    /**
     * Not final because refreshQuery stores here the id it looks up from storeId when this starts
     * at zero or below, so later pages and the join request use the resolved id.
     */
    private int socialGroupId;
    /**
     * Null when only the group id is known; the header texts and the join button label then use
     * their default strings.
     */
    @Nullable
    private final Store store;
    /**
     * -1 when store is null; passed unchanged to the group lookup in refreshQuery.
     */
    private final int storeId;
    
    private AbstractFeedArrayAdapter<Object> listAdapter;
    
    private View joinGroupContainer;
    private TextView joinGroupButton;
    private View joinGroupProgressBar;
    /**
     * Set while a join request is in flight; it blocks repeated taps and selects the progress bar
     * state in updateJoinGroupUIRun.
     */
    private boolean joinRequestOnGoing;
    
    /**
     * User ids the list skips: isIgnoredObject drops them, isObjectRegularMember never counts
     * them, and the page filter removes them at every position except the first of a page.
     */
    private final Set<Integer> executiveAppUserIdSet;

    public SocialGroupsMembersListSubPage(MainView mainView, @Nullable Store store, int socialGroupId)
    {
        super(mainView);
        
        this.joinRequestOnGoing = false;
        this.executiveAppUserIdSet = new TreeSet<>();
        this.store = store;
        this.storeId = this.store == null ? -1 : this.store.id;
        this.socialGroupId = socialGroupId;
    }
    
    
    
    /* (non-Javadoc)
     * @see com.dravizo.view.page.AbstractSubPage#getAnalyticsCurrentContext()
     */
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext()
    {
        return OLLAAppContext.SOCIAL_GROUP_MEMBERS_LIST;
    }

    /* (non-Javadoc)
     * @see com.dravizo.view.page.AbstractSubPage#getTitleStringResId()
     */
    @Override
    protected int getTitleStringResId()
    {
        return R.string.members_list;
    }

    @Override
    public int getLayoutID()
    {
        return R.layout.subpage_group_members_list;
    }
    
    /**
     * Category 16 uses the players text and any other store the executives text; with no store,
     * the generic leaders text is used.
     */
    private static int getLeadersListHeaderTextResId(@Nullable Store store)
    {
        if (store == null)
        {
            return R.string.store_leaders;
        }
        if (store.category_id == 16)
        {
            return R.string.store_players;
        }
        return R.string.store_executives;
    }
    
    /**
     * Also used as the prefix of the members-only notice; category 16 uses the fans text, anything
     * else the plain members text.
     */
    private static int getRegularMembersListHeaderTextResId(@Nullable Store store)
    {
        if (store == null)
        {
            return R.string.members;
        }
        if (store.category_id == 16)
        {
            return R.string.store_fans;
        }
        return R.string.members;
    }

    @Override
    public void initComponents(View content)
    {
        this.joinGroupContainer = content.findViewById(R.id.subpage_group_members_join_group_container);
        this.joinGroupButton = (TextView) content.findViewById(R.id.subpage_group_members_join_group_button);
        
        // A store with category 0 gets the club label; a missing store or any other category gets
        // the group label.
        final boolean iAmVolunteerForACampus = this.store != null && this.store.category_id == 0;
        this.joinGroupButton.setText(iAmVolunteerForACampus ? R.string.join_club : R.string.join_group);
        // The analytics action is completed as soon as the join starts, not when the request
        // answers.
        this.joinGroupButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.JOIN_GROUP)
        {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback)
            {
                actionJoinGroupButton();
                uiActionListenerCallback.onUIActionCompleted();
            }
        });
        this.joinGroupProgressBar = content.findViewById(R.id.subpage_group_members_join_group_progressbar);
        
        
        PullToRefreshListViewContainer listviewcontainer = (PullToRefreshListViewContainer) content.findViewById(R.id.subpage_group_members_listview);
        // The list holds a mix of User rows and String title rows, so the adapter is typed on
        // Object.
        this.listAdapter = new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), listviewcontainer)
        {
            private static final int VIEW_TYPE_USER = 1;
            private static final int VIEW_TYPE_TITLE = 2;
            
            private int leadersTitleIndex = -1;
            private int membersTitleIndex = -1;
            
            /**
             * 
             * @param object
             * @return VIEW_TYPE_USER for {@link User}, VIEW_TYPE_TITLE for anything else
             */
            private int getItemViewType(Object object)
            {
                if (object instanceof User)
                {
                    return VIEW_TYPE_USER;
                }
                return VIEW_TYPE_TITLE;
            }
            
            @Override
            protected View createView(int position, Object data, ViewGroup parent, @Nullable View recycledViewToPopulate)
            {
                // The item's class picks the row layout: a User gets the standard user row, and
                // anything else is drawn as a title using its toString text.
                Object item = getItem(position);
                int type = getItemViewType(item);
                
                View v;
                if (type == VIEW_TYPE_USER)
                {
                    v = OLLListElementDisplay.getViewForUser(controller, recycledViewToPopulate, parent, (User)item);
                }
                else // (type == VIEW_TYPE_TITLE)
                {
                    v = SlidingTitleListViewAdapter.getDefaultTitleView(controller.getMainActivity(), recycledViewToPopulate, parent, item.toString());
                }
                return v;
            }
            
            @Override
            public int getItemViewType(int position)
            {
                return getItemViewType(getItem(position));
            }
            
            @Override
            public int getViewTypeCount()
            {
                // VIEW_TYPE_USER and VIEW_TYPE_TITLE
                return 3;
            }
            
            // Title rows can't be selected; the click listener also ignores them.
            @Override
            public boolean ollIsEnabled(int position)
            {
                return getItemViewType(position) != VIEW_TYPE_TITLE;
            }

            // Only users go through duplicate detection, so a title string is kept even when the
            // same header text shows up again.
            @Override
            protected boolean isDuplicateObject(Object data)
            {
                return data instanceof User && super.isDuplicateObject(data);
            }
            
            @Override
            protected int getListRefreshMostRecentItemCount()
            {
                //fetch 2 extra to make room for the title rows
                return super.getListRefreshMostRecentItemCount() + 2;
            }
            
            // Listed users never reach the list, whichever page they come in on.
            @Override
            protected boolean isIgnoredObject(Object data)
            {
                return data instanceof User && executiveAppUserIdSet.contains(((User)data).id);
            }
            
            // Switches to the UI thread before the title indexes and the adapter are touched, so
            // the whole merge runs there whatever thread the request callback used.
            private void intermediateQueryResult(final int fetchedCount, final int fetchCount,  final Runnable preRefreshRunnable,  final Runnable postRefreshCompletedRunnable, final List<Object> query)
            {
                controller.getMainActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        intermediateQueryResultRun(fetchedCount, fetchCount, preRefreshRunnable, postRefreshCompletedRunnable, query);
                    }
                });
            }
            
            private void intermediateQueryResultRun(int fetchedCount, int fetchCount,  Runnable preRefreshRunnable,  Runnable postRefreshCompletedRunnable, List<Object> query)
            {
                // A fetchedCount of 1 means a reload from the top, so header positions from an
                // earlier load no longer apply.
                if (fetchedCount == 1)
                {
                    //clear current title indexes
                    this.leadersTitleIndex = -1;
                    this.membersTitleIndex = -1;
                }
                
                if (query == null)
                {
                    //no result: let the default implementation handle it
                    queryResult(fetchedCount, fetchCount, preRefreshRunnable, postRefreshCompletedRunnable);
                    return;
                }
                
                //a single null entry marks a "not a member" error response:
                //the members list is only visible to members
                if (query.size() == 1 && query.get(0) == null)
                {
                    //replace it with a title explaining the list is only visible to members
                    query.clear();
                    // The page then holds only this disabled title row, made of the members header
                    // text, a dash and the members-only text.
                    query.add(controller.getMainActivity().getString(getRegularMembersListHeaderTextResId(store)) + " - " + controller.getMainActivity().getString(R.string.visible_to_members));
                    
                    //pass on that query
                    queryResult(fetchedCount, fetchCount, preRefreshRunnable, postRefreshCompletedRunnable, query);
                    return;
                }
                
                //if no leader section exists and if the query started at 1 (ie: top of page) and the query is not empty
                if (this.leadersTitleIndex == -1 && fetchedCount == 1 && !query.isEmpty())
                {
                    // we check if the first user in the query is a leader
                    if (isObjectLeader(query.get(0)))
                    {
                        //we add the Leaders title section
                        this.leadersTitleIndex = 0;
                        // Example: a first page [leaderA, leaderB, memberC] becomes [Leaders,
                        // leaderA, leaderB, memberC], and the next step makes it [Leaders,
                        // leaderA, leaderB, Members, memberC]. If the first user isn't a leader,
                        // neither header is added, because the members header depends on
                        // leadersTitleIndex.
                        query.add(0, controller.getMainActivity().getString(getLeadersListHeaderTextResId(store)));
                    }
                }
                
                //if a leaders title section was added but the members title section was not yet added 
                if (this.leadersTitleIndex != -1 && this.membersTitleIndex == -1)
                {
                    //we need to find the first regular member in the query and add the members header before
                    for (int i = 0; i < query.size(); i++)
                    {
                        // This scan also runs on later pages while membersTitleIndex is still -1.
                        // So if leaders fill page one, the Members header goes before the first
                        // regular member of a later page, and the stored index is relative to that
                        // page.
                        Object curObject = query.get(i);
                        if (isObjectRegularMember(curObject))
                        {
                            //we add the Members title section
                            this.membersTitleIndex = i;
                            query.add(i, controller.getMainActivity().getString(getRegularMembersListHeaderTextResId(store)));
                            break;
                        }
                    }
                }
                
                //filter out users that are part of the app executives (except at the first position in the query)
                for (int i = query.size()-1; i > 0; i--)
                {
                    Object object = query.get(i);
                    // The loop walks backward so a removal doesn't shift entries it has not
                    // checked yet. Index 0 is never checked, so a listed user at the head of a
                    // page stays.
                    if (object instanceof User && SocialGroupsMembersListSubPage.this.executiveAppUserIdSet.contains(((User)object).id))
                    {
                        query.remove(i);
                    }
                }
                
                //trim the results to the requested page size
                final int minQueryPageSize = fetchCount + 1 - fetchedCount;
                while (!query.isEmpty() && query.size() > minQueryPageSize)
                {
                    query.remove(query.size()-1);
                }
                
                //we transmit to the default implementation of AbstractFeedArrayAdapter for updating the UI and the rest of the default behavior
                queryResult(fetchedCount, fetchCount, preRefreshRunnable, postRefreshCompletedRunnable, query);
            }
            
            private boolean isObjectLeader(Object object)
            {
                if (object instanceof User)
                {
                    User user = (User)object;
                    return user.isSpecialMember();
                }
                return false;
            }
            
            private boolean isObjectRegularMember(Object object)
            {
                if (object instanceof User)
                {
                    User user = (User)object;
                    return !executiveAppUserIdSet.contains(user.id) && !user.isSpecialMember();
                }
                return false;
            }
            
            private void refreshQuery2(final int fetchedCount, final int fetchCount, final Runnable preRefreshRunnable, final Runnable postRefreshCompletedRunnable)
            {
                //the server offset does not count the title rows added to the list
                final int serverSkippedCount = fetchedCount-2;
                // Math.max keeps the server offset at 1 or more: fetchedCount 1 gives -1, sent as
                // 1, and fetchedCount 25 gives 23. A fetchCount of zero or less skips the request
                // and sends an empty page through the same merge.
                if (fetchCount > 0)
                {
                    SocialGroupsMembersListSubPage.this.controller.getWebserviceAPISubController().getUsersFromSocialGroupId(socialGroupId, Math.max(1, serverSkippedCount), fetchCount, new GetRequestCallBack<ResourcesListResource<User>>()
                    {
                        @Override
                        protected void requestResult(ResourcesListResource<User> result, int statusCode, String responseString)
                        {
                            List<Object> data = null;
                            // The not-member check wins over any result. A null result without
                            // that status leaves data null, and intermediateQueryResultRun then
                            // uses the queryResult overload that takes no list.
                            if (UserGetRequestParamSet.isNotMemberErrorResponse(statusCode, responseString))
                            {
                                //mark this response as a very special case
                                data = new ArrayList<Object>();
                                data.add(null);
                            }
                            else if (result != null)
                            {
                                data = new ArrayList<Object>(result.resourcesList);
                            }
                            intermediateQueryResult(fetchedCount, fetchCount, preRefreshRunnable, postRefreshCompletedRunnable, data);
                        }
                    });
                }
                else
                {
                    intermediateQueryResult(fetchedCount, fetchCount, preRefreshRunnable, postRefreshCompletedRunnable, new ArrayList<Object>());
                }
            }
            
            @Override
            protected void refreshQuery(final int fetchedCount, final int fetchCount,  final Runnable preRefreshRunnable, final Runnable postRefreshCompletedRunnable)
            {
                // The lookup must finish before members can be requested, so the member fetch runs
                // from inside its callback.
                if (SocialGroupsMembersListSubPage.this.socialGroupId <= 0)
                {
                    //if the socialGroupId is not known yet
                	//try to get the socialGroupId from webservice
                	
                    SocialGroupsMembersListSubPage.this.controller.getWebserviceAPISubController().getSocialGroupByStoreId(storeId, SocialGroup.SocialGroupType.TYPE_STORE_CLUB.code, new GetRequestCallBack<ResourcesListResource<SocialGroup>>()
                    {
                        @Override
                        protected void requestResult(ResourcesListResource<SocialGroup> result)
                        {
                            // A null result ends the refresh with no list, and an empty one yields
                            // an empty page. Otherwise the first group returned becomes the page's
                            // group.
                            if (result == null)
                            {
                                queryResult(fetchedCount, fetchCount, preRefreshRunnable, postRefreshCompletedRunnable);
                                return;
                            }
                            if (result.resourcesList.isEmpty())
                            {
                                intermediateQueryResult(fetchedCount, fetchCount, preRefreshRunnable, postRefreshCompletedRunnable, new ArrayList<Object>());
                                return;
                            }
                            //now we know what the id of the group is:
                            SocialGroupsMembersListSubPage.this.socialGroupId = result.resourcesList.get(0).id;
                            refreshQuery2(fetchedCount, fetchCount, preRefreshRunnable, postRefreshCompletedRunnable);
                        }
                    });
                }
                else
                {
                    refreshQuery2(fetchedCount, fetchCount, preRefreshRunnable, postRefreshCompletedRunnable);
                }
            }
        };
        listviewcontainer.setAdapter(this.listAdapter);
        
        listviewcontainer.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION)
        {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback uiActionListenerCallback)
            {
                // Positions come from listAdapter, which holds both User and String rows.
                Object object = SocialGroupsMembersListSubPage.this.listAdapter.getItem(position);
                // Null items and header strings are ignored, so the cast below only ever sees a
                // User.
                if (object == null)
                {
                    return;
                }
                if (object instanceof String)
                {
                    //clicked on header (ie: Executives, Leaders, Members titles)
                    return;
                }
                
                User user = (User)object;
                // Opens the member's profile and reports their id with the row selection.
                OtherUserSubPage.openOtherUserSubPage(SocialGroupsMembersListSubPage.this.mainView, user.id);
                uiActionListenerCallback.onUIActionCompleted(user.id);
            }
        });
        
        // Runs again when the user's group list changes, for example after a successful join, so
        // the button can hide.
        this.addModelListener(new OLLModelAdapter()
        {
            @Override
            public void socialGroupsListChanged()
            {
                updateJoinGroupUI();
            }
        });
        
        // Sets the button state once before the first load.
        updateJoinGroupUI();
        this.refreshUI();
    }
    
    /**
     * Actions when the user is clicking on the join button,
     * prompts for log in if the user isn't currently logged in,
     * performs request to join the current social group
     */
    private void actionJoinGroupButton()
    {
        // Returns true after showing the login prompt, in which case no request is sent.
        if (this.controller.actionIsPromptForLoginIfNecessary())
        {
            // If we are not logged in, prompt for a log in
            return;
        }
        if (this.joinRequestOnGoing)
        {
            //we are already sending the request to join this group
            return;
        }
        
        this.joinRequestOnGoing = true;
        this.updateJoinGroupUI();
        
        // Asks to join the group currently held in socialGroupId.
        this.controller.getWebserviceAPISubController().actionSetSocialGroupMembership(socialGroupId, true, new Callback<Boolean>()
        {
            @Override
            public void result(@Nullable Boolean success)
            {
                // The flag is cleared for every outcome, so the button comes back even on failure.
                // A null or false result leaves the list as it is.
                joinRequestOnGoing = false;
                updateJoinGroupUI();
                
                if (Boolean.TRUE.equals(success))
                {
                    // If successful, refreshUI
                    SocialGroupsMembersListSubPage.this.refreshUI();
                }
            }
        });
    }

    /**
     * updates the UI to reflect the state of join group and join request on going  
     */
    private void updateJoinGroupUI()
    {
        // Posts to the UI thread so it can be called from request callbacks and the model
        // listener.
        this.controller.getMainActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateJoinGroupUIRun();
            }
        });
    }

    /**
     * updates the UI to reflect the state of join group and join request on going  
     */
    private void updateJoinGroupUIRun()
    {
        // INVISIBLE rather than GONE keeps the button's space, so the container keeps its size
        // while the progress bar shows.
        if (this.joinRequestOnGoing)
        {
            // If a join group request is in progress, hide the join group button,
            // show the progress bar
            this.joinGroupContainer.setVisibility(View.VISIBLE);
            this.joinGroupProgressBar.setVisibility(View.VISIBLE);
            this.joinGroupButton.setVisibility(View.INVISIBLE);
        }
        else if (this.controller.getModel().getUnreadContentCounter().hasSocialGroupWithId(this.socialGroupId))
        {
            // The current user is already in this group, hide this view totally
            this.joinGroupContainer.setVisibility(View.GONE);
        }
        else
        {
            // show the join group button
            this.joinGroupContainer.setVisibility(View.VISIBLE);
            this.joinGroupProgressBar.setVisibility(View.INVISIBLE);
            this.joinGroupButton.setVisibility(View.VISIBLE);
        }
    }

    /* (non-Javadoc)
     * @see com.dravizo.view.page.AbstractSubPage#refreshUIRun()
     */
    @Override
    protected void refreshUIRun()
    {
        // The parent refresh runs first; the top page of members is then loaded again, which is
        // also how a successful join shows up.
        super.refreshUIRun();

        this.listAdapter.refreshMostRecent(); //reload the content of the list
    }
}
