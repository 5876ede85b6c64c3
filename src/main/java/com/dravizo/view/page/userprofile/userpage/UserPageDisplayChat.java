/*
 * Drives the chat tab of another user's page by merging two sources of messages into one list kept
 * oldest first. Pages of history come from the web service through loadMessages, counted from the
 * most recent message. Live messages come from the chat server listener and from the user's own
 * sends; these enter with id 0 and are matched by message_ref_id until putMessage swaps in the web
 * service's copy with a real id. Each change to the list ends in refreshMessagesList, which sorts,
 * reloads the adapter and updates the empty text and the "show more" button. Web service and chat
 * server callbacks are moved to the UI thread before they touch this state, and the chat listener
 * is removed when the parent page kills its resources.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.WebserviceAPISubController;
import com.dravizo.controller.chat.ChatEventAdapter;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.UploadedImagePostRequestParamSet;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Killable;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Chat tab of another user's page: the conversation with him and the field that sends him a message.
 * <p>
 * The messages come from the web service, most recent first, a page at a time ("show more" asks for the older ones).
 * The messages sent and received through the chat server since are added as they go; a sent message
 * shows as being sent until the chat server took it.
 */
public class UserPageDisplayChat extends AbstractUserPageDisplay {
    
    /**
     * number of messages asked to the web service at once
     */
    private static final int MESSAGES_PAGE_SIZE = 20;
    
    /**
     * Time after a "composing text" notification before another one is sent
     */
    private static final long COMPOSING_NOTIFICATION_INTERVAL_MILLIS = 1000L;
    
    /**
     * Rows come from messagesAdapter, which is refilled from messages on every
     * refreshMessagesList.
     */
    private ListView messagesListView;
    private OLLArrayAdapter<UserChatMessage> messagesAdapter;
    private View showMoreButton;
    private TextView emptyTextView;
    private EditText messageEditText;
    
    /*
     * the state below is only used on the UI thread
     */
    
    /**
     * the messages of the conversation, oldest first
     */
    private final List<UserChatMessage> messages = new ArrayList<>();
    
    /**
     * message_ref_id of the sent messages that the chat server did not take yet
     */
    private final Set<String> sendingMessageIds = new HashSet<>();
    
    /**
     * Becomes true after the first successful load. Before that, no wait view is skipped and the
     * empty text is never shown.
     */
    private boolean messagesLoaded = false;
    /**
     * Guards against overlapping loads. It is set in loadMessages and cleared in
     * messagesLoadedRun, on success and on failure alike.
     */
    private boolean messagesLoading = false;
    /**
     * Drives the visibility of the "show more" button; it is set from whether loaded pages were
     * full and cleared when the conversation is deleted.
     */
    private boolean olderMessagesAvailable = false;
    
    /**
     * Starts at 0, so the first keystroke after the page opens always sends a composing
     * notification.
     */
    private long lastComposingNotificationTimeMillis = 0L;
    
    
    
    UserPageDisplayChat(OLLController controller, MainView main_view, OtherUserSubPage parentPage) {
        super(controller, main_view, parentPage);
    }
    
    
    
    @Override
    public int getTitleStringResId() {
        return R.string.message;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_other_user_chat;
    }
    
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.OTHER_USER_CHAT;
    }
    
    
    
    @Override
    public void initComponents(View sub_page_view) {
        this.messagesListView = (ListView) sub_page_view.findViewById(R.id.subpage_other_user_chat_listview);
        this.showMoreButton = sub_page_view.findViewById(R.id.subpage_other_user_chat_show_more_button);
        this.emptyTextView = (TextView) sub_page_view.findViewById(R.id.subpage_other_user_chat_empty_textview);
        this.messageEditText = (EditText) sub_page_view.findViewById(R.id.subpage_other_user_chat_message_edittext);
        View sendButton = sub_page_view.findViewById(R.id.subpage_other_user_chat_send_button);
        View pictureButton = sub_page_view.findViewById(R.id.subpage_other_user_chat_picture_button);
        
        // The 0 resource id is not what shapes the rows: getMessageView inflates and recycles its
        // own layout.
        this.messagesAdapter = new OLLArrayAdapter<UserChatMessage>(this.controller.getMainActivity(), 0) {
            
            @Override
            @NonNull
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                return UserPageDisplayChat.this.getMessageView(convertView, parent, this.getItem(position));
            }
        };
        this.messagesListView.setAdapter(this.messagesAdapter);
        
        /*
         * Long click on a message: delete it
         */
        this.messagesListView.setOnItemLongClickListener(new OLLAOnItemLongClickListener(OLLAAppAction.ROW_LONG_CLICK) {
            
            @Override
            protected boolean onItemLongClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull OLLAUIActionListenerCallback callback) {
                // The item is read through the list view, so anything that isn't a UserChatMessage
                // fails the instanceof test. Messages with id 0 or less exist only on the device,
                // sent or received through the chat server, and have no web service id to delete.
                Object item = UserPageDisplayChat.this.messagesListView.getItemAtPosition(position);
                if (!(item instanceof UserChatMessage) || ((UserChatMessage) item).id <= 0) {
                    //only the messages that the web service holds can be deleted
                    return false;
                }
                UserPageDisplayChat.this.handleMessageLongClick((UserChatMessage) item);
                callback.onUIActionCompleted();
                return true;
            }
        });
        
        this.showMoreButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MORE_BUTTON) {
            
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                // Loads the page older than the messages held; if a load is already running, the
                // click does nothing.
                UserPageDisplayChat.this.loadMessages(true);
                callback.onUIActionCompleted();
            }
        });
        
        sendButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_MESSAGE_SEND) {
            
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                UserPageDisplayChat.this.actionSendMessage(null);
                callback.onUIActionCompleted();
            }
        });
        
        pictureButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_PICTURE_SEND) {
            
            @Override
            public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                // This only starts the picture choice. The bitmap arrives later through the
                // activity listener below, which ignores pictures chosen for other purposes by
                // checking PICTURE_TYPE_CHAT_MESSAGE.
                UserPageDisplayChat.this.controller.selectPictureFromCameraOrGalery(MainActivity.PICTURE_TYPE_CHAT_MESSAGE);
                callback.onUIActionCompleted();
            }
        });
        
        //the picture chosen for the chat: sent once uploaded
        this.parentPage.addActivityListener(new OLLActivityAdapter() {
            
            @Override
            public void imageSelected(@NonNull OLLActivityListener.SelectedImageInfo info) {
                // A selection with no bitmap is ignored, so nothing is uploaded or sent.
                if (info.pictureType == MainActivity.PICTURE_TYPE_CHAT_MESSAGE && info.selectedBitmap != null) {
                    UserPageDisplayChat.this.actionSendPicture(info.selectedBitmap);
                }
            }
        });
        
        //tell the other user that a message is being written
        this.messageEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit that leaves text in the field asks notifyComposingText, which limits
                // how often it sends; emptying the field sends nothing.
                UserPageDisplayChat.this.notifyComposingText(s.length() > 0);
            }
        });
        
        /*
         * messages from the chat server
         */
        final ChatEventAdapter chatEventListener = new ChatEventAdapter() {
            
            @Override
            public void regularChatMessageReceived(final RegularChatMessage _message) {
                // Chat events arrive off the UI thread, so each one is posted with runOnUiThread
                // before it touches the message list or the views.
                UserPageDisplayChat.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        UserPageDisplayChat.this.messageReceivedRun(_message);
                    }
                });
            }
            
            @Override
            public void messageBlockedMessageReceived(final MessageBlocked _message) {
                UserPageDisplayChat.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        UserPageDisplayChat.this.messageBlockedRun(_message);
                    }
                });
            }
        };
        // The listener is registered each time initComponents runs and stays active until the
        // parent page kills its resources.
        this.controller.getChatSubController().addChatEventListener(chatEventListener);
        // Handing the removal to the parent's killable resources stops chat events from reaching
        // this tab once the parent page is gone.
        this.parentPage.addKillableResource(new Killable() {
            
            @Override
            public void kill() {
                UserPageDisplayChat.this.controller.getChatSubController().removeChatEventListener(chatEventListener);
            }
        });
    }
    
    
    
    /**
     * Called on the UI thread once the other user is known (and each time the page refreshes): reloads the most recent messages
     */
    @Override
    public void refreshUIRun() {
        // Does nothing until the other user is loaded. Each later refresh reloads the most recent
        // page, and putMessage merges it with what is already held instead of duplicating it.
        User otherUser = this.parentPage.otherUser;
        if (otherUser == null) {
            return;
        }
        
        TextView titleView = this.parentPage.getTitleView();
        if (titleView != null) {
            titleView.setText(otherUser.username);
        }
        // The header shows the other user's name and avatar thumbnail; the empty text uses his
        // first name.
        this.parentPage.setHeaderAvatarButtonImage(otherUser.avatar_thumb_url);
        this.emptyTextView.setText(this.controller.getMainActivity().getString(R.string.chat_with, otherUser.firstname));
        
        this.loadMessages(false);
    }
    
    
    
    // *** MESSAGES ***
    
    /**
     * Asks the web service for the most recent messages, or for the page of messages older than those held
     */
    private void loadMessages(final boolean olderMessages) {
        // A load already in progress turns this call into a no-op, so a refresh during "show more"
        // (or the reverse) is dropped, not queued.
        if (this.messagesLoading) {
            return;
        }
        this.messagesLoading = true;
        // The wait view appears only for the first load; later refreshes and "show more" run
        // without it.
        if (!this.messagesLoaded) {
            this.parentPage.setWaitViewVisible(true);
        }
        
        //the messages are counted from the most recent one: the older ones come after those the web service gave
        int webserviceMessagesCount = 0;
        for (UserChatMessage message : this.messages) {
            if (message.id > 0) {
                webserviceMessagesCount++;
            }
        }
        // Positions are 1-based, and the end passed below is inclusive. For example, with 20 web
        // service messages and 1 just sent (id 0) held, "show more" starts at 21 and asks for 21
        // to 40, while a refresh always asks for 1 to 20.
        final int start = olderMessages ? webserviceMessagesCount + 1 : 1;
        
        this.controller.getWebserviceAPISubController().getUserChatMessages(this.parentPage.getOtherUserId(), start, start + MESSAGES_PAGE_SIZE - 1, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
            
            @Override
            public void requestResult(final ResourcesListResource<UserChatMessage> _result, final int _returnCode, String _errorMessage) {
                // The result is posted to the UI thread because messages and the views may only be
                // touched there.
                UserPageDisplayChat.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        UserPageDisplayChat.this.messagesLoadedRun(olderMessages, _result == null ? null : _result.resourcesList, _returnCode);
                    }
                });
            }
        });
    }
    
    private void messagesLoadedRun(boolean olderMessages, @Nullable List<UserChatMessage> _result, int _returnCode) {
        // The flag and the wait view are reset before the failure check, so a failed load still
        // allows the next one.
        this.messagesLoading = false;
        this.parentPage.setWaitViewVisible(false);
        
        if (_result == null) {
            // On failure, messages and olderMessagesAvailable keep their values, and only a toast
            // is shown.
            AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), _returnCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_NETWORK ? R.string.error_no_internet : R.string.internal_error);
            return;
        }
        
        int previousCount = this.messages.size();
        // A page with MESSAGES_PAGE_SIZE or more messages counts as full, meaning older ones may
        // exist. With exactly 20 messages in the conversation, "show more" appears once, and the
        // next load returns an empty page that hides it.
        boolean fullPage = _result.size() >= MESSAGES_PAGE_SIZE;
        if (olderMessages) {
            // After "show more", this answer alone decides; for example, a page of 12 hides the
            // button.
            this.olderMessagesAvailable = fullPage;
        }
        else {
            //the most recent page tells whether older ones exist only on the first load
            this.olderMessagesAvailable = this.messagesLoaded ? (this.olderMessagesAvailable || fullPage) : fullPage;
        }
        // Set only after availability is computed, because the branch above reads the value from
        // before this load.
        this.messagesLoaded = true;
        
        for (UserChatMessage message : _result) {
            // Each message goes through putMessage, so messages that are already held are
            // replaced, not added again.
            this.putMessage(message);
        }
        this.refreshMessagesList();
        
        // For example, with 20 messages held and 20 older ones added, the size becomes 40 and
        // index 20 is selected, which is the oldest message held before, so the view doesn't jump.
        if (olderMessages) {
            //keep the messages shown in place, the older ones come above
            this.messagesListView.setSelection(this.messages.size() - previousCount);
        }
        else {
            // A refresh scrolls to the newest message.
            this.scrollToLastMessage();
        }
    }
    
    /**
     * Adds the message to the conversation, or replaces the one it is a copy of: same id, or same message_ref_id
     * for a message sent or received through the chat server (which has no id) and the web service's copy of it
     */
    private void putMessage(@NonNull UserChatMessage _message) {
        // This is a linear scan, so adding a page of n messages to m held ones costs about n × m
        // comparisons.
        for (int i = 0; i < this.messages.size(); i++) {
            UserChatMessage message = this.messages.get(i);
            // A match by id is possible only when the incoming message has a web service id.
            boolean sameId = _message.id > 0 && message.id == _message.id;
            // A match by ref id needs at least one side without a web service id, so two web
            // service messages never match on ref id alone.
            boolean sameRefId = (_message.id <= 0 || message.id <= 0) && !Utils.isStringNullOrEmpty(_message.message_ref_id) && _message.message_ref_id.equals(message.message_ref_id);
            // Example: a sent message is held with id 0 and ref "r". A refresh returns id 57 with
            // ref "r", which replaces it. A later chat server copy with ref "r" and id 0 matches
            // the held message but leaves it in place.
            if (sameId || sameRefId) {
                //the web service's copy stays
                if (_message.id > 0 || message.id <= 0) {
                    this.messages.set(i, _message);
                }
                return;
            }
        }
        // Without a match the message is appended at the end; refreshMessagesList then sorts it
        // into place.
        this.messages.add(_message);
    }
    
    private void refreshMessagesList() {
        //oldest first
        Collections.sort(this.messages, new Comparator<UserChatMessage>() {
            
            @Override
            public int compare(UserChatMessage m1, UserChatMessage m2) {
                // Times are in seconds, so messages from the same second are ordered by id, and a
                // message with id 0 comes before web service messages from that second.
                if (m1.time != m2.time) {
                    return m1.time < m2.time ? -1 : 1;
                }
                return Integer.compare(m1.id, m2.id);
            }
        });
        
        // Automatic notifying is turned off so clear and addAll don't each trigger a redraw; the
        // single notifyDataSetChanged below updates the list once.
        this.messagesAdapter.setNotifyOnChange(false);
        this.messagesAdapter.clear();
        this.messagesAdapter.addAll(this.messages);
        this.messagesAdapter.notifyDataSetChanged();
        
        // The empty text is shown only after a successful load, so it doesn't flash before the
        // first page arrives.
        this.emptyTextView.setVisibility(this.messagesLoaded && this.messages.isEmpty() ? View.VISIBLE : View.GONE);
        // The button's visibility is updated on every list change, so clearing the flag hides it
        // at the next refresh.
        this.showMoreButton.setVisibility(this.olderMessagesAvailable ? View.VISIBLE : View.GONE);
    }
    
    private void scrollToLastMessage() {
        // With an empty adapter there is no last index, so nothing is selected.
        if (this.messagesAdapter.getCount() > 0) {
            this.messagesListView.setSelection(this.messagesAdapter.getCount() - 1);
        }
    }
    
    
    
    // *** CHAT SERVER ***
    
    /**
     * Uploads the picture as a chat image, then sends it to the other user
     */
    private void actionSendPicture(@NonNull Bitmap _picture) {
        // On success the uploaded image's URL is sent as a picture message; on failure a toast
        // appears and nothing is sent.
        this.controller.getWebserviceAPISubController().postImage(WebserviceAPISubController.ImageUploadRequestId.CHAT, _picture, UploadedImagePostRequestParamSet.IMAGE_TYPE_CHAT, new PostRequestCallBack<UploadedImage>() {
            
            @Override
            public void requestResult(final UploadedImage _result, final int _returnCode, String _errorMessage) {
                UserPageDisplayChat.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (_result == null) {
                            AndroidUtils.showShortToastMessage(UserPageDisplayChat.this.controller.getMainActivity(), _returnCode == SLMAPIHTTPRequestResponse.HTTP_STATUS_CODE_NETWORK ? R.string.error_no_internet : R.string.internal_error);
                            return;
                        }
                        UserPageDisplayChat.this.actionSendMessage(_result.image_url);
                    }
                });
            }
        });
    }
    
    /**
     * Sends the text of the message field to the other user, or the picture at that URL alone (the field keeps its text)
     */
    private void actionSendMessage(@Nullable String _imageUrl) {
        // Both users must be known, since the local copy needs both ids and the chat controller
        // needs the recipient.
        final User otherUser = this.parentPage.otherUser;
        User currentUser = this.controller.getSessionManager().getCurrentUser();
        if (otherUser == null || currentUser == null) {
            return;
        }
        
        // A picture message carries empty text, and whatever is typed stays in the field for a
        // later send.
        String text = _imageUrl != null ? "" : this.messageEditText.getText().toString().trim();
        if (text.isEmpty() && _imageUrl == null) {
            AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.message_text_cannot_be_empty);
            return;
        }
        
        //the result comes from the chat thread: it is handled on the UI thread, once the message id is known
        final String[] messageIdHolder = new String[1];
        // The chat controller returns the message id right away, and the callback comes later from
        // the chat thread. Its runnable is queued on the UI thread and runs after this method has
        // filled the holder.
        messageIdHolder[0] = this.controller.getChatSubController().actionSendMessage(text, _imageUrl, otherUser, new Callback<Boolean>() {
            
            @Override
            public void result(@Nullable final Boolean _sent) {
                UserPageDisplayChat.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        UserPageDisplayChat.this.messageSentRun(messageIdHolder[0], Boolean.TRUE.equals(_sent));
                    }
                });
            }
        });
        // A null id means the chat controller did not take the message, so no local copy is added
        // and the field keeps its text.
        if (messageIdHolder[0] == null) {
            AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.internal_error);
            return;
        }
        
        // The id goes into sendingMessageIds before the local copy is drawn, so its row shows the
        // sending status instead of a date.
        this.sendingMessageIds.add(messageIdHolder[0]);
        if (_imageUrl == null) {
            this.messageEditText.setText("");
        }
        // The local copy has id 0 and the returned ref id. Its time is in seconds, like the web
        // service's, because getMessageView multiplies it by 1000.
        this.putMessage(new UserChatMessage(0, messageIdHolder[0], currentUser.id, otherUser.id, text, System.currentTimeMillis() / 1000L, _imageUrl != null, _imageUrl, false));
        this.refreshMessagesList();
        this.scrollToLastMessage();
    }
    
    private void messageSentRun(String _messageId, boolean _sent) {
        // The ref id is dropped whatever the result, so a sent message's row changes from the
        // sending status to its date.
        this.sendingMessageIds.remove(_messageId);
        if (!_sent) {
            //the message could not be sent: it leaves the conversation
            this.removeMessageWithRefId(_messageId);
            AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.error_no_internet);
        }
        this.refreshMessagesList();
    }
    
    private void messageReceivedRun(@NonNull RegularChatMessage _message) {
        User otherUser = this.parentPage.otherUser;
        User currentUser = this.controller.getSessionManager().getCurrentUser();
        // Without the other user's jid or a sender address, there is no way to tell whether the
        // message belongs to this conversation.
        if (otherUser == null || currentUser == null || otherUser.jid == null || _message.from == null) {
            return;
        }
        //the sender's address is his jid at the chat server
        if (!_message.from.equals(otherUser.jid) && !_message.from.startsWith(otherUser.jid + "@")) {
            return;
        }
        
        // The chat server's message id becomes the ref id, with id 0, so the web service's copy
        // replaces it on a later refresh.
        this.putMessage(new UserChatMessage(0, _message.id, otherUser.id, currentUser.id, _message.body, System.currentTimeMillis() / 1000L, _message.image != null, _message.image, true));
        this.refreshMessagesList();
        this.scrollToLastMessage();
        
        // Every message accepted from this user is marked read at once.
        this.controller.getChatSubController().actionNotifyMessageRead(_message.id, otherUser);
    }
    
    /**
     * The chat server refused a message sent: the other user blocked the current user
     */
    private void messageBlockedRun(@NonNull MessageBlocked _message) {
        // Both calls run before the test, so the id leaves both places. The toast appears only
        // when this tab knew the id; refusals of messages unknown here are ignored.
        boolean wasSending = this.sendingMessageIds.remove(_message.uniqueId);
        boolean removed = this.removeMessageWithRefId(_message.uniqueId);
        if (!wasSending && !removed) {
            return;
        }
        this.refreshMessagesList();
        AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.error_posting_not_allowed);
    }
    
    /**
     * @return true if a message had that ref id
     */
    private boolean removeMessageWithRefId(@Nullable String _messageRefId) {
        if (_messageRefId == null) {
            return false;
        }
        // Stops at the first message with that ref id.
        for (Iterator<UserChatMessage> iterator = this.messages.iterator(); iterator.hasNext();) {
            if (_messageRefId.equals(iterator.next().message_ref_id)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }
    
    private void notifyComposingText(boolean _composing) {
        User otherUser = this.parentPage.otherUser;
        // Only non-empty text notifies, and nothing is sent before the other user is known.
        if (!_composing || otherUser == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // At most one notification per second: keystrokes at 0 ms, 400 ms and 1100 ms send at 0
        // and at 1100.
        if (now - this.lastComposingNotificationTimeMillis < COMPOSING_NOTIFICATION_INTERVAL_MILLIS) {
            return;
        }
        this.lastComposingNotificationTimeMillis = now;
        this.controller.getChatSubController().actionComposingText(otherUser);
    }
    
    
    
    // *** DELETION ***
    
    private void handleMessageLongClick(@NonNull final UserChatMessage _message) {
        AndroidUtils.OLLMultiChoiceDialogParams dialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 2);
        dialogParams.addChoice(OLLAAppAction.DELETE_CHAT_MESSAGE).setName(R.string.delete).setRunnable(new Runnable() {
            
            @Override
            public void run() {
                // Deletes by web service id; the long click allows this only for messages with a
                // positive id.
                UserPageDisplayChat.this.controller.getWebserviceAPISubController().deleteChatMessage(_message.id, new DeleteRequestCallBack<UserChatMessage>() {
                    
                    @Override
                    public void requestResult(final boolean _success) {
                        UserPageDisplayChat.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                if (!_success) {
                                    AndroidUtils.showShortToastMessage(UserPageDisplayChat.this.controller.getMainActivity(), R.string.could_not_delete_chat_message);
                                    return;
                                }
                                // The message is removed from the list only after the web service
                                // confirms, and no reload follows.
                                UserPageDisplayChat.this.messages.remove(_message);
                                UserPageDisplayChat.this.refreshMessagesList();
                            }
                        });
                    }
                });
            }
        });
        AndroidUtils.showMultiChoiceDialog(dialogParams);
    }
    
    /**
     * Offers to delete the whole conversation
     */
    @Override
    void actionContextButton(@NonNull final User otherUser, @NonNull OLLAUIActionListenerCallback callBack) {
        AndroidUtils.OLLMultiChoiceDialogParams dialogParams = new AndroidUtils.OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 1);
        dialogParams.addChoice(OLLAAppAction.DIALOG_OPTION_DELETE).setName(R.string.delete_conversation).setRunnable(new Runnable() {
            
            @Override
            public void run() {
                // The conversation is deleted only after a second confirmation; choosing no does
                // nothing.
                AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(UserPageDisplayChat.this.controller.getMainActivity()).setTitle(R.string.delete_conversation)
                        .setMessage(R.string.delete_conversation_confirmation_message).setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(new Runnable() {
                            
                            @Override
                            public void run() {
                                UserPageDisplayChat.this.performConversationDeletion(otherUser);
                            }
                        }));
            }
        });
        AndroidUtils.showMultiChoiceDialog(dialogParams);
        
        // Completed right after the menu is shown; the deletion itself happens later, through the
        // confirmation dialog.
        callBack.onUIActionCompleted();
    }
    
    private void performConversationDeletion(@NonNull User otherUser) {
        this.controller.getWebserviceAPISubController().deleteChatMessageBulk(otherUser.id, new DeleteRequestCallBack<UserChatMessage>() {
            
            @Override
            public void requestResult(final boolean _success) {
                UserPageDisplayChat.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (!_success) {
                            // chat message could not be deleted
                            AndroidUtils.showShortToastMessage(UserPageDisplayChat.this.controller.getMainActivity(), R.string.could_not_delete_chat_message);
                            return;
                        }
                        // Once messagesLoaded is set, clearing the list makes the empty text
                        // appear, and "show more" is hidden because nothing older remains.
                        UserPageDisplayChat.this.messages.clear();
                        UserPageDisplayChat.this.olderMessagesAvailable = false;
                        UserPageDisplayChat.this.refreshMessagesList();
                    }
                });
            }
        });
    }
    
    
    
    // *** LIST ELEMENT ***
    
    private View getMessageView(View _convertView, ViewGroup _parent, @NonNull final UserChatMessage _message) {
        View result = _convertView;
        MessageViewHolder holder;
        // A new view is inflated only when none is recycled, and its holder is kept in the tag so
        // later binds skip findViewById.
        if (result == null) {
            result = this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_chat_message_view, _parent, false);
            holder = new MessageViewHolder(result);
            result.setTag(holder);
        }
        else {
            holder = (MessageViewHolder) result.getTag();
        }
        
        //the current user's messages on one side, the other user's on the other
        boolean sentByCurrentUser = _message.from_user_id == this.controller.getCurrentAppUserId();
        holder.rootView.setGravity(sentByCurrentUser ? Gravity.END : Gravity.START);
        
        if (Utils.isStringNullOrEmpty(_message.message)) {
            holder.messageTextView.setVisibility(View.GONE);
        }
        else {
            holder.messageTextView.setVisibility(View.VISIBLE);
            // The emoji library converts aliases such as ":smile:" in the text into Unicode
            // characters.
            holder.messageTextView.setText(EmojiParser.parseToUnicode(_message.message));
        }
        
        if (_message.message_has_image && !Utils.isStringNullOrEmpty(_message.image_url)) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setBitmapUrl(_message.image_url);
            // The listener is set on every bind, because a recycled view may have shown another
            // message's picture.
            holder.imageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_PICTURE_CLICK) {
                
                @Override
                public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
                    UserPageDisplayChat.this.mainView.openPage(new FullImageDisplaySubPage(UserPageDisplayChat.this.mainView, _message.image_url, true));
                    callback.onUIActionCompleted();
                }
            });
        }
        else {
            holder.imageView.setVisibility(View.GONE);
            // The listener is cleared on rows without an image, so a recycled view can't open an
            // old picture.
            holder.imageView.setOnClickListener(null);
        }
        
        // While its ref id waits for the chat server, a message shows the sending status;
        // otherwise it shows its time, converted from seconds to milliseconds.
        if (this.sendingMessageIds.contains(_message.message_ref_id)) {
            holder.statusTextView.setText(R.string.sending_message);
        }
        else {
            holder.statusTextView.setText(DateFormatUtils.getMediumDateTimeString(this.controller.getMainActivity(), _message.time * 1000L));
        }
        
        return result;
    }
    
    private static class MessageViewHolder {
        
        final LinearLayout rootView;
        final WebImageView imageView;
        final TextView messageTextView;
        final TextView statusTextView;
        
        MessageViewHolder(View _view) {
            // The layout's root view must be a LinearLayout, because its gravity decides which
            // side the message sits on.
            this.rootView = (LinearLayout) _view;
            this.imageView = (WebImageView) _view.findViewById(R.id.component_chat_message_view_imageview);
            this.messageTextView = (TextView) _view.findViewById(R.id.component_chat_message_view_textview);
            this.statusTextView = (TextView) _view.findViewById(R.id.component_chat_message_view_status_textview);
        }
    }
}
