/*
 * Runs the chat against the real chat server named by the app configuration, with a second user
 * played by a Smack client. Bob is registered through the app's own web service controller and
 * logs his client in with the jid and password he is given. Alice then signs up in the app, sends
 * a text and a picture that Bob's client must receive, and sees Bob's answer in the conversation.
 * The web service's stored chat records are checked for read state and the uploaded image.
 */
package com.dravizo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHost;
import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat job, against the chat server that the app configuration names (prosody, see the README)
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void aMessageWrittenFromTheInboxReachesTheOtherUserWhoseAnswerShowsInTheConversation() throws Exception {
		// Bob registers and his own chat client logs in with the jid the web service gave him
		final User[] bob = new User[1];
		// The user arrives in a callback, so it is stored in a one-element array that the test
		// reads after waiting.
		PostRequestCallBack<User> created = new PostRequestCallBack<User>() {

			@Override
			protected void requestResult(User user) {
				bob[0] = user;
			}
		};
		this.host.activity.getController().getWebserviceAPISubController().postCreateProfile(OLLAppConstants.getSchoolId(this.host.activity), "bob@salem.edu", "bob-secret", "Bob", "Stone", created);
		// Blocks until the profile request has completed, so bob[0] is filled before its jid is
		// used.
		created.waitForRequestCompletion();
		// xmpp_host is split at the colon into host and port; the host also serves as the XMPP
		// service name.
		String[] xmppHost = this.host.activity.getController().getModel().getSchoolInfo().getAppConfiguration().xmpp_host.split(":");
		XMPPTCPConnection bobClient = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName(xmppHost[0]).setHost(xmppHost[0])
				.setPort(Integer.parseInt(xmppHost[1])).setSecurityMode(SecurityMode.disabled).build());
		final BlockingQueue<Message> bobReceived = new LinkedBlockingQueue<>();
		// Only messages with a body are queued; each is cast to Message, which the filter
		// guarantees.
		bobClient.addAsyncStanzaListener(stanza -> bobReceived.add((Message) stanza), MessageWithBodiesFilter.INSTANCE);
		bobClient.connect();
		bobClient.login(bob[0].jid, bob[0].jid_pass);
		// Whatever fails below, Bob's connection is closed in finally.
		try {
			// Alice, in the app: inbox tab, new message, Bob, writes and sends
			this.host.signUp("alice@salem.edu", "alice-secret", "Alice", "Lane");
			this.host.activity.findViewById(R.id.main_view_bottom_tab_inbox).performClick();
			this.host.settle();
			// The inbox's title action button starts a new message.
			this.host.topPage().getView().findViewById(R.id.component_simple_list_element_title_action_button).performClick();
			this.host.settle();
			assertTrue(this.host.type("subpage_search_overlay_header_edittext", "Bob"));
			assertTrue(this.host.tap("Bob Stone"));
			assertTrue(this.host.type("subpage_other_user_chat_message_edittext", "Hello Bob"));
			assertTrue(this.host.tap("Send"));

			// Waits up to 15 seconds for the app's message to reach Bob's client.
			Message message = bobReceived.poll(15, TimeUnit.SECONDS);
			assertNotNull(message);
			assertEquals("Hello Bob", message.getBody());
			User alice = this.host.activity.getController().getSessionManager().getCurrentUser();
			// parseBareJid drops the resource, so the sender must be Alice's jid at the chat host
			// whatever device resource she used.
			assertEquals(alice.jid + "@" + xmppHost[0], XmppStringUtils.parseBareJid(message.getFrom()));

			// a picture from the phone's photo library: uploaded, then sent; Bob's message names the uploaded image, which the web service keeps
			assertTrue(this.host.click(R.id.subpage_other_user_chat_picture_button));
			assertTrue(this.host.tap("Photo library"));
			// The app must have asked the system to pick an image from the media store before a
			// file can be handed back.
			assertTrue(this.host.startedElsewhere().contains("> started android.intent.action.PICK content://media/external/images/media"));
			assertTrue(this.host.pick("stubs/webservice/images/school_logo.png"));
			Message picture = bobReceived.poll(15, TimeUnit.SECONDS);
			assertNotNull(picture);
			Matcher image = Pattern.compile("<image>([^<]*)</image>").matcher(picture.toXML());
			assertTrue(image.find());
			String imageUrl = image.group(1);
			// The regex strips the service URL's last path segment, so the uploaded image must sit
			// in images/upload_… beside the service path.
			assertTrue(imageUrl.startsWith(this.webService.getServiceURL().replaceAll("/[^/:]*$", "") + "/images/upload_"));

			Message answer = new Message(message.getFrom(), Message.Type.chat);
			answer.setBody("Hi Alice");
			bobClient.sendStanza(answer);
			// One 15-second deadline covers both waits that follow, the answer on screen and its
			// read state.
			long deadline = System.currentTimeMillis() + 15000;
			while (!this.host.screenTexts().contains("Hi Alice") && System.currentTimeMillis() < deadline) {
				this.host.settle();
			}
			assertTrue(this.host.screenTexts().contains("Hello Bob"));
			assertTrue(this.host.screenTexts().contains("Hi Alice"));

			// the web service keeps the messages; Bob's answer, read in the app, no longer counts as unread
			while (!this.isRead("Hi Alice") && System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
			assertTrue(this.isRead("Hi Alice"));
			// Leaving the inbox for the campus guide and coming back shows the inbox row built
			// from current state.
			this.host.click(R.id.main_view_bottom_tab_campus_guide);
			this.host.click(R.id.main_view_bottom_tab_inbox);
			assertTrue(this.host.screenTexts().containsAll(Arrays.asList("Bob Stone", "Hi Alice")));
			// Any "1" on screen would be an unread counter, on the row or on the tab.
			assertFalse(this.host.screenTexts().contains("1")); // no unread counter, on the row or the tab
			assertTrue(this.host.tap("Bob Stone"));
			assertTrue(this.host.screenTexts().containsAll(Arrays.asList("Hello Bob", "Hi Alice")));
			// The image message must be stored with its uploaded URL and flagged as holding an
			// image.
			assertTrue(this.webService.records("chat_message").stream().anyMatch(record -> imageUrl.equals(record.optString("image_url")) && record.optBoolean("message_has_image")));
		}
		finally {
			bobClient.disconnect();
		}
	}

	/**
	 * @return whether the web service holds a read chat message with that text
	 */
	private boolean isRead(String text) throws JSONException {
		// Records lacking a message or is_read key make getString or getBoolean throw
		// JSONException instead of being skipped.
		for (JSONObject message : this.webService.records("chat_message")) {
			if (message.getString("message").equals(text) && message.getBoolean("is_read")) {
				return true;
			}
		}
		return false;
	}
}
