/*
 * Builds the notification settings page for the signed-in user and provides the shared logic that
 * turns an on/off switch into a server update. initComponents loads the current user's flags into
 * switches, attaches listeners made by createOnCheckedChangedListener, and wires buttons that open
 * the campus feed, social group and advanced sub-pages. Each listener disables its switch and
 * sends a PUT through a requester built for one user preference, one social group or one post
 * category. On reply the requester copies the server value into the local object, and the listener
 * resets and re-enables the switch on the UI thread. The app-wide switch also shows or hides the
 * container of the other options, and the email switch is disabled while the session manager
 * reports that the current user is being modified.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class NotificationSettingsSubPage extends AbstractSubPage {
    
    /**
     * Container of the per-feature options; it is visible only while the app-wide switch is
     * checked (see adjustCheckboxesVisibility).
     */
    private View appNotificationsContainer;
    private OnOffOptionView appWideNotificationsOnOffOptionView;
    private OnOffOptionView chatNotificationsOnOffOptionView;
    private View campusFeedNotificationsButton;
    private View groupsFeedNotificationsButton;
    /**
     * Besides its own request cycle, this switch is disabled whenever the session manager reports
     * a current-user modification in progress.
     */
    private OnOffOptionView emailNotificationsOnOffOptionView;

    public NotificationSettingsSubPage(MainView mainView) {
        super(mainView);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.NOTIFICATIONS_SETTINGS;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_user_profile_notification_settings;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.notifications;
    }

    @Override
    public void initComponents(View rootContentView) {
        this.appWideNotificationsOnOffOptionView = (OnOffOptionView) rootContentView.findViewById(R.id.subpage_user_profile_notification_settings_app_wide_notifications_onoffsettingsview);
        this.appNotificationsContainer = rootContentView.findViewById(R.id.subpage_user_profile_notification_settings_app_notifications_container);
        View advancedSettingsButton = rootContentView.findViewById(R.id.subpage_user_profile_notification_advanced_settings);
        
        this.campusFeedNotificationsButton = rootContentView.findViewById(R.id.subpage_user_profile_notification_settings_campus_feed_notifications_button);
        this.groupsFeedNotificationsButton = rootContentView.findViewById(R.id.subpage_user_profile_notification_settings_groups_feed_notifications_button);
        
        this.chatNotificationsOnOffOptionView = (OnOffOptionView) rootContentView.findViewById(R.id.subpage_user_profile_notification_settings_chat_notifications_onoffsettingsview);
        OnOffOptionView announcementNotificationsOnOffOptionView= (OnOffOptionView) rootContentView.findViewById(R.id.subpage_user_profile_notification_settings_campus_announcements_notifications_onoffsettingsview);
        this.emailNotificationsOnOffOptionView = (OnOffOptionView) rootContentView.findViewById(R.id.subpage_user_profile_notification_settings_email_notifications_onoffsettingsview);
        
        
        // Keeps the email switch's enabled state in step with the session's user-modification
        // state each time that state is reported as changed.
        OLLSessionManagerAdapter sessionListener = new OLLSessionManagerAdapter() {
            @Override
            public void currentUserModificationOnGoing(boolean ongoing) {
                setEmailNotifWaitViewVisibleAccordingToIfModifyingUser();
            }
        }; 
        addSessionManagerListener(sessionListener);
        // Applies the state once now, because the listener only reacts to later changes.
        setEmailNotifWaitViewVisibleAccordingToIfModifyingUser();
        
        // Each navigation button opens its sub-page and then reports the UI action as completed to
        // the analytics callback.
        this.campusFeedNotificationsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_FEED_NOTIFICATION_SETTINGS) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                openPage(new NotificationTreeCampusFeedSettingsSubPage(mainView));
                callback.onUIActionCompleted();
            }
        });
        
        this.groupsFeedNotificationsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GROUP_FEED_NOTIFICATION_SETTINGS) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                openPage(new NotificationTreeSocialGroupsSettingsSubPage(mainView));
                callback.onUIActionCompleted();
            }
        });
        
        advancedSettingsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NOTIFICATIONS_ADVANCED_SETTINGS) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                openPage(new NotificationAdvancedSettingsSubPage(mainView));
                callback.onUIActionCompleted();
            }
        });
        
        
        // Every listener below captures this same User instance, and the user requester writes
        // server replies back into its fields. As a result, currentUser stays in step with what
        // the switches show.
        User currentUser = this.controller.getSessionManager().getCurrentUser();
        if (currentUser == null) {
            // kept for safety, the page is closed in viewAdded when there is no current user
            return;
        }
        
        // The stored value is set before the listener is attached, so loading it cannot send a
        // request.
        this.chatNotificationsOnOffOptionView.setChecked(currentUser.chat_notify);
        this.chatNotificationsOnOffOptionView.setOnCheckedChangeListener(createOnCheckedChangedListener(
                this.controller, 
                this.chatNotificationsOnOffOptionView, 
                OLLAAppAction.NOTIFICATION_SETTINGS_CHAT_CHECK, 
                currentUser, 
                UserNotificationPreferenceType.CHAT)); 
        
        announcementNotificationsOnOffOptionView.setChecked(currentUser.announcement_notify);
        announcementNotificationsOnOffOptionView.setOnCheckedChangeListener(createOnCheckedChangedListener(
                this.controller, 
                announcementNotificationsOnOffOptionView, 
                OLLAAppAction.NOTIFICATION_SETTINGS_ANNOUNCEMENT_CHECK, 
                currentUser, 
                UserNotificationPreferenceType.ANNOUNCEMENTS)); 
        

        this.emailNotificationsOnOffOptionView.setChecked(currentUser.receive_app_social_emails);
        this.emailNotificationsOnOffOptionView.setOnCheckedChangeListener(createOnCheckedChangedListener(
                this.controller, 
                this.emailNotificationsOnOffOptionView, 
                OLLAAppAction.NOTIFICATION_SETTINGS_EMAIL_CHECK, 
                currentUser, 
                UserNotificationPreferenceType.SOCIAL_EMAILS));
        
        
        // The app-wide switch gets an extra runnable. The listener runs it after each reply,
        // whether success or failure, so the container's visibility follows the value the switch
        // ends up with.
        this.appWideNotificationsOnOffOptionView.setChecked(currentUser.global_notify);
        this.appWideNotificationsOnOffOptionView.setOnCheckedChangeListener(createOnCheckedChangedListener(
                this.controller, 
                this.appWideNotificationsOnOffOptionView, 
                OLLAAppAction.NOTIFICATION_SETTINGS_APP_WIDE_CHECK, 
                currentUser, 
                UserNotificationPreferenceType.GLOBAL, 
                new Runnable() {
                    @Override
                    public void run() {
                        adjustCheckboxesVisibility();
                    }
                 }));
        
        // Sets the container's initial visibility from the value just loaded, since no reply has
        // arrived yet.
        adjustCheckboxesVisibility();
    }

    /**
     * Skips all changes while a user modification is in progress. Without a current user it hides
     * the email and chat switches and both feed buttons.
     */
    @Override
    protected void refreshUIRun() {
        super.refreshUIRun();
        if (this.controller.getSessionManager().isCurrentUserModificationOnGoing()) {
            return;
        }
        if (this.controller.getSessionManager().getCurrentUser() == null) {
            this.emailNotificationsOnOffOptionView.setVisibility(View.GONE);
            this.chatNotificationsOnOffOptionView.setVisibility(View.GONE);
            this.campusFeedNotificationsButton.setVisibility(View.GONE);
            this.groupsFeedNotificationsButton.setVisibility(View.GONE);
        }
    }

    /**
     * With no current user the page closes immediately and is not refreshed. This is the case that
     * the early return in initComponents relies on.
     */
    @Override
    public void viewAdded() {
        super.viewAdded();
        if (this.controller.getSessionManager().getCurrentUser() == null) {
            closeSubPage();
            return;
        }
        refreshUI();
    }
    
    
    /**
     * Adjust the visibility of the other check boxes according to if the app wide option is checked or not 
     */
    private void adjustCheckboxesVisibility() {
        // The visibility change is posted to the UI thread, so callers on any thread can use this
        // method; the switch state is read when the runnable runs.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appNotificationsContainer.setVisibility(appWideNotificationsOnOffOptionView.isChecked() ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * The modification state is read inside the posted runnable, so it reflects the session at the
     * moment the UI thread runs it, not when it was posted.
     */
    private void setEmailNotifWaitViewVisibleAccordingToIfModifyingUser() {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean userModificationOnGoing = controller.getSessionManager().isCurrentUserModificationOnGoing();
                // disable the checkbox while the current user is being modified
                emailNotificationsOnOffOptionView.setEnabled(!userModificationOnGoing);
            }
        });
    }
    
    
    
    
    /**
     * Selects which User flag a user requester reads and writes and which current-user PUT call it
     * makes. This page uses GLOBAL, CHAT, ANNOUNCEMENTS and SOCIAL_EMAILS, and the campus feed
     * page uses CAMPUS_WALL.
     */
    public static enum UserNotificationPreferenceType {
        GLOBAL,
        CAMPUS_WALL,
        GROUPS_WALL,
        CHAT,
        ANNOUNCEMENTS,
        SOCIAL_EMAILS;
    }
    
    
    /**
     * Everything the generic listener needs for one kind of settings object: sending the PUT,
     * reading its id and reading its current on/off value. The shown implementations pass
     * executeRequest's callback either the server's object or null, and the listener treats null
     * as failure.
     */
    public static abstract class OnOffSettingPutRequester<T> {
        public abstract void executeRequest(int id, boolean checked, Callback<T> callback);
        public abstract int getId(@NonNull T notifObj);
        public abstract boolean isChecked(@NonNull T notifObj);
    }
    
    /**
     * Adapts a user preference to the generic overload by building a user requester for
     * notificationType. The generic overload takes action second, before the view, unlike this
     * signature.
     */
    static OLLAOnCheckListener createOnCheckedChangedListener(
            @NonNull final OLLController controller, 
            @NonNull final OnOffOptionView onOffSettingView, 
            @NonNull final OLLAAppAction action,
            @NonNull User currentUser,
            @NonNull UserNotificationPreferenceType notificationType,
            @NonNull Runnable... onWebServiceActionCompletedRunnables) {
        return createOnCheckedChangedListener(controller, action, onOffSettingView, currentUser, createRequester(controller, currentUser, notificationType), onWebServiceActionCompletedRunnables);
    }
    
    /**
     * Social-group switch: uses a fixed analytics action and a requester that updates that group's
     * receive_notification.
     */
    public static OLLAOnCheckListener createOnCheckedChangedListener(
            OLLController controller, 
            OnOffOptionView onOffSettingView, 
            @NonNull SocialGroup tree) {
        return createOnCheckedChangedListener(
                controller,
                OLLAAppAction.NOTIFICATION_SETTINGS_SOCIAL_GROUP_SUBSCRIBE_CHECK,
                onOffSettingView, 
                tree, 
                createRequester(controller, tree));
    }
    
    /**
     * Campus-feed category switch: uses a fixed analytics action and a requester that updates the
     * category's receive_notification.
     */
    static OLLAOnCheckListener createOnCheckedChangedListener(
            OLLController controller,
            OnOffOptionView onOffSettingView, 
            @NonNull SocialPostCategory socialPostCategory) {
        return createOnCheckedChangedListener(controller,
                OLLAAppAction.NOTIFICATION_SETTINGS_CAMPUS_FEED_CHANNEL_SUBSCRIBE_CHECK,
                onOffSettingView,
                socialPostCategory,
                createRequester(controller, socialPostCategory));
    }
    
    /**
     * Builds the listener used by every switch on these pages. A user toggle sends one request,
     * and the reply decides the final state of the switch. notifObj is the fallback source of
     * truth when the reply is null.
     */
    public static <T> OLLAOnCheckListener createOnCheckedChangedListener(
            final OLLController controller, 
            OLLAAppAction action,
            final OnOffOptionView onOffSettingView, 
            @NonNull final T notifObj, 
            final OnOffSettingPutRequester<T> requester,
            @NonNull final Runnable... onWebServiceActionCompletedRunnables) {
        
        
        return new OLLAOnCheckListener(action) {
            
            // Per-listener flag that is true from sending until the reply is handled. While it is
            // true, further check changes on this switch are ignored and send nothing.
            private boolean doingRequest = false;
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, final boolean isChecked, final OLLAUIActionListenerCallback callback) {
                if (this.doingRequest == true) {
                    return;
                }
                this.doingRequest = true;
                // The switch is disabled during the request so the user cannot toggle it again
                // before the reply arrives.
                onOffSettingView.setEnabled(false);
                
                // The id comes from notifObj, for example the group's id, the category's id or the
                // user's id; user requesters ignore it.
                requester.executeRequest(requester.getId(notifObj), isChecked, new Callback<T>() {
                    @Override
                    public void result(@Nullable final T result) {
                        controller.getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // on failure, fall back to the state of the original object
                                onOffSettingView.setChecked(requester.isChecked(result == null ? notifObj : result));
                                // The flag is cleared only after setChecked. If restoring the
                                // value notifies this listener, the early return above stops it
                                // from sending a second request.
                                doingRequest = false;
                                onOffSettingView.setEnabled(true);
                                // The completion runnables run after every reply, on the UI thread
                                // and after the switch is re-enabled, whether the request
                                // succeeded or not.
                                for (Runnable runnable : onWebServiceActionCompletedRunnables) {
                                    runnable.run();
                                }
                            }
                        });
                    }
                });
                
                // Completion is reported right after the request is sent, not when the reply
                // arrives.
                callback.onUIActionCompleted(requester.getId(notifObj));
            } 
        };
    }
    
    
    /**
     * Requester for one boolean preference of currentUser. The enum value fixes both the PUT
     * endpoint and the field it reads and writes.
     */
    private static OnOffSettingPutRequester<User> createRequester(final OLLController controller, final User currentUser, final UserNotificationPreferenceType notificationType) {
        return new OnOffSettingPutRequester<User>() {
            @Override
            public void executeRequest(int id, final boolean checked, final Callback<User> callback) {
                
                PutRequestCallBack<User> requestCallBack = new PutRequestCallBack<User>() {
                    @Override
                    protected void requestResult(@Nullable User user) {
                        
                        // On success only the field for this type is copied. For example, CHAT
                        // with a reply whose chat_notify is false sets currentUser.chat_notify to
                        // false and leaves every other flag unchanged.
                        if (user != null) {
                            if (notificationType == UserNotificationPreferenceType.GLOBAL) {                                
                                currentUser.global_notify = user.global_notify;
                            } else if (notificationType == UserNotificationPreferenceType.CAMPUS_WALL) {
                                currentUser.campus_wall_notify = user.campus_wall_notify;
                            } else if (notificationType == UserNotificationPreferenceType.GROUPS_WALL) {
                                currentUser.group_wall_notify = user.group_wall_notify;
                            } else if (notificationType == UserNotificationPreferenceType.CHAT) {
                                currentUser.chat_notify = user.chat_notify;
                            } else if (notificationType == UserNotificationPreferenceType.ANNOUNCEMENTS) {
                                currentUser.announcement_notify = user.announcement_notify;
                            } else if (notificationType == UserNotificationPreferenceType.SOCIAL_EMAILS) {
                                currentUser.receive_app_social_emails = user.receive_app_social_emails;
                            }
                        }
                        // The reply is passed on even when null, so the listener can restore the
                        // switch from currentUser.
                        callback.result(user);
                    }
                };
                
                
                // These current-user endpoints take no id, so the id argument is not used here.
                if (notificationType == UserNotificationPreferenceType.GLOBAL) {
                    controller.getWebserviceAPISubController().putCurrentUserNotifPrefGlobal(checked, requestCallBack);
                } else if (notificationType == UserNotificationPreferenceType.CAMPUS_WALL) {
                    controller.getWebserviceAPISubController().putCurrentUserNotifPrefCampusWall(checked, requestCallBack);
                } else if (notificationType == UserNotificationPreferenceType.GROUPS_WALL) {
                    controller.getWebserviceAPISubController().putCurrentUserNotifPrefGroupWall(checked, requestCallBack);
                } else if (notificationType == UserNotificationPreferenceType.CHAT) {
                    controller.getWebserviceAPISubController().putCurrentUserNotifPrefChat(checked, requestCallBack);
                } else if (notificationType == UserNotificationPreferenceType.ANNOUNCEMENTS) {
                    controller.getWebserviceAPISubController().putCurrentUserNotifPrefAnnouncements(checked, requestCallBack);
                } else if (notificationType == UserNotificationPreferenceType.SOCIAL_EMAILS) {
                    controller.getWebserviceAPISubController().putCurrentUserReceiveSocialEmails(checked, requestCallBack);
                }
            }
            
            @Override
            public int getId(@NonNull User user) {
                return user.id;
            }
            
            // Reads the flag that matches notificationType; the value shown on failure comes from
            // here.
            @Override
            public boolean isChecked(@NonNull User user) {
                if (notificationType == UserNotificationPreferenceType.GLOBAL) {                                
                    return user.global_notify;
                } else if (notificationType == UserNotificationPreferenceType.CAMPUS_WALL) {
                    return user.campus_wall_notify;
                } else if (notificationType == UserNotificationPreferenceType.GROUPS_WALL) {
                    return user.group_wall_notify;
                } else if (notificationType == UserNotificationPreferenceType.CHAT) {
                    return user.chat_notify;
                } else if (notificationType == UserNotificationPreferenceType.ANNOUNCEMENTS) {
                    return user.announcement_notify;
                } else if (notificationType == UserNotificationPreferenceType.SOCIAL_EMAILS) {
                    return user.receive_app_social_emails;
                } else {
                    return false;
                }
            }
        };
    }
    
    /**
     * Requester for a social group's notification subscription. The group id goes into the PUT,
     * and a successful reply's receive_notification is copied into the captured group.
     */
    private static OnOffSettingPutRequester<SocialGroup> createRequester(final OLLController controller, final SocialGroup socialGroup) {
        return new OnOffSettingPutRequester<SocialGroup>() {
            @Override
            public void executeRequest(int id, boolean checked, final Callback<SocialGroup> callback) {
                controller.getWebserviceAPISubController().putSocialGroupReceiveNotifications(id, checked, new PutRequestCallBack<SocialGroup>() {
                    @Override
                    protected void requestResult(SocialGroup result) {
                        if (result != null) {
                            socialGroup.receive_notification = result.receive_notification;
                        }
                        // The reply is passed on even when null, so the listener falls back to the
                        // group's unchanged value.
                        callback.result(result);
                    }
                });
            }
            
            @Override
            public int getId(@NonNull SocialGroup socialGroup) {
                return socialGroup.id;
            }
            
            @Override
            public boolean isChecked(@NonNull SocialGroup socialGroup) {
                return socialGroup.receive_notification;
            }
        };
    }
    
    /**
     * Requester for a campus-feed post category. It works the same way as the social group one but
     * calls the category endpoint and updates the captured category.
     */
    private static OnOffSettingPutRequester<SocialPostCategory> createRequester(final OLLController controller, final SocialPostCategory socialPostCategory) {
        return new OnOffSettingPutRequester<SocialPostCategory>() {
            @Override
            public void executeRequest(int id, boolean checked, final Callback<SocialPostCategory> callback) {
                controller.getWebserviceAPISubController().putSocialPostCategoryReceiveNotifications(id, checked, new PutRequestCallBack<SocialPostCategory>() {
                    @Override
                    protected void requestResult(SocialPostCategory result) {
                        if (result != null) {
                            socialPostCategory.receive_notification = result.receive_notification;
                        }
                        callback.result(result);
                    }
                });
            }
            
            @Override
            public int getId(@NonNull SocialPostCategory socialPostCategory) {
                return socialPostCategory.id;
            }
            @Override
            public boolean isChecked(@NonNull SocialPostCategory socialPostCategory) {
                return socialPostCategory.receive_notification;
            }
        };
    }
    
    /**
     * Appends a full-width labelled switch with a 16 dp left padding and then a separator line to
     * parentContainer. It returns the switch so the caller can set its value and listener.
     */
    public static OnOffOptionView addNotificationSettingView(OLLController controller, ViewGroup parentContainer, @NonNull String pageName) {
        OnOffOptionView onOffSettingView = new OnOffOptionView(controller.getMainActivity());
        onOffSettingView.setText(pageName);
        onOffSettingView.setPadding((int) AndroidUtils.dipToPixels(controller.getMainActivity(), 16.0F), 0, 0, 0);
        parentContainer.addView(onOffSettingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // add horizontal line view
        View view = AndroidUtils.getLayoutInflaterFromContext(controller.getMainActivity()).inflate(R.layout.component_simple_line_separator_full_1_dp, parentContainer, false);
        // The separator's height is forced to 1 dp through these layout params.
        parentContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) AndroidUtils.dipToPixels(controller.getMainActivity(), 1.0F)));
        
        return onOffSettingView;
    }
    
    
    
    /**
     * Only sets the switch's value from the group; the caller attaches the listener separately.
     */
    public static void initSocialGroupSettingView(SocialGroup socialGroup, OnOffOptionView onOffSettingView) {
        onOffSettingView.setChecked(socialGroup.receive_notification);
    }

}
