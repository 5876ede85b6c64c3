package com.dravizo.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.util.Xml;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.chat.ChatEventFireer;
import com.dravizo.controller.chat.ChatEventListener;
import com.dravizo.controller.chat.SmackProviderManagerBridge;
import com.dravizo.controller.chat.message.AbstractChatMessage;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;
import com.dravizo.utils.tuple.Tuple2;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Runs one chat thread that connects over XMPP, sends queued stanzas in order and emits "paused"
 * after composing notices.
 */
public class ChatSubController extends AbstractSubController {
	
	private static final int LAST_MESSAGE_IDS_LIST_MAX_SIZE = 300;
	
	/**
	 * Time after the last "composing text" notification before a "user stopped composing" message is sent
	 */
	private static final long COMPOSING_TEXT_COOLDOWN_TIME_MILLIS = 1000L;
	
	/**
	 * A few seconds cooldown to ensure that the main chat thread doesn't keep calling connect when there are network errors
	 */
	private static final long CHAT_RECONNECTION_COOLDOWN_INTERVAL_MILLIS = 5 * 1000L;
	
	
	/**
	 * Used to wait for and signal changes to the chat thread
	 */
	private final Object chatWaitMutex = new Object();
	
	/**
	 * List of messages to send
	 */
	private final List<Tuple2<String, Callback<Boolean>>> messagesSendRequests = new ArrayList<>();
	
	/**
	 * List of the ids of the latest messages sent
	 */
	private final List<String> lastSentMessageIdsList = new ArrayList<>();
	
	/**
	 * Hold the time of the last message we sent "composing text" notification to, mapped to the JID of the other user
	 */
	private final Map<String, Long> otherUserJIDToLastSentComposingTimeMillis = new HashMap<>();
	
	/**
	 * Internal kill status flag
	 */
	private boolean killed = false;
	
	private final RunnableQueue chatRunnableQueue;
	private final OLLSessionManagerAdapter sessionManagerListener;
	private final OLLModelAdapter modelListener;
	private final ChatEventFireer eventFireer;
	
	private AbstractXMPPConnection currentXMPPConnection;
	private String currentXMPPHostName;
	
	
	public ChatSubController(OLLController controller, OLLModel model) {
		super(controller, model);
		
		// listen to session manager and model wake up waiting thread
		this.sessionManagerListener = new OLLSessionManagerAdapter(){
			
			@Override
			public void connectionStateChanged() {
				synchronized (ChatSubController.this.chatWaitMutex) {
					ChatSubController.this.chatWaitMutex.notifyAll();
				}
			}
			
			@Override
			public void currentUserChanged() {
				synchronized (ChatSubController.this.chatWaitMutex) {
					ChatSubController.this.chatWaitMutex.notifyAll();
				}
			}
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		this.modelListener = new OLLModelAdapter() {
			
			@Override
			public void appConfigurationChanged() {
				synchronized (ChatSubController.this.chatWaitMutex) {
					ChatSubController.this.chatWaitMutex.notifyAll();
				}
			}
		};
		this.controller.getModel().addOLLModelListener(this.modelListener);
		
		this.eventFireer = new ChatEventFireer();
		
		// start the chat queue and its loop
		this.chatRunnableQueue = new RunnableQueue("ChatSubController-tasks-queue");
		this.chatRunnableQueue.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				ChatSubController.this.runChatMainLoop();
			}
		});
	}
	
	private void actionSendPacketRun(final String _xmlStringMessage, @Nullable Callback<Boolean> callback) {
		OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Sending packet: " + _xmlStringMessage);
		
		this.actionSendPacketRun(new Stanza() {
			
			@Override
			public String toXML() {
				return _xmlStringMessage;
			}
		}, callback);
	}
	
	private void actionSendPacketRun(final Stanza stanza, @Nullable Callback<Boolean> callback) {
		
		// try to send the message
		try {
			this.currentXMPPConnection.sendStanza(stanza);
			// The callback runs in its own try. An exception from a successful callback therefore
			// never reaches the outer catch and never causes a second result(false).
			if (callback != null) {
				try {
					callback.result(true);
				}
				catch (Throwable t) { t.printStackTrace();}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
			if (callback != null) {
				try {
					callback.result(false);
				}
				catch (Throwable t2) { t2.printStackTrace();}
			}
		}
	}
	
	private void addRequestToQueue(String xmlMessage) {
		this.addRequestToQueue(xmlMessage, null);
	}
	
	private void addRequestToQueue(String xmlMessage, @Nullable Callback<Boolean> callback) {
		synchronized (this.chatWaitMutex) {
			this.messagesSendRequests.add(new Tuple2<String, Callback<Boolean>>(xmlMessage, callback));
			this.chatWaitMutex.notifyAll();
		}
	}
	
	
	private boolean attemptChatConnectionIfNotConnected() {
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Checking connection status");
		// if we are connected already then we are done
		if (this.currentXMPPConnection != null) {
			OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Already connected, nothing to do");
			return true;
		}
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Not connected, attempting connection...");
		
		// without network there is nothing to do
		if(!AndroidUtils.isNetworkAvailable(this.controller.getMainActivity())) {
			return false;
		}
		
		// if we are not connected on the API layer then we cannot do anything
		if (SLMAPICallBack.ConnectionState.CONNECTED != this.controller.getSessionManager().getConnectionState()) {
			return false;
		}
		
		// if we don't have chat info then we also cannot do anything
		AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		if (appConfiguration == null || appConfiguration.xmpp_host == null) {
			return false;
		}
		// An empty host also means chat is not configured.
		if (("").equals(appConfiguration.xmpp_host)) return false;
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return false;
		}
		
		return this.attemptChatConnectionIfNotConnected(appConfiguration.xmpp_host, currentUser);
	}
	
	private boolean attemptChatConnectionIfNotConnected(String xmpp_host_port, User currentUser) {
		if (this.isConnected()) {
			return true;
		}
		// xmpp_host must be exactly "host:port", for example "chat.example.org:5222". Anything
		// else, including an IPv6 literal, yields no connection.
		String[] split = xmpp_host_port.split(":");
		if (split.length != 2) {
			return false;
		}
		this.currentXMPPHostName = split[0];
		int port = Integer.parseInt(split[1]);
		
		// The host part serves as server, service name and the domain of every to/from address.
		XMPPTCPConnectionConfiguration xmppTCPConnectionConfiguration = XMPPTCPConnectionConfiguration.builder()
				.setServiceName(this.currentXMPPHostName)
				.setHost(this.currentXMPPHostName)
				.setPort(port)
				.setCompressionEnabled(false)
				.build();
		this.currentXMPPConnection = new XMPPTCPConnection(xmppTCPConnectionConfiguration);
		
		try {
			synchronized (this) {
				final XMPPConnection c = this.currentXMPPConnection;
				this.currentXMPPConnection.addConnectionListener(new ConnectionListener() {
					
					@Override
					public void reconnectionSuccessful() {}
					
					@Override
					public void reconnectionFailed(Exception e) {}
					
					@Override
					public void reconnectingIn(int seconds) {}
					
					@Override
					public void connectionClosedOnError(Exception e) {
						synchronized (ChatSubController.this) {
							if (c == ChatSubController.this.currentXMPPConnection) {
								ChatSubController.this.setConnected(false);
							}
						}
						// This wakes the chat loop so it reconnects after the cooldown instead of
						// waiting for the next queued message.
						synchronized (ChatSubController.this.chatWaitMutex) {
							ChatSubController.this.chatWaitMutex.notifyAll();
						}
					}
					
					@Override
					public void connectionClosed() {}
					
					@Override
					public void connected(final XMPPConnection connection) {
					}
					
					@Override
					public void authenticated(XMPPConnection connection, boolean resumed) {
					}
				});
				this.currentXMPPConnection.addAsyncStanzaListener(new StanzaListener() {
					
					@Override
					public void processPacket(Stanza stanza) {
						ChatSubController.this.processReceivedXMLMessage(stanza);
					}
				}, null); // null filter means all messages are received
				
				// connect to the server
				this.currentXMPPConnection.connect();
				
				this.currentXMPPConnection.login(currentUser.jid, currentUser.jid_pass);
				
				this.setConnected(true);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
			this.terminateXMPPConnection();
		}
		
		return this.isConnected();
	}
	
	private Document createDocument() throws ParserConfigurationException {
		DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		return documentBuilder.newDocument();
	}
	
	private Element createMessageElement(@NonNull User currentUser, String other_user_jid, Document doc) {
		return this.createMessageElement(currentUser, other_user_jid, doc, null);
	}
	
	private Element createMessageElement(@NonNull User currentUser, String other_user_jid, Document doc, @Size(1) @Nullable String[] out_messageIdHolder) {
		Element rootElement = doc.createElement("message");
		rootElement.setAttribute("to", other_user_jid + "@" + this.currentXMPPHostName);
		rootElement.setAttribute("from", currentUser.jid + "@" + this.currentXMPPHostName);
		rootElement.setAttribute("type", "chat");
		// generate a random uuid to use as message id
		String messageId = UUID.randomUUID().toString();
		if (out_messageIdHolder != null) {
			out_messageIdHolder[0] = messageId;
		}
		// Every outgoing message id is kept, including composing, paused and read ids, so their
		// echoes can be recognised. The oldest ids are dropped past 300, so the 301st id evicts
		// the first.
		this.lastSentMessageIdsList.add(messageId);
		while (this.lastSentMessageIdsList.size() > LAST_MESSAGE_IDS_LIST_MAX_SIZE) {
			this.lastSentMessageIdsList.remove(0);
		}
		rootElement.setAttribute("id", messageId);
		doc.appendChild(rootElement);
		
		return rootElement;
	}
	
	
	private String createXMLComposingChatMessage(User currentUser, User otherUser) throws ParserConfigurationException, TransformerException {
		Document doc = this.createDocument();
		Element rootElement = this.createMessageElement(currentUser, otherUser.jid, doc);
		
		Element stoppedElement = doc.createElement("composing");
		// A single space keeps the element from being written as an empty self-closing tag.
		stoppedElement.setTextContent(" ");
		rootElement.appendChild(stoppedElement);
		
		return this.docToXMLString(doc);
	}
	
	private String createXMLNotifyMessageRead(String uniqueId, @NonNull User currentUser, @NonNull User otherUser) throws ParserConfigurationException, TransformerException {
		Document doc = this.createDocument();
		Element rootElement = this.createMessageElement(currentUser, otherUser.jid, doc);
		
		Element uniqueIdElement = doc.createElement("read");
		uniqueIdElement.setAttribute("unique_id", uniqueId);
		// The value is whole seconds since the epoch, for example 12345678 ms becomes "12345".
		uniqueIdElement.setTextContent(System.currentTimeMillis() / 1000L + "");
		rootElement.appendChild(uniqueIdElement);
		
		
		return this.docToXMLString(doc);
	}
	
	private String createXMLRegularChatMessage(String messageText, String messageImage, User currentUser, User otherUser, @Size(1) @Nullable String[] out_messageIdHolder) throws ParserConfigurationException, TransformerException {
		String sender_user_id = currentUser.id + "";
		String sender_name = currentUser.username;
		
		Document doc = this.createDocument();
		Element rootElement = this.createMessageElement(currentUser, otherUser.jid, doc, out_messageIdHolder);
		
		// The body text is inserted after serialization and escaped only by escapeXml10. Replace
		// hits every occurrence, so the placeholder must not appear in the image, name or user id.
		String REPLACEMENT_STRING = "OLL_CHAT_MESSAGE_TEXT_PLACEHOLDER";
		Element msgBodyElement = doc.createElement("body");
		msgBodyElement.setTextContent(REPLACEMENT_STRING);
		rootElement.appendChild(msgBodyElement);
		
		if (messageImage != null) {
			Element msgImageElement = doc.createElement("image");
			msgImageElement.setTextContent(messageImage);
			rootElement.appendChild(msgImageElement);
		}
		
		Element msgSenderNameElement = doc.createElement("name");
		msgSenderNameElement.setTextContent(sender_name);
		rootElement.appendChild(msgSenderNameElement);
		
		Element msgSenderIDElement = doc.createElement("user_id");
		msgSenderIDElement.setTextContent(sender_user_id);
		rootElement.appendChild(msgSenderIDElement);
		
		String docString = this.docToXMLString(doc);
		docString = docString.replace(REPLACEMENT_STRING, StringEscapeUtils.escapeXml10(messageText));
		
		return docString;
	}
	
	/**
	 * Create an XML message that's equivalent to an "user stopped typing" message
	 */
	private String createXMLStoppedComposingChatMessage(User currentUser, String other_user_jid) throws ParserConfigurationException, TransformerException {
		Document doc = this.createDocument();
		Element rootElement = this.createMessageElement(currentUser, other_user_jid, doc);
		
		Element stoppedElement = doc.createElement("paused");
		// A single space keeps the element from being written as an empty self-closing tag.
		stoppedElement.setTextContent(" ");
		rootElement.appendChild(stoppedElement);
		
		return this.docToXMLString(doc);
	}
	
	private void dispatchChatMessageReceivedEvent(AbstractChatMessage message) {
		// don't process the message if we already sent it in the past
		if (this.lastSentMessageIdsList.contains(message.id)) {
			// except for message blocked and message delivery receipts
			if (!(message instanceof MessageBlocked) && !(message instanceof MessageDeliveryReceipt)) {
				return;
			}
		}
		
		if (message instanceof UserComposing) {
			this.eventFireer.userComposingMessageReceived((UserComposing) message);
		}
		else if (message instanceof UserStoppedComposing) {
			this.eventFireer.userStoppedComposingMessageReceived((UserStoppedComposing) message);
		}
		else if (message instanceof RegularChatMessage) {
			this.eventFireer.regularChatMessageReceived((RegularChatMessage) message);
		}
		else if(message instanceof MessageDeliveryReceipt) {
			this.eventFireer.messageDeliveryReceiptReceived((MessageDeliveryReceipt) message);
		}
		else if(message instanceof MessageReadReceipt) {
			this.eventFireer.messageReadReceiptReceived((MessageReadReceipt) message);
		}
		else if(message instanceof MessageBlocked) {
			this.eventFireer.messageBlockedMessageReceived((MessageBlocked) message);
		}
	}
	
	private String docToXMLString(Document doc) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		// The declaration is omitted because the result is sent as a stanza inside the stream.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(doc), result);
		
		return writer.toString();
	}
	
	/**
	 * Returns true if is connected
	 * @return boolean
	 */
	private boolean isConnected() {
		return this.currentXMPPConnection != null;
	}
	
	private void processReceivedXMLMessage(final @Nullable Stanza stanza) {
		OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Received stanza: " + stanza);
		
		if (stanza == null) return;
		
		try {
			CharSequence xml = stanza.toXML();
			if (xml == null) {
				OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Could not read stanza: null XML");
			}
			else {
				
				String messageData = xml.toString();
				XmlPullParser xpp = Xml.newPullParser();
				// With namespaces off, element names are matched as written. nextTag places the
				// parser on the root element that readMessage expects.
				xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				xpp.setInput(new StringReader(messageData));
				xpp.nextTag();
				this.processReceivedXMLMessage(xpp);
			}
		}
		catch (Throwable t) {
			OLLLogsManager.logPrintln(LogCategory.CHAT_BASIC, "Could not read stanza: " + t.getMessage());
		}
	}
	
	private void processReceivedXMLMessage(XmlPullParser parser) throws IOException, XmlPullParserException {
		AbstractChatMessage abstractMessage = SmackProviderManagerBridge.readMessage(parser);
		// Stanzas that readMessage does not turn into a chat message are ignored.
		if (abstractMessage == null) return;
		this.dispatchChatMessageReceivedEvent(abstractMessage);
	}
	
	/**
	 * @return A time in milliseconds to wait before checking again, or null if no "stopped composing" notification is pending
	 */
	private Long processSendStopComposingMessage() {
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) return null;
		try {
			// each time we call this we send the first "user stopped composing text" message to be sent if the cooldown time elapsed
			if (this.otherUserJIDToLastSentComposingTimeMillis.isEmpty()) return null;
			Iterator<String> iterator = this.otherUserJIDToLastSentComposingTimeMillis.keySet().iterator();
			final String nextOldestToNotifyJID = iterator.next();
			Long nextOldestToNotifyTime = this.otherUserJIDToLastSentComposingTimeMillis.get(nextOldestToNotifyJID);
			
			// if it is time to notify, then notify
			if (System.currentTimeMillis() > nextOldestToNotifyTime + COMPOSING_TEXT_COOLDOWN_TIME_MILLIS) {
				this.otherUserJIDToLastSentComposingTimeMillis.remove(nextOldestToNotifyJID);
				this.actionSendPacketRun(this.createXMLStoppedComposingChatMessage(currentUser, nextOldestToNotifyJID), null);
			}
			else {
				// not yet time to notify, tell the caller how long to wait
				return Math.max(1L, System.currentTimeMillis() - nextOldestToNotifyTime);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}
	
	private void runChatMainLoop() {
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Started chat thread");
		
		Tuple2<String, Callback<Boolean>> currentRequestToSend = null;
		
		// will be non null if a future is scheduled to fire in a given amount of time from now
		Long fireNextFutureTimeMillis = null;
		
		// Each pass connects if needed, waits for work, sends "paused" notices that are due, then
		// sends at most one queued request.
		while (!this.killed) {
			OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Start of chat thread main loop");
			// wait until we are connected, or we have been killed
			while (!this.attemptChatConnectionIfNotConnected() && !this.killed) {
				// While not connected, the loop retries every 5 seconds. Session, model and kill
				// notifications on the mutex wake it sooner.
				synchronized (this.chatWaitMutex) {
					Utils.waitOnObject(this.chatWaitMutex, CHAT_RECONNECTION_COOLDOWN_INTERVAL_MILLIS);
				}
			}
			
			// if the chat thread has been killed, skip directly to termination
			if (this.killed) {
				OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Chat thread killed, breaking main loop");
				continue;
			}
			OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Connected!");
			
			// if there is currently no request to send
			if (currentRequestToSend == null) {
				// wait while both of the queues are empty and we are neither killed nor disconnected
				OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Current request to send is null, waiting for a new one...");
				synchronized (this.chatWaitMutex) {
					// The wait also ends when composing times are pending, so that "paused"
					// messages still go out with no send request queued.
					while (this.messagesSendRequests.isEmpty() && this.otherUserJIDToLastSentComposingTimeMillis.isEmpty() && !this.killed && this.isConnected()) {
						if (fireNextFutureTimeMillis == null) {
							Utils.waitOnObject(this.chatWaitMutex);
						}
						else {
							Utils.waitOnObject(this.chatWaitMutex, fireNextFutureTimeMillis);
							fireNextFutureTimeMillis = this.processSendStopComposingMessage();
						}
					}
					
					if (!this.messagesSendRequests.isEmpty()) {
						currentRequestToSend = this.messagesSendRequests.remove(0);
					}
				}
				OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Current request to send is no longer null, proceeding");
			}
			
			// we don't need the mutex for these steps all this stuff is only done on the chat thread
			
			// if we have been killed or are no longer connected we continue the loop which will end the loop
			if (this.killed || !this.isConnected()) continue;
			
			// check for pending "stopped composing" notifications
			fireNextFutureTimeMillis = this.processSendStopComposingMessage();
			
			// if we have been killed we continue the loop which will end the loop
			if (this.killed) continue;
			
			// nothing to send, or no longer connected
			if (currentRequestToSend == null || !this.isConnected()) continue;
			
			// Send callbacks run here on the chat thread. So the composing map is changed only on
			// this thread.
			this.actionSendPacketRun(currentRequestToSend.get1(), currentRequestToSend.get2());
			
			// check again for pending "stopped composing" notifications if still running and connected
			if (!this.killed && this.isConnected()) {
				fireNextFutureTimeMillis = this.processSendStopComposingMessage();
			}
			// the request has been attempted, it is dropped whatever the result
			currentRequestToSend = null;
		}
		
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Terminating chat thread, closing connection...");
		try {
			if (this.currentXMPPConnection != null) {
				this.currentXMPPConnection.disconnect();
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "Chat server thread terminated!");
	}
	
	
	private void setConnected(boolean val) {
		// Disconnecting both closes the connection and clears it before listeners hear of the
		// change.
		if (val) {
			this.eventFireer.connectionStateChanged(true);
		}
		else {
			this.terminateXMPPConnection();
			this.eventFireer.connectionStateChanged(false);
		}
	}
	
	private void terminateXMPPConnection() {
		final AbstractXMPPConnection currentChatConnection = this.currentXMPPConnection;
		// The field is cleared before disconnecting, so isConnected is false even when disconnect
		// throws. A null connection only causes a caught exception.
		this.currentXMPPConnection = null;
		try {
			currentChatConnection.disconnect();
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	
	/*
	 * 		ACTIONS
	 */
	
	public void actionComposingText(final User _otherUser) {
		// get the current user
		final User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return;
		}
		
		try {
			this.addRequestToQueue(this.createXMLComposingChatMessage(currentUser, _otherUser), new Callback<Boolean>() {
				
				@Override
				public void result(@Nullable Boolean success) {
					// The time is recorded only for a composing notice that was actually sent, so
					// "paused" follows only a delivered composing notice.
					if (success != null && success) {
						ChatSubController.this.otherUserJIDToLastSentComposingTimeMillis.put(_otherUser.jid, System.currentTimeMillis());
					}
				}
			});
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void actionNotifyMessageRead(String uniqueId, @Nullable User otherUser) {
		// get the current user
		final User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return;
		}
		if(otherUser == null)
			return;
		
		try {
			this.addRequestToQueue(this.createXMLNotifyMessageRead(uniqueId, currentUser, otherUser));
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Sends a chat message
	 * @param text The chat message
	 * @param image The image to attach, or null
	 * @return the send message id
	 */
	public @Nullable String actionSendMessage(String text, String image, final User _otherUser, final Callback<Boolean> _callback) {
		// get the current user
		final User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			return null;
		}
		
		try {
			String[] messageIdHolder = new String[1];
			this.addRequestToQueue(this.createXMLRegularChatMessage(text, image, currentUser, _otherUser, messageIdHolder), new Callback<Boolean>() {
				
				@Override
				public void result(@Nullable Boolean b) {
					// schedule a "stopped composing" notification for the other user
					ChatSubController.this.otherUserJIDToLastSentComposingTimeMillis.put(_otherUser.jid, 0L);
					_callback.result(b);
				}
			});
			// The id is known as soon as the XML is built and is returned before the message is
			// sent. It is null when there is no current user or building failed.
			return messageIdHolder[0];
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		
		return null;
	}
	
	public void addChatEventListener(ChatEventListener chatEventListener) {
		this.eventFireer.addListener(chatEventListener);
	}
	
	@Override
	public void kill(boolean force) {
		// The flag ends the chat loop after its current step. The loop itself disconnects the
		// current connection on exit.
		this.killed = true;
		synchronized (this.chatWaitMutex) {
			this.chatWaitMutex.notifyAll();
		}
		// The listeners are removed so no further notifications reach a dead controller.
		this.chatRunnableQueue.kill();
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getModel().removeOLLModelListener(this.modelListener);
	}
	
	public void removeChatEventListener(ChatEventListener chatEventListener) {
		this.eventFireer.removeListener(chatEventListener);
	}
}
