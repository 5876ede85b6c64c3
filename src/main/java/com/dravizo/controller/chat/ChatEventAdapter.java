/*
 * Implements every chat event callback as a no-op. A listener can extend it and override only the
 * events it needs, for example just regularChatMessageReceived, instead of writing all seven
 * methods.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;

public class ChatEventAdapter implements ChatEventListener {
    /**
     * Connection changes are ignored unless a subclass overrides this.
     */
    @Override
    public void connectionStateChanged(boolean isConnected) {
        // nothing
    }

    @Override
    public void regularChatMessageReceived(RegularChatMessage _message) {
        // nothing
    }

    @Override
    public void userComposingMessageReceived(UserComposing _message) {
        // nothing
    }

    @Override
    public void userStoppedComposingMessageReceived(UserStoppedComposing _message) {
        // nothing
    }

    @Override
    public void messageDeliveryReceiptReceived(MessageDeliveryReceipt _message) {
        // nothing
    }

    @Override
    public void messageReadReceiptReceived(MessageReadReceipt _message) {
        // nothing
    }

    @Override
    public void messageBlockedMessageReceived(MessageBlocked _message) {
        // nothing
    }

}
