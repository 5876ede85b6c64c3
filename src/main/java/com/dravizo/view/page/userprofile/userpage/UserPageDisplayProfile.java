/*
 * Shows another user's profile header with a footer of friendship and chat actions, and offers a
 * block or unblock option from the context button. refreshUIRun copies the friendship flags from
 * the parent page's otherUser into fields, and refreshUIRunLocal then rebuilds the footer from
 * those fields alone. Each click handler sets a transient working flag, sends a web service
 * request and, in the callback, updates the flags and asks for another rebuild through
 * refreshUILocal, which posts the rebuild to the UI thread. initComponents must run before either
 * refresh because it binds the views the rebuild touches.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.students.ProfilePageDisplay;

public class UserPageDisplayProfile extends AbstractUserPageDisplay {

    
    
    /**
     * Header views created from the layout; refreshUIRun fills them through
     * ProfilePageDisplay.updateHeaderView.
     */
    private ProfilePageDisplay.ProfileDisplay profileDisplay;
    /**
     * Holds the accept and decline buttons; it is visible only while a received request is pending
     * or its answer is in flight.
     */
    private View friendshipIncomingRequestContainer;
    private View acceptButton;
    private View declineButton;
    /**
     * Emptied and refilled on every refreshUIRunLocal, so rows never pile up across rebuilds.
     */
    private LinearLayout otherOptionsContainer;
    
    /**
     * Stays null until refreshUIRun sees a non-null otherUser, and while it is null
     * refreshUIRunLocal leaves the views untouched; the unfriend, add friend and chat actions send
     * this id.
     */
    @Nullable
    private Integer otherUserId = null;
    
    /**
     * These three flags mirror the server's Boolean fields, with null turned into false by
     * refreshUIRun, and the callbacks change them locally between refreshes.
     */
    private boolean isOtherUserFriend = false;
    private boolean friendRequestReceived;
    private boolean friendRequestSent;
    
    /**
     * True while an add friend or unfriend request is in flight; it shows a non-clickable working
     * row and makes further add friend taps return early.
     */
    private boolean friendStatusWorking = false;
    /**
     * True while an accept or decline answer is in flight; it keeps the request container visible
     * with both buttons disabled.
     */
    private boolean answeringFriendRequest = false;
    /*
     * working state is when:
     * - waiting for the response of adding friend
     * - waiting for the response of unfriending
     * 
     */
    
    
    
    UserPageDisplayProfile(OLLController controller, MainView main_view, OtherUserSubPage parentPage){
        super(controller, main_view, parentPage);
    }
    
    
    

    @Override
    public int getTitleStringResId() {
        return R.string.profile;
    }
    

    @Override
    public int getLayoutID() {
        return R.layout.subpage_other_user_profile;
    }
    
    

    @Override
    public void initComponents(View sub_page_view) {        
        this.profileDisplay = ProfilePageDisplay.createProfileHeaderView(sub_page_view);
        
        
        this.friendshipIncomingRequestContainer = sub_page_view.findViewById(R.id.component_other_profile_footer_receive_friendship_request_container);
        this.acceptButton = sub_page_view.findViewById(R.id.component_other_profile_footer_receive_friendship_request_accept_button);
        this.declineButton = sub_page_view.findViewById(R.id.component_other_profile_footer_receive_friendship_request_decline_button);
        
        this.otherOptionsContainer = (LinearLayout)sub_page_view.findViewById(R.id.component_other_profile_footer_other_options_container);
        
        
        /*
         * Accept button
         */
        this.acceptButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ACCEPT_FRIENDSHIP) {
            
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                // The user is read at click time; if it is null the handler returns without
                // calling onUIActionCompleted.
                User otherUser = parentPage.otherUser;
                if (otherUser == null){
                    return;
                }
                
                //accept friend request
                answeringFriendRequest = true;
                // Rebuilding before the request disables both buttons at once, so a second tap
                // cannot send another answer.
                refreshUILocal();
                // The callback clears the answering flag and marks the user as a friend, so the
                // next rebuild takes the friend branch and hides the request container.
                FriendshipRequestButtonManager.putFriendRequestAnswer(controller, otherUser.id, true, new CallbackNN<Boolean>() {
                    
                    @Override
                    public void result(@NonNull Boolean answer) {
                        answeringFriendRequest = false;
                        isOtherUserFriend = true;
                        refreshUILocal();
                    }
                });
                
                // Completion is reported as soon as the request is sent, not when the answer
                // arrives.
                callback.onUIActionCompleted();
            }
        });
        
        /*
         * Decline button
         */
        this.declineButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REJECT_FRIENDSHIP) {
            
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                User otherUser = parentPage.otherUser;
                if (otherUser == null){
                    return;
                }
                
                //decline friend request
                answeringFriendRequest = true;
                refreshUILocal();
                FriendshipRequestButtonManager.putFriendRequestAnswer(controller, otherUser.id, false, new CallbackNN<Boolean>() {
                    
                    @Override
                    public void result(@NonNull Boolean answer) {
                        answeringFriendRequest = false;
                        // The received flag is cleared only on a true answer; on false it stays
                        // set, so the rebuild re-enables both buttons and the user can try again.
                        if (answer){
                            friendRequestReceived = false;
                        }
                        refreshUILocal();
                    }
                });
                
                callback.onUIActionCompleted();
            }
        });
    }
    
    
    
    /**
     * Builds a medium row with a 32-size icon and the given string, then appends it and a
     * full-width separator, so each call adds two children. Only rows with a listener get a
     * pressable background and a click handler, so rows given null act as plain status labels.
     */
    private void addSimpleRow(LinearLayout row_container_layout, int text, int icon_drawable, @Nullable View.OnClickListener listener){
        SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder()
                .setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW)
                .setTitle(this.controller.getMainActivity().getString(text))
                .setIconSize(32)
                .setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(icon_drawable))
                .setIconBackgroundOutline(false);
        
        View rowView = SimpleListElementDisplay.getViewForListAdapter(this.controller.getMainActivity(), null, row_container_layout, builder);
        row_container_layout.addView(rowView);
        if (listener != null){
            AndroidUtils.setBackgroundDrawable(rowView, OLLRFBGDrawable.createSquareLightBgNoBorder(rowView));
            rowView.setOnClickListener(listener);
        }
        // The separator is inflated against the container for its layout params but not attached,
        // and is then added explicitly after the row.
        row_container_layout.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, row_container_layout, false));
    }
    

    /**
     * Lets the click handlers and request callbacks ask for a rebuild without touching views
     * directly, by posting refreshUIRunLocal to the UI thread.
     */
    private void refreshUILocal(){
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                refreshUIRunLocal();
            }
        });
    }
    
    
    private void refreshUIRunLocal(){
        if (this.otherUserId == null){
            return;
        }
        
        this.otherOptionsContainer.removeAllViews();
        

        // The branch order sets priority: friend, then answering, then working, then received,
        // then sent, then not a friend. For example, after an accept both isOtherUserFriend and
        // friendRequestReceived are true, and the friend branch wins.
        if (this.isOtherUserFriend){
            this.friendshipIncomingRequestContainer.setVisibility(View.GONE);
            
            /*
             * Unfriend button
             */
            addSimpleRow(this.otherOptionsContainer, R.string.friends, R.drawable.ic_check, new OLLAOnClickListener(OLLAAppAction.OPEN_REMOVE_FRIEND_DIALOG) {
                
                @Override
                public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                    User otherUser = parentPage.otherUser;
                    if (otherUser == null){
                        return;
                    }
                    
                    //confirm unfriend
                    Runnable actionRunnable = new Runnable() {
                        
                        @Override
                        public void run() {
                            //set working mode
                            friendStatusWorking = true;
                            refreshUILocal();
                            
                            // The request sends the stored otherUserId, while the dialog text
                            // above uses the username of the user read at click time.
                            controller.getWebserviceAPISubController().putUserUnfriend(otherUserId, new PutRequestCallBack<User>() {

                                @Override
                                protected void requestResult(@Nullable User result_user) {
                                    // Only a non-null result counts as success; otherwise the user
                                    // stays a friend and the unfriend row comes back once the
                                    // working flag is cleared.
                                    if (result_user != null){
                                        //now not friend anymore
                                        isOtherUserFriend = false;
                                    }
                                    
                                    //leave working mode
                                    friendStatusWorking = false;
                                    refreshUILocal();
                                }
                            });
                        }
                    };
                    
                    // The unfriend request runs only if the yes option is chosen, and completion
                    // is reported right after the dialog is shown.
                    AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(UserPageDisplayProfile.this.controller.getMainActivity())
                            .setMessage(UserPageDisplayProfile.this.controller.getMainActivity().getString(R.string.unfriend_x_question, otherUser.username))
                            .setYesOptionText(UserPageDisplayProfile.this.controller.getMainActivity().getString(R.string.unfriend))
                            .setNoOptionText(UserPageDisplayProfile.this.controller.getMainActivity().getString(R.string.cancel))
                            .setYesActionRunnable(actionRunnable)
                        );
                    
                    
                    callback.onUIActionCompleted();
                }
            });
        }
        else if (this.answeringFriendRequest){
            this.friendshipIncomingRequestContainer.setVisibility(View.VISIBLE);
            // No friendship row is added in this branch; the disabled buttons alone show that an
            // answer is pending.
            this.acceptButton.setEnabled(false);
            this.declineButton.setEnabled(false);
        }
        else if (this.friendStatusWorking){
            this.friendshipIncomingRequestContainer.setVisibility(View.GONE);
            addSimpleRow(this.otherOptionsContainer, R.string.working, R.drawable.ic_add, null);
        }
        else if (this.friendRequestReceived){
            this.friendshipIncomingRequestContainer.setVisibility(View.VISIBLE);
            this.acceptButton.setEnabled(true);
            this.declineButton.setEnabled(true);
        }
        else if (this.friendRequestSent){
            this.friendshipIncomingRequestContainer.setVisibility(View.GONE);
            addSimpleRow(this.otherOptionsContainer, R.string.friend_request_sent, R.drawable.ic_check, null);
        }
        else {  //not friend
            this.friendshipIncomingRequestContainer.setVisibility(View.GONE);
            
            /*
             * Add friend button
             */
            OLLAOnClickListener addFriendBtnListener = new OLLAOnClickListener(OLLAAppAction.ADD_FRIEND) {

                @Override
                public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                    // This guard drops taps that arrive while an earlier request is still in
                    // flight.
                    if (friendStatusWorking){
                        return;
                    }
                    
                    friendStatusWorking = true;
                    refreshUILocal();
                    
                    controller.getWebserviceAPISubController().postFriendRequest(otherUserId, new PostRequestCallBack<FriendRequest>() {

                        @Override
                        protected void requestResult(@Nullable FriendRequest previousResult) {
                            friendStatusWorking = false;
                            // A null result leaves the sent flag false, so the rebuild shows the
                            // add friend row again.
                            if (previousResult != null){
                                friendRequestSent = true;
                                
                            }
                            refreshUILocal();
                        }
                    });
                    
                    callback.onUIActionCompleted();
                }
            };

            addSimpleRow(this.otherOptionsContainer, R.string.add_friend, R.drawable.ic_add, addFriendBtnListener);
        }
        
        
        
            // Whichever friendship branch ran, a message row is appended after it when chat is
            // enabled for the school.
            if (this.controller.getModel().getSchoolInfo().isChatEnabled()){
                /*
                 * chat button
                 */
                OLLAOnClickListener chatListener = new OLLAOnClickListener(OLLAAppAction.OPEN_OTHER_USER_CHAT) {
                    
                    @Override
                    public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                        // Reopens the other-user subpage for the stored id with the fixed argument
                        // 1, then reports completion at once.
                        OtherUserSubPage.openOtherUserSubPage(mainView, otherUserId, 1);
                        callback.onUIActionCompleted();
                    }
                };
                
                addSimpleRow(this.otherOptionsContainer, R.string.message, R.drawable.ic_all, chatListener);
            }
    }
    
    
    
    
    @Override
    public void refreshUIRun() {
        User otherUser = this.parentPage.otherUser;
        
        //update header view
        ProfilePageDisplay.updateHeaderView(this.controller, this.profileDisplay, otherUser, true);
        
        if (otherUser == null){
            return;
        }

        TextView titleView = this.parentPage.getTitleView();
        if (titleView != null){
            titleView.setText(otherUser.username);
        }
        
        // Storing the id here is what allows refreshUIRunLocal to stop returning early.
        this.otherUserId = otherUser.id;

        // Boolean.TRUE.equals maps both null and false to false, so a partly loaded user shows the
        // not-a-friend state.
        this.isOtherUserFriend = Boolean.TRUE.equals(otherUser.is_friend);
        this.friendRequestReceived = Boolean.TRUE.equals(otherUser.pending_friend_request_received);
        this.friendRequestSent = Boolean.TRUE.equals(otherUser.pending_friend_request_sent);
        
        
        // The rebuild runs directly here, not through refreshUILocal, so it uses the flags just
        // copied.
        refreshUIRunLocal();
    }
    
    

    /**
     * Builds a one-choice menu whose label, confirmation text and confirm action depend on whether
     * the shown user is blocked, then reports completion right after showing the menu.
     */
    @Override
    protected void actionContextButton(@NonNull final User _user, @NonNull OLLAUIActionListenerCallback callback) {
        int optionName;
        final String dialog_message;
        final String dialog_yes_text;
        final String dialog_no_text;
        final Runnable dialog_yes_action_runnable;
        // Only an explicit false takes the block path; a null or true is_blocked falls through to
        // the unblock path.
        if (Boolean.FALSE.equals(_user.is_blocked)){
            //block the display user
            optionName = R.string.block_this_user;
            
            //set dialog arguments
            dialog_message = this.controller.getMainActivity().getString(R.string.block_x_question, _user.username);
            dialog_yes_text = this.controller.getMainActivity().getString(R.string.block);
            dialog_no_text = this.controller.getMainActivity().getString(R.string.cancel);
            dialog_yes_action_runnable = new Runnable() {
                
                @Override
                public void run() {
                    // The wait view covers the page while the block request is in flight.
                    UserPageDisplayProfile.this.parentPage.setWaitViewVisible(true);
                    
                    UserPageDisplayProfile.this.controller.getWebserviceAPISubController().putUserBlock(_user.id, new PutRequestCallBack<User>() {
                        
                        @Override
                        public void requestResult(User resourcesListResource, int httpStatusCode, String errorMessage) {
                            // A null body or a status of 400 or above counts as failure: the wait
                            // view is hidden and the page stays open. On success a notice dialog
                            // is shown and the subpage is closed.
                            if (resourcesListResource == null || httpStatusCode >= 400){
                                UserPageDisplayProfile.this.parentPage.setWaitViewVisible(false);
                                return;
                            }
                            
                            //show dialog
                            AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(UserPageDisplayProfile.this.controller.getMainActivity())
                                    .setTitle(R.string.added_to_blocklist)
                                    .setMessage(R.string.how_to_unblock_message);
                            AndroidUtils.showOLLDialog(params);
                            
                            //exit the page
                            UserPageDisplayProfile.this.parentPage.closeSubPage();
                        }
                    });
                }
            };
        }
        else {
            //unblock the display user
            optionName = R.string.unblock_this_user;
            
            //set dialog arguments
            dialog_message = this.controller.getMainActivity().getString(R.string.unblock_x_question, _user.username);
            dialog_yes_text = this.controller.getMainActivity().getString(R.string.unblock);
            dialog_no_text = this.controller.getMainActivity().getString(R.string.cancel);
            dialog_yes_action_runnable = new Runnable() {
                
                @Override
                public void run() {
                    UserPageDisplayProfile.this.parentPage.setWaitViewVisible(true);
                    
                    UserPageDisplayProfile.this.controller.getWebserviceAPISubController().putUserUnblock(_user.id, new PutRequestCallBack<User>() {
                        
                        @Override
                        public void requestResult(User resourcesListResource, int httpStatusCode, String errorMessage) {
                            // Whatever the outcome, the parent page is refreshed so its state
                            // reflects the server's answer.
                            UserPageDisplayProfile.this.parentPage.refreshUI();
                        }
                    });
                }
            };
        }
        
        //show context 
        AndroidUtils.OLLMultiChoiceDialogParams ps = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 1);
        // Choosing the single option opens a yes/no confirmation, and only its yes option runs the
        // block or unblock runnable built above.
        ps.addChoice(OLLAAppAction.DIALOG_OPTION_BLOCK).setName(optionName).setRunnable(new Runnable() {
            

            @Override
            public void run() {

                AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(UserPageDisplayProfile.this.controller.getMainActivity()).setMessage(dialog_message).setYesOptionText(dialog_yes_text).setNoOptionText(dialog_no_text).setYesActionRunnable(dialog_yes_action_runnable));
                
            }
        });
        
        AndroidUtils.showMultiChoiceDialog(ps);
        
        callback.onUIActionCompleted();
    }
    
    
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.OTHER_USER_PROFILE;
    }
}
