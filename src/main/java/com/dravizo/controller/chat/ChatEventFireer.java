/*
 * Fans each chat event out to the listeners registered with the EventFireer base class, by
 * implementing the same listener interface and forwarding each call unchanged. Code that produces
 * chat events can hold this one object and call it like a single listener, and the registered
 * listeners receive the call in the order getListeners returns them.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.utils.EventFireer;

public class ChatEventFireer extends EventFireer<ChatEventListener> implements ChatEventListener {

    @Override
    public void connectionStateChanged(boolean isConnected) {
        // Listeners are called one after another on the calling thread. An exception thrown by one
        // ends the loop, so the listeners after it miss that event.
        for (ChatEventListener l : this.getListeners()) {
            l.connectionStateChanged(isConnected);
        }
    }

    @Override
    public void regularChatMessageReceived(RegularChatMessage _message) {
        // The same message object is handed to each listener in turn, so a change made by one
        // listener is seen by those called after it.
        for (ChatEventListener l : this.getListeners()) {
            l.regularChatMessageReceived(_message);
        }
    }

    @Override
    public void userComposingMessageReceived(UserComposing _message) {
        for (ChatEventListener l : this.getListeners()) {
            l.userComposingMessageReceived(_message);
        }
    }

    @Override
    public void userStoppedComposingMessageReceived(UserStoppedComposing _message) {
        for (ChatEventListener l : this.getListeners()) {
            l.userStoppedComposingMessageReceived(_message);
        }
    }

    @Override
    public void messageDeliveryReceiptReceived(MessageDeliveryReceipt _message) {
        for (ChatEventListener l : this.getListeners()) {
            l.messageDeliveryReceiptReceived(_message);
        }
    }

    @Override
    public void messageReadReceiptReceived(MessageReadReceipt _message) {
        for (ChatEventListener l : this.getListeners()) {
            l.messageReadReceiptReceived(_message);
        }
    }

    @Override
    public void messageBlockedMessageReceived(MessageBlocked _message) {
        for (ChatEventListener l : this.getListeners()) {
            l.messageBlockedMessageReceived(_message);
        }
    }

}
