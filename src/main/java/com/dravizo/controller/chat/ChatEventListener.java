package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;

/**
 * Callbacks for chat connection changes and for each message type readMessage can produce.
 * ChatEventAdapter gives no-op defaults, and ChatEventFireer forwards each call to many listeners.
 */
public interface ChatEventListener {

    /**
     * Called when the connection state changes
     * @param _isConnected true if a connection has just connected, false if a connection has just disconnected
     */
    public void connectionStateChanged(boolean _isConnected);
    

    /**
     * Called when a regular chat message is received
     * @param _message
     */
    public void regularChatMessageReceived(final RegularChatMessage _message);
    
    /**
     * Called when a user compose message is received
     * @param _message
     */
    public void userComposingMessageReceived(final UserComposing _message);
    
    /**
     * Called when a user stopped composing message is received
     * @param _message
     */
    public void userStoppedComposingMessageReceived(final UserStoppedComposing _message);
    
    /**
     * Called when a message delivery receipt is received
     * @param _message
     */
    public void messageDeliveryReceiptReceived(final MessageDeliveryReceipt _message);
    
    /**
     * Called when a message read receipt is received
     * @param _message
     */
    public void messageReadReceiptReceived(final MessageReadReceipt _message);
    
    /**
     * Called when a message blocked message is received
     * @param _message
     */
    public void messageBlockedMessageReceived(final MessageBlocked _message);
    
}
