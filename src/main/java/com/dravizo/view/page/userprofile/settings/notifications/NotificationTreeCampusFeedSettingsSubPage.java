/*
 * Shows campus feed notification settings: a root switch bound to the user's campus_wall_notify
 * flag and one child switch per campus feed post category from the school info. Every switch uses
 * NotificationSettingsSubPage's listener factories, so each toggle sends its own PUT and resets
 * from the reply. The child list is rebuilt whenever the model reports that the categories
 * changed, and the tree children's visibility is adjusted after each reply to the root switch.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;
import com.dravizo.view.page.userprofile.settings.TreeSettingsSubPage;

import java.util.List;

public class NotificationTreeCampusFeedSettingsSubPage extends TreeSettingsSubPage {

    public NotificationTreeCampusFeedSettingsSubPage(MainView mainView) {
        super(mainView);
    }
    
    private void updateCampusFeedCategoryList() {
        
        // The rebuild is posted to the UI thread, and the category list is read when it runs.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCampusFeedCategoryListRun(controller.getModel().getSchoolInfo().getCampusFeedPostCategories());
            }
        });
    }
    
    private void updateCampusFeedCategoryListRun(List<SocialPostCategory> postCategories) {
        // Clearing the container first lets each rebuild replace the switches instead of appending
        // duplicates. An empty list leaves the container empty.
        this.settingsChildrenContainer.removeAllViews();
        for (SocialPostCategory postCategory : postCategories) {
            OnOffOptionView onOffOptionView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsChildrenContainer, postCategory.name);
            onOffOptionView.setChecked(postCategory.receive_notification);
            onOffOptionView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, onOffOptionView, postCategory));
        }
    }


    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_FEED_NOTIFICATION_SETTINGS;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.campus_feed_notifications;
    }

    @Override
    protected boolean isInitiallyGlobalChecked() {
        return false;
    }

    @Override
    protected void onGlobalChecked(boolean isChecked) {
    }

    @Override
    public void initComponents(View rootContentView) {
        super.initComponents(rootContentView);        
        
        
        User currentUser = this.controller.getSessionManager().getCurrentUser();
        if (currentUser == null) {
            // kept for safety, there is nothing to show without a current user
            closeSubPage();
            return;
        }
        
 
        // The stored value is set before the listener is attached, so loading it cannot send a
        // request.
        this.rootOnOffSettingsView.setChecked(currentUser.campus_wall_notify);
        OLLAOnCheckListener onCheckChanged = NotificationSettingsSubPage.createOnCheckedChangedListener(
                this.controller, 
                this.rootOnOffSettingsView, 
                OLLAAppAction.NOTIFICATION_SETTINGS_CAMPUS_FEED_CHECK, 
                currentUser, 
                NotificationSettingsSubPage.UserNotificationPreferenceType.CAMPUS_WALL, 
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs after each reply to the root switch, success or failure, so the
                        // children follow the switch's final value.
                        controller.getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adjustTreeChildrenVisibility();
                            }
                        });                        
                    }
                });
        this.rootOnOffSettingsView.setOnCheckedChangeListener(onCheckChanged);
        
        // Rebuilds the category switches whenever the model reports that the campus feed
        // categories changed.
        addModelListener(new OLLModelAdapter() {

            @Override
            public void campusFeedPostCategoriesChanged() {
                updateCampusFeedCategoryList();
            }
        });
        
        // first time update when initializing
        updateCampusFeedCategoryList();
    }
}
