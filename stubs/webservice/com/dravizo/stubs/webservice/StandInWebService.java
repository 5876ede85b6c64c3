package com.dravizo.stubs.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.util.XmppStringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stands in for the school's web service, the server that studentlifemobileapi.SLMAPIBridge calls
 * (it can't be had here). It answers on 127.0.0.1 at the port of res/raw/wl_config.json ("com.dravizo.ws.url"),
 * under that URL's path, the way SLMAPIWebServiceCaller calls it:
 * <ul>
 * <li>POST /session/ with "Authorization: OToke apikey:email:md5(password)" opens a session (201) for a registered user,
 * later calls carry "OSess id" (or "OToke apikey" for the calls that need no user); anything else is 401; a user whose status
 * is 0 (his email not verified yet) gets 403 "inactive account"</li>
 * <li>every resource path of ResourceFactory (and its ns_ variant) holds its records in memory: GET of an id reads one,
 * GET of "start;end" or of no id lists them (filtered by the query), POST creates (201), PUT changes, DELETE removes (204)</li>
 * <li>the user notifications page with the Link header (prev/next) that PaginatedResourcesListResource reads</li>
 * <li>each user it registers gets a jid and jid_pass, his account on the chat server of the app configuration's xmpp_host; a session
 * of that account that it keeps open takes the copies of what he sends there: his chat messages become chat_message records,
 * his read notices mark the message they name read</li>
 * </ul>
 * What the app can't create (the school, its configuration, personas, POIs, services, stores, events, calendars, courses,
 * links...) is read from stubs/webservice/seed.json, with the fields that the records the app creates start with;
 * the image files it serves are in stubs/webservice/images.
 * <p>
 * With the system property standin.integration=true (-Dstandin.integration=true) it also reads
 * stubs/webservice/seed-integration.json: the school's integrations (integration_data) and the data of the school's records
 * system (its "sis": accounts with username, password, email, names, the sections each is enrolled in with their grades, its
 * GPAs for each term, its finances and its events), which it plays too without serving it as a resource. Then an academic
 * account is linked (POST academic_account) with that system's
 * credentials (403 "username" for an unknown username, 403 "Forbidden" for a wrong password), a course or event sync
 * (POST school_course or user_event with academic_account_id) puts the account's section times or events in the user's
 * calendar for that integration and moves last_successful_sync_time, a sign up (POST user with academic_account_username,
 * 403 "account_data" for refused credentials) makes the profile from the account, and a sign in (PUT ns_academic_account)
 * answers the account with app_account_email and a temp_password that opens a session. For a user with an academic account
 * (linked, or made by his sign in) of an integration with grades or financial data (has_grades_data, has_financial_data),
 * user_finance is his records system account's finances, his timetable courses' extra_info its final grades and the school
 * terms its GPAs. Without it the school has no integration.
 * <p>
 * Run it alone with main() (see the README).
 */
public final class StandInWebService {

	static final String CONFIG_FILE = "src/main/res/raw/wl_config.json";
	static final String SEED_FILE = "stubs/webservice/seed.json";
	static final String INTEGRATION_SEED_FILE = "stubs/webservice/seed-integration.json";
	/** The system property that, when true, makes start() read INTEGRATION_SEED_FILE too */
	public static final String INTEGRATION_PROPERTY = "standin.integration";
	static final String IMAGES_DIR = "stubs/webservice/images";
	static final String IMAGES_PATH = "/images/";

	/** Paths whose records belong to the user who created them (lists show only his) */
	private static final Set<String> OWNED = new HashSet<>(Arrays.asList("user_calendar", "user_event", "inbox", "chat_message",
			"user_request", "user_notification", "academic_account", "device_identifier", "gcm_reg_id", "user_finance",
			"user_curriculum", "unified_event", "app_event", "user_content_vote"));
	/** Paths that take records from the app without a signed in user (the device and its analytics) */
	private static final Set<String> ANONYMOUS = new HashSet<>(Arrays.asList("app_event", "device_identifier", "gcm_reg_id"));
	/** Paths read as one object when no id is given */
	private static final Set<String> SINGULAR = new HashSet<>(Arrays.asList("user", "user_finance", "app_config", "academic_account"));
	/** Query parameters that are not filters */
	private static final Set<String> NOT_FILTERS = new HashSet<>(Arrays.asList("ver", "lang", "integration_env_status", "count",
			"since_id", "max_id", "with_friends", "with_other_user_resource", "with_service_status", "order_by", "browse_calendars",
			"get_all_calendars", "school_persona_id", "image_type", "latitude", "longitude", "campus_tour_id", "verified_attended_only",
			"no_feedback_only", "attending_only", "need_feedback_only"));
	/** PUT fields that are the user's own mark on a record (kept per user), and the field they are shown as */
	private static final Map<String, String> USER_MARKS = new HashMap<>();
	static {
		USER_MARKS.put("like", "user_like");
		USER_MARKS.put("attend", "user_attend");
		USER_MARKS.put("checkin", "user_checkin");
		USER_MARKS.put("fav", "user_fav");
		USER_MARKS.put("join", "is_member");
		USER_MARKS.put("leave", "is_member");
		USER_MARKS.put("subscribe", "is_subscribed");
		USER_MARKS.put("receive_notification", "receive_notification");
		USER_MARKS.put("is_membership_visible", "is_membership_visible");
	}

	private final HttpServer server;
	private final String basePath;
	private final String origin;
	private final String apiKey;

	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
	private final Map<String, JSONObject> defaults = new HashMap<>();
	private final Map<String, Integer> lastIds = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	/** session id -> user id */
	private final Map<String, Integer> sessions = new HashMap<>();
	/** user id -> md5 of the password */
	private final Map<Integer, String> passwords = new HashMap<>();
	/** user id -> the temp password of his last sign in with an academic account (it opens a session as a password does) */
	private final Map<Integer, String> tempPasswords = new HashMap<>();
	/** the accounts of the school's records system (integration seed only) */
	private final List<JSONObject> sisAccounts = new ArrayList<>();
	/** "path:record id:user id" -> the user's marks on that record */
	private final Map<String, JSONObject> marks = new HashMap<>();
	/** the school course times that users put in their semesters (with owner_id and calendar_id) */
	private final List<JSONObject> timetable = new ArrayList<>();
	/** user id -> the ids of his friends */
	private final Map<Integer, Set<Integer>> friends = new HashMap<>();
	/** the sessions of the users' chat accounts that it keeps open (closed by stop()) */
	private final List<XMPPTCPConnection> chatSessions = new ArrayList<>();

	private StandInWebService(JSONObject config, JSONObject seed, JSONObject integrationSeed) throws IOException, JSONException {
		URL url = new URL(config.getString("com.dravizo.ws.url"));
		this.basePath = url.getPath();
		this.origin = "http://127.0.0.1:" + url.getPort();
		this.apiKey = config.getString("com.dravizo.ws.apikey");

		JSONObject seedDefaults = seed.getJSONObject("defaults");
		for (Iterator<String> it = seedDefaults.keys(); it.hasNext();) {
			String name = it.next();
			this.defaults.put(name, seedDefaults.getJSONObject(name));
			this.tables.put(name, new ArrayList<JSONObject>());
		}
		this.addRecords(seed.getJSONObject("records"));
		if (integrationSeed != null) {
			this.addRecords(integrationSeed.getJSONObject("records"));
			this.sisAccounts.addAll(objects(integrationSeed.getJSONObject("sis").getJSONArray("accounts")));
		}
		File[] imageFiles = new File(IMAGES_DIR).listFiles();
		for (File file : imageFiles == null ? new File[0] : imageFiles) {
			this.images.put(file.getName(), Files.readAllBytes(file.toPath()));
		}

		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), url.getPort()), 0);
		this.server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "stand-in-web-service");
			thread.setDaemon(true);
			return thread;
		}));
		this.server.createContext("/", this::handle);
	}

	/**
	 * Adds seed records (path -> array of records)
	 */
	private void addRecords(JSONObject records) throws JSONException {
		for (Iterator<String> it = records.keys(); it.hasNext();) {
			String name = it.next();
			JSONArray array = records.getJSONArray(name);
			for (int i = 0; i < array.length(); i++) {
				JSONObject record = (JSONObject) this.withImageOrigin(array.getJSONObject(i));
				if (record.has("password")) {
					// a seeded user's password, as the app sends it (md5)
					this.passwords.put(record.getInt("id"), (String) record.remove("password"));
				}
				this.table(name).add(record);
				this.lastIds.put(name, Math.max(this.lastId(name), record.optInt("id")));
				for (JSONObject time : objects(record.optJSONArray("time_info"))) {
					this.lastIds.put("course_time", Math.max(this.lastId("course_time"), time.optInt("id")));
				}
			}
		}
	}

	/**
	 * Starts the stand-in with the app's configuration and the seed data (paths relative to the project folder),
	 * and the integration seed when the system property standin.integration is true
	 */
	public static StandInWebService start() throws IOException, JSONException {
		JSONObject integrationSeed = Boolean.getBoolean(INTEGRATION_PROPERTY) ? readJSON(INTEGRATION_SEED_FILE) : null;
		StandInWebService service = new StandInWebService(readJSON(CONFIG_FILE), readJSON(SEED_FILE), integrationSeed);
		service.server.start();
		return service;
	}

	public void stop() {
		this.server.stop(0);
		for (XMPPTCPConnection session : this.chatSessions) {
			session.disconnect();
		}
	}

	/**
	 * The URL the app calls (its "com.dravizo.ws.url")
	 */
	public String getServiceURL() {
		return this.origin + this.basePath;
	}

	/**
	 * Copies of the records held under a resource path: what the app left on the server
	 */
	public synchronized List<JSONObject> records(String name) throws JSONException {
		List<JSONObject> copies = new ArrayList<>();
		for (JSONObject record : this.table(name)) {
			copies.add(new JSONObject(record.toString()));
		}
		return copies;
	}

	public static void main(String[] args) throws Exception {
		StandInWebService service = start();
		System.out.println("Stand-in web service listening at " + service.getServiceURL() + " (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	// ===
	// HTTP
	// ===

	private static final class Reply {
		final int code;
		final byte[] body;
		final String contentType;
		String link;

		Reply(int code, byte[] body, String contentType) {
			this.code = code;
			this.body = body;
			this.contentType = contentType;
		}

		static Reply json(int code, Object json) {
			return new Reply(code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}

		static Reply text(int code, String text) {
			return new Reply(code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			byte[] body = readAll(exchange.getRequestBody());
			synchronized (this) {
				reply = this.route(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), parseQuery(exchange.getRequestURI().getRawQuery()),
						exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("Content-Type"), body);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
			reply = Reply.text(500, String.valueOf(t));
		}
		if (reply.contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		}
		if (reply.link != null) {
			exchange.getResponseHeaders().set("Link", reply.link);
		}
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private Reply route(String method, String rawPath, Map<String, String> query, String authorization, String contentType, byte[] body) throws Exception {
		if (rawPath.startsWith(IMAGES_PATH) && "GET".equals(method)) {
			byte[] image = this.images.get(rawPath.substring(IMAGES_PATH.length()));
			return image == null ? Reply.text(404, "") : new Reply(200, image, "image/png");
		}
		if (!rawPath.startsWith(this.basePath + "/")) {
			return Reply.text(404, "");
		}
		String rest = rawPath.substring(this.basePath.length() + 1);
		int slash = rest.indexOf('/');
		String name = slash == -1 ? rest : rest.substring(0, slash);
		String param = slash == -1 ? "" : URLDecoder.decode(rest.substring(slash + 1), "UTF-8");
		if (name.startsWith("ns_")) {
			name = name.substring(3);
		}
		if (!this.tables.containsKey(name) && !"session".equals(name)) {
			return Reply.text(404, "");
		}

		// authentication
		String auth = authorization == null ? "" : authorization;
		if ("session".equals(name)) {
			return "POST".equals(method) ? this.createSession(auth) : this.deleteSession(param);
		}
		JSONObject me = null;
		if (auth.startsWith("OSess ")) {
			Integer userId = this.sessions.get(auth.substring("OSess ".length()));
			me = userId == null ? null : this.find("user", String.valueOf(userId));
			if (me == null) {
				return Reply.text(401, "");
			}
		}
		else if (!auth.equals("OToke " + this.apiKey)) {
			return Reply.text(401, "");
		}

		Object input = body.length == 0 ? new JSONObject() : (contentType != null && contentType.startsWith("multipart/")) ? body : parseJSON(body);
		switch (method) {
			case "GET":
				return this.get(name, param, query, me);
			case "POST":
				return this.post(name, query, input, me, contentType);
			case "PUT":
				return this.put(name, param, query, input, me);
			case "DELETE":
				return this.delete(name, param, query, me);
			default:
				return Reply.text(405, "");
		}
	}

	/** The JSON body: an object, or an array for the bulk requests */
	private static Object parseJSON(byte[] body) throws JSONException {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
	}

	// ===
	// sessions
	// ===

	private Reply createSession(String auth) throws JSONException {
		if (!auth.startsWith("OToke ")) {
			return Reply.text(401, "");
		}
		String[] parts = auth.substring("OToke ".length()).split(":", 3);
		if (parts.length != 3 || !parts[0].equals(this.apiKey)) {
			return Reply.text(401, "");
		}
		for (JSONObject user : this.table("user")) {
			if (user.optString("email").equalsIgnoreCase(parts[1])
					&& (parts[2].equalsIgnoreCase(this.passwords.get(user.optInt("id"))) || parts[2].equals(this.tempPasswords.get(user.optInt("id"))))) {
				if (user.optInt("status") == 0) {
					return Reply.text(403, "inactive account"); // not verified yet
				}
				boolean first = !this.sessions.containsValue(user.optInt("id"));
				String id = UUID.randomUUID().toString();
				this.sessions.put(id, user.optInt("id"));
				return Reply.json(201, new JSONObject().put("id", id).put("expire_time", now() + 30L * 24 * 3600)
						.put("is_first_session", first).put("is_trial", false).put("trial_time_left", 0));
			}
		}
		return Reply.text(401, "");
	}

	private Reply deleteSession(String id) {
		return Reply.text(this.sessions.remove(id) == null ? 404 : 204, "");
	}

	// ===
	// GET
	// ===

	private Reply get(String name, String param, Map<String, String> query, JSONObject me) throws JSONException {
		if ("inbox".equals(name) && isId(param)) {
			for (JSONObject conversation : this.inbox(me, query)) {
				if (param.equals(conversation.optString("id"))) {
					return Reply.json(200, conversation);
				}
			}
			return Reply.text(404, "");
		}
		if (isId(param)) {
			JSONObject record = this.find(name, param);
			if (record == null || !this.isVisible(name, record, me)) {
				return Reply.text(404, "");
			}
			JSONObject view = "school_course".equals(name) ? this.courseView(record, me, true) : this.view(name, record, me);
			if ("campus_tour".equals(name)) {
				view.put("school_locations", this.tourLocations(record, me).toString());
			}
			else if ("campus_poi".equals(name) && query.containsKey("campus_tour_id")) {
				for (JSONObject location : this.tourLocations(this.find("campus_tour", query.get("campus_tour_id")), me)) {
					if (location.optInt("id") == record.optInt("id")) {
						view.put("tour_data", location.get("tour_data"));
					}
				}
			}
			if ("user".equals(name) && "1".equals(query.get("with_friends"))) {
				view.put("friend_list", this.userList(this.friendsOf(record.optInt("id")), me).toString());
			}
			return Reply.json(200, view);
		}
		if (param.isEmpty() && SINGULAR.contains(name)) {
			if ("user".equals(name)) {
				return me == null ? Reply.text(403, "") : Reply.json(200, this.view("user", me, me));
			}
			JSONObject records = "user_finance".equals(name) ? this.recordsAccountOf(me, "has_financial_data") : null;
			if (records != null && records.has("finances")) {
				return Reply.json(200, records.getJSONObject("finances")); // the finances of his account of the records system
			}
			List<JSONObject> found = this.filter(name, this.visible(name, me, query), query);
			if (found.isEmpty()) {
				return Reply.text(404, "");
			}
			JSONObject view = this.view(name, found.get(0), me);
			if ("app_config".equals(name)) {
				int schoolId = view.optInt("school_id");
				view.put("service_status", new JSONObject().put("num_campus_events", this.count("event", "school_id", schoolId))
						.put("num_campus_pois", this.count("campus_poi", "school_id", schoolId)));
			}
			return Reply.json(200, view);
		}

		if ("inbox".equals(name) && "1".equals(query.get("blocked_only"))) {
			return Reply.json(200, new JSONArray(this.blockedInbox(me)));
		}
		List<JSONObject> list;
		if ("school_course".equals(name) && query.containsKey("check_course_sync_status")) {
			// the course sync of the user's own academic account: none is left running, a sync is done when asked (0)
			JSONObject account = this.find("academic_account", String.valueOf(query.get("academic_account_id")));
			return account == null || me == null || !isOwner(account, me) ? Reply.text(404, "") : Reply.json(200, new JSONObject().put("course_sync_status", 0));
		}
		else if ("school_course".equals(name) && !query.containsKey("name")) {
			// the timetable courses of a user
			Integer userId = query.containsKey("user_id") ? Integer.valueOf(query.get("user_id")) : me == null ? null : me.optInt("id");
			if (userId == null) {
				return Reply.text(403, "");
			}
			list = new ArrayList<>();
			for (JSONObject course : this.table("school_course")) {
				JSONObject view = this.courseView(course, this.find("user", String.valueOf(userId)), false);
				if (me != null && userId == me.optInt("id")) {
					view.put("extra_info", this.courseGrades(course, me));
				}
				if (view.getJSONArray("time_info").length() > 0 && (!query.containsKey("calendar_id") || this.hasTimeInCalendar(view, query.get("calendar_id")))) {
					list.add(view);
				}
			}
		}
		else if ("school_term".equals(name)) {
			// the school's terms, with the user's GPAs of his account of the records system
			list = new ArrayList<>();
			JSONObject records = this.recordsAccountOf(me, "has_grades_data");
			for (JSONObject term : this.filter(name, this.table(name), query)) {
				JSONObject view = this.view(name, term, me);
				for (JSONObject gpa : objects(records == null ? null : records.optJSONArray("terms"))) {
					if (gpa.optString("name").equals(term.optString("name"))) {
						view.put("gpa", gpa.optString("gpa")).put("cgpa", gpa.optString("cgpa"));
					}
				}
				list.add(view);
			}
		}
		else if ("campus_service".equals(name) && "1".equals(query.get("category_only"))) {
			Map<Integer, JSONObject> categories = new LinkedHashMap<>();
			for (JSONObject service : this.filter(name, this.table(name), query)) {
				categories.put(service.getInt("category_id"), new JSONObject().put("id", service.getInt("category_id")).put("name", service.getString("category_name")));
			}
			list = new ArrayList<>(categories.values());
		}
		else if ("search".equals(name)) {
			list = this.search(query, me);
		}
		else if ("user".equals(name)) {
			list = this.users(query, me);
		}
		else if ("unified_event".equals(name)) {
			// the campus events of the user (those his attendance was verified at, when asked)
			list = new ArrayList<>();
			for (JSONObject event : this.withMarks("event", this.table("event"), query, me)) {
				list.add(this.view("event", event, me).put("obj_type", "event"));
			}
		}
		else if ("recommendation_feed".equals(name)) {
			list = this.recommendations(me);
		}
		else if ("inbox".equals(name)) {
			list = this.inbox(me, query);
		}
		else if ("chat_message".equals(name) && me != null && query.containsKey("user_id")) {
			// the conversation with that user, the most recent first: read by the user, what he received in it is read
			list = new ArrayList<>();
			for (JSONObject message : this.visible(name, me, query)) {
				boolean received = message.optInt("to_user_id") == me.optInt("id");
				if (query.get("user_id").equals(message.optString(received ? "from_user_id" : "to_user_id"))) {
					list.add(0, this.view(name, message, me));
					message.put("is_read", received || message.optBoolean("is_read"));
				}
			}
		}
		else {
			list = new ArrayList<>();
			// the groups of no store, calendar or course are the user's own groups; self_post_only keeps the user's own posts
			boolean myGroups = "group".equals(name) && !query.containsKey("store_id") && !query.containsKey("calendar_id") && !query.containsKey("course_id");
			boolean myPosts = "1".equals(query.get("self_post_only"));
			for (JSONObject record : this.withMarks(name, this.filter(name, this.visible(name, me, query), query), query, me)) {
				if ((!myGroups || this.markOf(name, record.optInt("id"), me).optBoolean("is_member")) && (!myPosts || (me != null && isOwner(record, me)))) {
					JSONObject view = "school_course".equals(name) ? this.courseView(record, me, true) : this.view(name, record, me);
					if ("campus_poi".equals(name)) {
						view.remove("sub_pois"); // listed without them: reading the POI gives them
					}
					list.add(view);
				}
			}
			if (name.endsWith("_thread") || "user_notification".equals(name)) {
				Collections.reverse(list); // newest first
			}
		}

		if ("user_notification".equals(name)) {
			return this.page(name, list, query);
		}
		if (param.matches("\\d+;\\d+")) {
			String[] range = param.split(";");
			int start = Math.max(1, Integer.parseInt(range[0]));
			int end = Math.min(list.size(), Integer.parseInt(range[1]));
			list = start > end ? new ArrayList<JSONObject>() : list.subList(start - 1, end);
		}
		return Reply.json(200, new JSONArray(list));
	}

	/**
	 * Pages a newest-first list with a count and a since_id (newer than) or max_id (older than) cursor,
	 * and links the newer (prev) and older (next) pages in the Link header
	 */
	private Reply page(String name, List<JSONObject> newestFirst, Map<String, String> query) {
		int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 20;
		List<JSONObject> candidates = new ArrayList<>();
		for (JSONObject record : newestFirst) {
			int id = record.optInt("id");
			if ((!query.containsKey("since_id") || id > Integer.parseInt(query.get("since_id"))) && (!query.containsKey("max_id") || id < Integer.parseInt(query.get("max_id")))) {
				candidates.add(record);
			}
		}
		// newer pages take the ones right after since_id, the others the newest ones
		List<JSONObject> page = query.containsKey("since_id")
				? candidates.subList(Math.max(0, candidates.size() - count), candidates.size())
				: candidates.subList(0, Math.min(count, candidates.size()));
		int newestId = page.isEmpty() ? (query.containsKey("since_id") ? Integer.parseInt(query.get("since_id")) : newestFirst.isEmpty() ? 0 : newestFirst.get(0).optInt("id")) : page.get(0).optInt("id");
		boolean hasOlder = !page.isEmpty() && newestFirst.indexOf(page.get(page.size() - 1)) < newestFirst.size() - 1;
		String url = this.getServiceURL() + "/" + name + "/?count=" + count;
		Reply reply = Reply.json(200, new JSONArray(page));
		reply.link = "<" + url + "&since_id=" + newestId + ">; rel=\"prev\", <" + (hasOlder ? url + "&max_id=" + page.get(page.size() - 1).optInt("id") : "") + ">; rel=\"next\"";
		return reply;
	}

	private List<JSONObject> users(Map<String, String> query, JSONObject me) throws JSONException {
		List<JSONObject> users = new ArrayList<>();
		if ("1".equals(query.get("friends_only")) && me != null) {
			users.addAll(this.friendsOf(me.optInt("id")));
		}
		else if (query.containsKey("group_id")) {
			for (Map.Entry<String, JSONObject> mark : this.marks.entrySet()) {
				String[] key = mark.getKey().split(":");
				if (key[0].equals("group") && key[1].equals(query.get("group_id")) && mark.getValue().optBoolean("is_member")) {
					users.add(this.find("user", key[2]));
				}
			}
		}
		else if (query.containsKey("liked_content_obj_type")) {
			String[] likedPaths = {"", "campus_thread", "campus_comment", "group_thread", "group_comment"};
			String path = likedPaths[Integer.parseInt(query.get("liked_content_obj_type"))];
			for (Map.Entry<String, JSONObject> mark : this.marks.entrySet()) {
				String[] key = mark.getKey().split(":");
				if (key[0].equals(path) && key[1].equals(query.get("liked_content_obj_id")) && mark.getValue().optInt("user_like") == 1) {
					users.add(this.find("user", key[2]));
				}
			}
		}
		else {
			users.addAll(this.filter("user", this.table("user"), query));
		}
		return this.userList(users, me);
	}

	/**
	 * The user's conversations, the most recent first: one for each other user he exchanged chat messages with and did not
	 * block (known by that user's id), with its last message and the number of messages he received and has not read
	 */
	private List<JSONObject> inbox(JSONObject me, Map<String, String> query) throws JSONException {
		Map<Integer, JSONObject> conversations = new LinkedHashMap<>();
		for (JSONObject message : me == null ? new ArrayList<JSONObject>() : this.visible("chat_message", me, query)) {
			boolean received = message.optInt("to_user_id") == me.optInt("id");
			int otherId = received ? message.optInt("from_user_id") : message.optInt("to_user_id");
			JSONObject other = this.find("user", String.valueOf(otherId));
			JSONObject previous = conversations.remove(otherId);
			boolean blocked = this.markOf("user", otherId, me).optBoolean("is_blocked");
			if (other == null || blocked) {
				continue;
			}
			int unread = (previous == null ? 0 : previous.getInt("num_unread")) + (received && !message.optBoolean("is_read") ? 1 : 0);
			conversations.put(otherId, new JSONObject().put("id", otherId).put("user_id", me.optInt("id")).put("other_user_id", otherId)
					.put("other_user_jid", other.optString("jid")).put("is_friend", this.friendIds(me.optInt("id")).contains(otherId)).put("friend_since", 0)
					.put("last_message_time", message.optLong("time")).put("last_message", message.optString("message"))
					.put("last_message_is_image", message.optBoolean("message_has_image")).put("num_unread", unread)
					.put("last_message_was_received", received).put("is_blocked", blocked).put("other_user", this.view("user", other, me)));
		}
		List<JSONObject> newestFirst = new ArrayList<>(conversations.values());
		Collections.reverse(newestFirst);
		return newestFirst;
	}

	/**
	 * The inbox entries of the users that the user blocked, each with its other_user
	 */
	private List<JSONObject> blockedInbox(JSONObject me) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (Map.Entry<String, JSONObject> mark : this.marks.entrySet()) {
			String[] key = mark.getKey().split(":");
			JSONObject other = this.find("user", key[1]);
			if (me != null && key[0].equals("user") && key[2].equals(me.optString("id")) && mark.getValue().optBoolean("is_blocked") && other != null) {
				list.add(new JSONObject().put("id", other.getInt("id")).put("user_id", me.optInt("id")).put("other_user_id", other.getInt("id"))
						.put("other_user_jid", other.optString("jid")).put("is_friend", false).put("friend_since", 0).put("last_message_time", 0)
						.put("last_message", "").put("last_message_is_image", false).put("num_unread", 0).put("last_message_was_received", false)
						.put("is_blocked", true).put("other_user", this.view("user", other, me)));
			}
		}
		return list;
	}

	private List<JSONObject> search(Map<String, String> query, JSONObject me) throws JSONException {
		String text = query.containsKey("search_str") ? query.get("search_str").toLowerCase() : "";
		List<JSONObject> found = new ArrayList<>();
		for (String type : query.containsKey("obj_types") ? query.get("obj_types").split(",") : new String[0]) {
			if (!this.tables.containsKey(type)) {
				continue;
			}
			for (JSONObject record : this.visible(type, me, query)) {
				String title = firstString(record, "name", "title", "username", "message", "comment");
				if (!title.toLowerCase().contains(text) && !record.optString("description").toLowerCase().contains(text)) {
					continue;
				}
				found.add(new JSONObject().put("id", record.optInt("id")).put("obj_type", type).put("name", title)
						.put("secondary_name", record.optString("secondary_name"))
						.put("description", record.optString("description")).put("img_url", firstString(record, "logo_url", "img_url", "image_url", "poster_thumb_url", "avatar_thumb_url"))
						.put("latitude", record.optDouble("latitude", 0)).put("longitude", record.optDouble("longitude", 0))
						.put("start", record.optInt("start")).put("end", record.optInt("end")).put("category", record.optInt("category_id")));
			}
		}
		return found;
	}

	// ===
	// POST
	// ===

	private Reply post(String name, Map<String, String> query, Object input, JSONObject me, String contentType) throws Exception {
		if ("user".equals(name)) {
			return this.register((JSONObject) input);
		}
		if ("image".equals(name)) {
			String file = "upload_" + this.nextId("image") + ".png";
			this.images.put(file, multipartFile((byte[]) input, contentType));
			String url = this.origin + IMAGES_PATH + file;
			return Reply.json(201, new JSONObject().put("image_url", url).put("image_thumb_url", url));
		}
		if (me == null && !ANONYMOUS.contains(name)) {
			return Reply.text(403, ""); // 401 only answers bad credentials: the client signs in again on it
		}
		JSONObject body = (JSONObject) input;
		if (body.has("academic_account_id")) {
			return this.syncAcademicAccount(name, body, me);
		}
		if ("academic_account".equals(name)) {
			return this.linkAcademicAccount(body, me);
		}
		if (body.has("integration_data_id") && this.find("integration_data", String.valueOf(body.optInt("integration_data_id"))) == null) {
			return Reply.text(404, "");
		}
		if ("app_event".equals(name)) {
			JSONArray events = body.optJSONArray("app_events");
			for (JSONObject event : objects(events)) {
				this.create(name, event, me);
			}
			return Reply.text(201, String.valueOf(events == null ? 0 : events.length()));
		}
		// a user event goes in a calendar of the user, or in none (calendar 0: his own event)
		if ("user_event".equals(name) && body.optInt("calendar_id") != 0 && !this.ownsCalendar(body.optInt("calendar_id"), me)) {
			return Reply.text(403, "");
		}
		JSONObject record = this.create(name, body, me);
		if (name.endsWith("_comment")) {
			JSONObject thread = this.find(name.replace("_comment", "_thread"), String.valueOf(body.optInt("thread_id")));
			if (thread == null) {
				this.table(name).remove(record);
				return Reply.text(404, "");
			}
			thread.put("comment_count", thread.optInt("comment_count") + 1).put("last_comment_time", now());
			this.notifyOwner(thread, name.startsWith("campus") ? 2 : 6, record.optInt("id"), thread.getInt("id"), me, "commented on your post");
		}
		return Reply.json(201, "school_course".equals(name) ? this.courseView(record, me, true) : this.view(name, record, me));
	}

	private Reply register(JSONObject body) throws JSONException {
		boolean academic = body.has("academic_account_username");
		if (academic) {
			// a sign up with an account of the school's records system: the profile is made from that account, without a password of its own
			JSONObject integration = this.find("integration_data", String.valueOf(body.optInt("integration_data_id")));
			if (integration == null || !integration.optBoolean("allow_registration")) {
				return Reply.text(400, "integration");
			}
			Reply refused = this.refuseCredentials(body.optString("academic_account_username"), body.optString("academic_account_password"), "account_data", "account_data");
			if (refused != null) {
				return refused;
			}
			JSONObject account = this.sisAccount(body.optString("academic_account_username"));
			body = new JSONObject(body.toString()).put("email", account.optString("email")).put("firstname", account.optString("firstname"))
					.put("lastname", account.optString("lastname")).put("read_only_fields", new JSONArray().put("firstname").put("lastname").put("password"));
		}
		String email = body.optString("email");
		if (email.isEmpty() || (!academic && !body.has("password")) || this.find("school", String.valueOf(body.optInt("school_id"))) == null) {
			return Reply.text(400, "");
		}
		for (JSONObject user : this.table("user")) {
			if (user.optString("email").equalsIgnoreCase(email)) {
				return Reply.text(409, "email");
			}
		}
		JSONObject user = this.create("user", new JSONObject(), null);
		merge(user, body, "password", "integration_data_id", "academic_account_username", "academic_account_password");
		user.put("username", (body.optString("firstname") + " " + body.optString("lastname")).trim()).put("jid", UUID.randomUUID().toString())
				.put("jid_pass", UUID.randomUUID().toString()).put("date_joined", now()).put("is_permanent_account", true);
		if (!academic) {
			this.passwords.put(user.optInt("id"), body.getString("password"));
		}
		this.createChatAccount(user);
		return Reply.json(201, this.view("user", user, user));
	}

	/**
	 * Makes the user's account (his jid, the name part, and jid_pass) on the chat server that his school's app configuration
	 * names ("xmpp_host", host:port) by in-band registration; without a chat server there the user can't chat, the rest works
	 */
	private void createChatAccount(JSONObject user) {
		JSONObject config = this.findBy("app_config", "school_id", user.optString("school_id"));
		String[] host = config == null ? new String[0] : config.optString("xmpp_host").split(":");
		if (host.length != 2) {
			return;
		}
		XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName(host[0]).setHost(host[0])
				.setPort(Integer.parseInt(host[1])).setSecurityMode(SecurityMode.disabled).setResource("standin").setSendPresence(false).build());
		try {
			connection.connect();
			AccountManager accountManager = AccountManager.getInstance(connection);
			accountManager.sensitiveOperationOverInsecureConnection(true); // the chat server is on this machine
			accountManager.createAccount(user.optString("jid"), user.optString("jid_pass"));
			this.openChatSession(connection, user, user.optString("jid") + "@" + host[0]);
		}
		catch (Exception e) {
			System.err.println("Stand-in web service: no chat account for " + user.optString("email") + " at " + config.optString("xmpp_host") + ": " + e);
			connection.disconnect();
		}
	}

	/**
	 * Signs in to the user's new chat account and keeps that session open: with a negative priority (the messages sent to the
	 * user go to his app, not here) and message carbons, whose "sent" copies of what he sends are kept (chatMessageSent)
	 */
	private void openChatSession(XMPPTCPConnection connection, JSONObject user, String bareJid) throws Exception {
		for (String element : new String[] {"image", "read"}) {
			// the app's own elements: kept whole (unless the app's own reader is there), their text and attributes are read from it
			if (ProviderManager.getExtensionProvider(element, "jabber:client") == null) {
				ProviderManager.addExtensionProvider(element, "jabber:client", new ExtensionElementProvider<ExtensionElement>() {

					@Override
					public ExtensionElement parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
						final String xml = PacketParserUtils.parseElement(parser).toString();
						return new DefaultExtensionElement(element, "jabber:client") {

							@Override
							public String toXML() {
								return xml;
							}
						};
					}
				});
			}
		}
		connection.addAsyncStanzaListener(stanza -> this.chatMessageSent(user, (Message) CarbonExtension.from((Message) stanza).getForwarded().getForwardedPacket()),
				new AndFilter(new StanzaExtensionFilter("sent", CarbonExtension.NAMESPACE), FromMatchesFilter.createBare(bareJid)));
		connection.login(user.optString("jid"), user.optString("jid_pass"));
		CarbonManager.getInstanceFor(connection).enableCarbons();
		Presence presence = new Presence(Presence.Type.available);
		presence.setPriority(-1);
		connection.sendStanza(presence);
		this.chatSessions.add(connection);
	}

	/**
	 * A chat message that the user sent through the chat server: a read notice (read unique_id) marks the message he received
	 * with that message_ref_id read, a message with a body to another user becomes a chat_message record
	 */
	private synchronized void chatMessageSent(JSONObject sender, Message message) {
		ExtensionElement read = message.getExtension("read", "jabber:client");
		ExtensionElement image = message.getExtension("image", "jabber:client");
		JSONObject to = this.findBy("user", "jid", String.valueOf(XmppStringUtils.parseLocalpart(message.getTo())));
		try {
			if (read != null) {
				String id = read.toXML().toString().replaceAll("(?s).*unique_id=[\"']([^\"']*).*", "$1");
				for (JSONObject record : this.table("chat_message")) {
					if (record.optString("message_ref_id").equals(id) && record.optInt("to_user_id") == sender.optInt("id")) {
						record.put("is_read", true);
					}
				}
			}
			else if (message.getBody() != null && to != null) {
				this.create("chat_message", new JSONObject().put("to_user_id", to.optInt("id")).put("message", message.getBody())
						.put("message_ref_id", message.getStanzaId()).put("message_has_image", image != null)
						.put("image_url", image == null ? "" : image.toXML().toString().replaceAll("<[^>]*>", "")), sender);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ===
	// PUT
	// ===

	private Reply put(String name, String param, Map<String, String> query, Object input, JSONObject me) throws Exception {
		if ("app_config".equals(name)) {
			// password reset and verification emails: only answered for a registered email, no mail is sent from here
			return this.findBy("user", "email", ((JSONObject) input).optString("email")) == null ? Reply.text(404, "") : Reply.text(200, "");
		}
		if ("academic_account".equals(name)) {
			return me == null ? this.signInWithAcademicAccount((JSONObject) input) : this.changeAcademicAccount(param, (JSONObject) input, me);
		}
		if (me == null && !ANONYMOUS.contains(name)) {
			return Reply.text(403, "");
		}
		if ("persona_attribute".equals(name)) {
			for (JSONObject value : objects((JSONArray) input)) {
				this.mark(name, value.getInt("persona_attribute_id"), me).put("user_values", value.get("user_values"));
			}
			me.put("persona_attributes_initialized", true);
			return Reply.text(200, "");
		}
		JSONObject body = (JSONObject) input;
		if ("user".equals(name)) {
			return this.changeUser(param, body, me);
		}
		if ("user_content_vote".equals(name)) {
			JSONObject vote = null;
			for (JSONObject record : this.visible(name, me, query)) {
				if (record.optInt("content_id") == body.optInt("content_id") && record.optInt("content_type") == body.optInt("content_type")) {
					vote = record;
				}
			}
			if (vote == null) {
				vote = this.create(name, body, me);
			}
			return Reply.json(200, merge(vote, body));
		}
		if ("user_notification".equals(name)) {
			for (JSONObject notification : this.visible(name, me, query)) {
				if (param.isEmpty() || param.equals(notification.optString("id"))) {
					notification.put("read_at_epoch", now());
				}
			}
			return Reply.text(200, "");
		}
		if (param.isEmpty() && (body.has("attend_verification_data") || body.has("checkin_verification_data"))) {
			return this.checkIn(name, body.optString(body.has("attend_verification_data") ? "attend_verification_data" : "checkin_verification_data"), me);
		}
		JSONObject record = param.isEmpty() ? null : this.find(name, param);
		if (record == null || !this.isVisible(name, record, me)) {
			return Reply.text(404, "");
		}
		if (body.has("verified_checkin_id")) {
			// the user rates one of his check-ins
			for (JSONObject checkin : objects(this.markOf(name, record.optInt("id"), me).optJSONArray("user_verified_checkins"))) {
				if (checkin.optInt("verified_checkin_id") == body.optInt("verified_checkin_id")) {
					checkin.put("user_rating_percent", body.optInt("user_rating_percent")).put("user_feedback_text", body.optString("user_feedback_text"));
				}
			}
			return Reply.json(200, this.view(name, record, me));
		}
		if ("school_course".equals(name)) {
			return this.changeTimetable(record, body, me);
		}
		if ("friend_request".equals(name)) {
			if (record.optInt("recipient_user_id") != me.optInt("id")) {
				return Reply.text(403, "");
			}
			if (body.optInt("answer") == 1) {
				this.friendIds(me.optInt("id")).add(record.getInt("user_id"));
				this.friendIds(record.getInt("user_id")).add(me.optInt("id"));
			}
			this.table(name).remove(record);
			return Reply.text(200, "");
		}

		boolean owner = me == null ? record.optInt("owner_id") == 0 : isOwner(record, me);
		for (Iterator<String> it = body.keys(); it.hasNext();) {
			String key = it.next();
			if (me == null) {
				if (owner) {
					merge(record, new JSONObject().put(key, body.get(key)));
				}
			}
			else if (USER_MARKS.containsKey(key)) {
				String field = USER_MARKS.get(key);
				Object value = "leave".equals(key) ? body.optInt(key) == 0 : field.startsWith("user_") ? body.get(key) : (Object) (body.optInt(key) != 0);
				this.mark(name, record.optInt("id"), me).put(field, value);
				if ("like".equals(key) && body.optInt(key) == 1 && (name.endsWith("_thread") || name.endsWith("_comment"))) {
					this.notifyOwner(record, (name.startsWith("campus") ? 3 : 7) + (name.endsWith("_comment") ? 1 : 0), record.optInt("id"),
							name.endsWith("_comment") ? record.optInt(name.replace("_comment", "_thread_id")) : record.optInt("id"), me, "liked your post");
				}
			}
			else if (key.startsWith("user_")) {
				this.mark(name, record.optInt("id"), me).put(key, body.get(key));
			}
			else if (owner) {
				JSONObject change = new JSONObject().put(key, body.get(key));
				merge(record, this.renamed(name, change));
			}
		}
		return Reply.json(200, this.view(name, record, me));
	}

	private Reply changeUser(String param, JSONObject body, JSONObject me) throws JSONException {
		if (body.has("academic_account_id")) {
			// the user's data synced from his academic account: his names in the school's records system (no password is kept)
			JSONObject account = this.find("academic_account", String.valueOf(body.optInt("academic_account_id")));
			JSONObject sis = account == null || !isOwner(account, me) ? null : this.sisAccount(account.optString("username"));
			if (sis == null) {
				return Reply.text(404, "");
			}
			me.put("firstname", sis.optString("firstname")).put("lastname", sis.optString("lastname")).put("username", sis.optString("firstname") + " " + sis.optString("lastname"));
			return Reply.json(200, this.view("user", me, me));
		}
		if (!param.isEmpty()) {
			// block or unfriend another user
			JSONObject other = this.find("user", param);
			if (other == null) {
				return Reply.text(404, "");
			}
			if (body.optInt("block") == 1 || body.optInt("unfriend") == 1) {
				this.friendIds(me.optInt("id")).remove(other.getInt("id"));
				this.friendIds(other.getInt("id")).remove(me.optInt("id"));
			}
			if (body.has("block")) {
				this.mark("user", other.getInt("id"), me).put("is_blocked", body.optInt("block") == 1);
			}
			return Reply.json(200, this.view("user", other, me));
		}
		if (body.has("new_password")) {
			if (!body.optString("current_password").equalsIgnoreCase(this.passwords.get(me.optInt("id")))) {
				return Reply.text(400, "password");
			}
			this.passwords.put(me.optInt("id"), body.getString("new_password"));
		}
		if (body.has("secondary_email")) {
			JSONArray emails = new JSONArray();
			for (JSONObject email : objects(me.optJSONArray("secondary_emails"))) {
				if (!email.getString("secondary_email").equalsIgnoreCase(body.getString("secondary_email"))) {
					emails.put(email);
				}
			}
			if (body.optInt("is_remove_secondary_email") == 0) {
				emails.put(new JSONObject().put("secondary_email", body.getString("secondary_email")).put("status", 0));
			}
			me.put("secondary_emails", emails);
		}
		merge(me, body, "new_password", "current_password", "secondary_email", "is_remove_secondary_email");
		if (body.has("avatar_url")) {
			me.put("has_avatar", !body.optString("avatar_url").isEmpty());
		}
		return Reply.json(200, this.view("user", me, me));
	}

	// ===
	// DELETE
	// ===

	private Reply delete(String name, String param, Map<String, String> query, JSONObject me) throws JSONException {
		if (me == null) {
			return Reply.text(403, "");
		}
		if ("user".equals(name)) {
			this.table("user").remove(me);
			this.passwords.remove(me.optInt("id"));
			this.sessions.values().removeAll(Collections.singleton(me.optInt("id")));
			return Reply.text(204, "");
		}
		List<JSONObject> removed = new ArrayList<>();
		if ("chat_message".equals(name) && query.containsKey("other_user_id")) {
			for (JSONObject message : this.visible(name, me, query)) {
				if (message.optString("from_user_id").equals(query.get("other_user_id")) || message.optString("to_user_id").equals(query.get("other_user_id"))) {
					removed.add(message);
				}
			}
		}
		else {
			JSONObject record = this.find(name, param);
			if (record == null || !this.isVisible(name, record, me)) {
				return Reply.text(404, "");
			}
			if (!isOwner(record, me)) {
				return Reply.text(403, "");
			}
			removed.add(record);
			if ("user_calendar".equals(name)) {
				// a calendar goes with its events and the course times put in it
				this.table("user_event").removeIf(event -> event.optInt("calendar_id") == record.optInt("id"));
				this.timetable.removeIf(entry -> entry.optInt("calendar_id") == record.optInt("id"));
			}
		}
		this.table(name).removeAll(removed);
		return Reply.text(204, "");
	}

	// ===
	// records
	// ===

	private List<JSONObject> table(String name) {
		List<JSONObject> table = this.tables.get(name);
		if (table == null) {
			table = new ArrayList<>();
			this.tables.put(name, table);
		}
		return table;
	}

	private int lastId(String name) {
		Integer id = this.lastIds.get(name);
		return id == null ? 0 : id;
	}

	private int nextId(String name) {
		int id = this.lastId(name) + 1;
		this.lastIds.put(name, id);
		return id;
	}

	private JSONObject find(String name, String id) {
		for (JSONObject record : this.table(name)) {
			if (id.equals(record.optString("id")) || id.equals(record.optString("registration_id", null))) {
				return record;
			}
		}
		return null;
	}

	private JSONObject findBy(String name, String field, String value) {
		for (JSONObject record : this.table(name)) {
			if (record.optString(field).equalsIgnoreCase(value)) {
				return record;
			}
		}
		return null;
	}

	private int count(String name, String field, int value) {
		int count = 0;
		for (JSONObject record : this.table(name)) {
			count += record.optInt(field) == value ? 1 : 0;
		}
		return count;
	}

	/**
	 * Creates a record of the path: its defaults, stamped with the creating user and the time, then the body
	 */
	private JSONObject create(String name, JSONObject body, JSONObject me) throws JSONException {
		JSONObject record = this.defaults.containsKey(name) ? new JSONObject(this.defaults.get(name).toString()) : new JSONObject();
		record.put("id", this.nextId(name));
		if (me != null) {
			record.put("owner_id", me.optInt("id"));
			for (String key : new String[] {"user_id", "creator_id", "requesting_user_id", "from_user_id", "added_user_id"}) {
				if (record.has(key)) {
					record.put(key, me.optInt("id"));
				}
			}
			for (String key : new String[] {"display_name", "last_message_user_display_name"}) {
				if (record.has(key)) {
					record.put(key, me.optString("username"));
				}
			}
			if (record.has("avatar_thumb")) {
				record.put("avatar_thumb", me.optString("avatar_thumb_url"));
			}
			if (record.has("school_id")) {
				record.put("school_id", me.optInt("school_id"));
			}
		}
		for (String key : new String[] {"added_time", "time", "time_sent", "sent_time", "last_comment_time", "joined_time", "content_updated_time_epoch"}) {
			if (record.has(key)) {
				record.put(key, now());
			}
		}
		merge(record, this.renamed(name, body));
		if ("user_event".equals(name)) {
			record.put("is_recurring", record.has("recurring_time_info") && record.getJSONArray("recurring_time_info").length() > 0);
		}
		this.table(name).add(record);
		return record;
	}

	/**
	 * The body fields under the names the resource reads them
	 */
	private JSONObject renamed(String name, JSONObject body) throws JSONException {
		JSONObject renamed = new JSONObject();
		for (Iterator<String> it = body.keys(); it.hasNext();) {
			String key = it.next();
			Object value = body.get(key);
			if (key.endsWith("_image_url_list")) {
				JSONArray images = new JSONArray();
				for (int i = 0; i < ((JSONArray) value).length(); i++) {
					String url = ((JSONArray) value).getString(i);
					images.put(new JSONObject().put("url", url).put("thumb_url", url));
				}
				renamed.put("image_list", images).put("has_image", images.length() > 0);
			}
			else if (key.startsWith("times_to_") && !"times_to_remove".equals(key)) {
				JSONArray times = new JSONArray();
				for (int i = 0; i < ((JSONArray) value).length(); i++) {
					JSONArray time = ((JSONArray) value).getJSONArray(i);
					times.put(new JSONObject().put("recurring_day_of_week", time.getInt(0)).put("recurring_start_time", time.getLong(1)).put("recurring_end_time", time.getLong(2)));
				}
				renamed.put("recurring_time_info", times);
			}
			else if ("thread_id".equals(key) && name.endsWith("_comment")) {
				renamed.put(name.startsWith("campus") ? "campus_thread_id" : "group_thread_id", value);
			}
			else {
				renamed.put(key, value);
			}
		}
		return renamed;
	}

	/**
	 * Puts the fields of the body into the record, keeping the type that the record has for each field it holds
	 */
	private static JSONObject merge(JSONObject record, JSONObject body, String... skipped) throws JSONException {
		List<String> skip = Arrays.asList(skipped);
		for (Iterator<String> it = body.keys(); it.hasNext();) {
			String key = it.next();
			Object value = body.get(key);
			Object current = record.opt(key);
			if (skip.contains(key) || value == JSONObject.NULL) {
				continue;
			}
			if (current instanceof Boolean && value instanceof Number) {
				value = ((Number) value).intValue() != 0;
			}
			else if (current != null && (current instanceof JSONArray || current instanceof JSONObject) && current.getClass() != value.getClass()) {
				continue;
			}
			record.put(key, value);
		}
		return record;
	}

	private static boolean isOwner(JSONObject record, JSONObject me) {
		return record.optInt("owner_id", -1) == me.optInt("id") || (!record.has("owner_id") && record.optInt("user_id", -1) == me.optInt("id"));
	}

	private boolean isVisible(String name, JSONObject record, JSONObject me) {
		if (!OWNED.contains(name) || record.optInt("owner_id") == 0) {
			return true;
		}
		return me != null && (record.optInt("owner_id") == me.optInt("id") || record.optInt("to_user_id", -1) == me.optInt("id"));
	}

	/**
	 * The records of the path that the user sees
	 */
	private List<JSONObject> visible(String name, JSONObject me, Map<String, String> query) {
		List<JSONObject> visible = new ArrayList<>();
		for (JSONObject record : this.table(name)) {
			if ("user_calendar".equals(name)) {
				// browsing shows the school's calendars, otherwise the user's own and those he subscribed to
				boolean schoolCalendar = record.optInt("owner_id") == 0;
				boolean mine = me != null && (record.optInt("owner_id") == me.optInt("id") || this.markOf(name, record.optInt("id"), me).optBoolean("is_subscribed"));
				if (query.containsKey("browse_calendars") ? schoolCalendar || mine : mine) {
					visible.add(record);
				}
			}
			else if ("friend_request".equals(name)) {
				boolean sent = "1".equals(query.get("sent"));
				if (me != null && (sent ? record.optInt("user_id") == me.optInt("id") : record.optInt("recipient_user_id") == me.optInt("id"))
						&& (!query.containsKey("other_user_id") || query.get("other_user_id").equals(record.optString(sent ? "recipient_user_id" : "user_id")))) {
					visible.add(record);
				}
			}
			else if ("1".equals(query.get("verified_attended_only")) && (!this.markOf(name, record.optInt("id"), me).optBoolean("user_attend_verified")
					|| ("1".equals(query.get("no_feedback_only")) && this.markOf(name, record.optInt("id"), me).has("user_rating_percent")))) {
				// asked for the events whose attendance was verified for the user (and that he has not rated): not this one
			}
			else if (this.isVisible(name, record, me)) {
				visible.add(record);
			}
		}
		return visible;
	}

	/**
	 * The records matching the query: a query parameter filters on the field of the same name when the records have it
	 * (a comma separated value on any of its values), "..._ids" on "..._id", "types" on "type", "x_..._ids" excludes,
	 * "name" and "search_str" search the texts, "start" and "end" keep what overlaps that time
	 */
	private List<JSONObject> filter(String name, List<JSONObject> records, Map<String, String> query) {
		List<JSONObject> result = new ArrayList<>();
		for (JSONObject record : records) {
			boolean keep = true;
			for (Map.Entry<String, String> entry : query.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (NOT_FILTERS.contains(key) || value.isEmpty()) {
					continue;
				}
				boolean exclude = key.startsWith("x_");
				String field = exclude ? key.substring(2) : key;
				if ("category_id".equals(field) && "-1".equals(value)) {
					value = "0"; // the clubs: stores of category 0
				}
				if ("school_course_codes".equals(field)) {
					field = "course_code";
				}
				else if ("types".equals(field)) {
					field = "type";
				}
				else if ("post_types".equals(field)) {
					field = "post_type";
				}
				else if ("other_user_id".equals(field) && "friend_request".equals(name)) {
					field = "user_id"; // the sender of an incoming request
				}
				else if ("thread_id".equals(field)) {
					field = name.startsWith("campus") ? "campus_thread_id" : "group_thread_id";
				}
				else if (field.equals(name + "_ids") || field.equals(name + "_id")) {
					field = "id";
				}
				else if (field.endsWith("_ids")) {
					field = field.substring(0, field.length() - 1);
				}
				if ("name".equals(field) || "search_str".equals(field)) {
					String text = value.toLowerCase();
					keep &= firstString(record, "name", "title", "message", "course_code", "username").toLowerCase().contains(text)
							|| record.optString("course_name").toLowerCase().contains(text) || record.optString("short_name").toLowerCase().contains(text);
				}
				else if (("start".equals(field) || "end".equals(field)) && record.has("start") && record.has("end")) {
					long time = Long.parseLong(value);
					keep &= "start".equals(field) ? record.optLong("end") >= time : record.optLong("start") <= time;
				}
				else if (record.has(field)) {
					keep &= exclude != Arrays.asList(value.split(",")).contains(valueString(record.opt(field)));
				}
			}
			if (keep) {
				result.add(record);
			}
		}
		return result;
	}

	// ===
	// views: what a user is answered about a record
	// ===

	private JSONObject markOf(String name, int id, JSONObject me) {
		JSONObject mark = me == null ? null : this.marks.get(name + ":" + id + ":" + me.optInt("id"));
		return mark == null ? new JSONObject() : mark;
	}

	private JSONObject mark(String name, int id, JSONObject me) {
		String key = name + ":" + id + ":" + me.optInt("id");
		if (!this.marks.containsKey(key)) {
			this.marks.put(key, new JSONObject());
		}
		return this.marks.get(key);
	}

	/**
	 * The record with the user's own marks on it, the counts of everyone's marks, and the users it names
	 */
	private JSONObject view(String name, JSONObject record, JSONObject me) throws JSONException {
		JSONObject view = new JSONObject(record.toString());
		view.remove("owner_id");
		int id = record.optInt("id");
		int likes = 0, dislikes = 0, attends = 0, members = 0;
		for (Map.Entry<String, JSONObject> mark : this.marks.entrySet()) {
			if (mark.getKey().startsWith(name + ":" + id + ":")) {
				likes += mark.getValue().optInt("user_like") == 1 ? 1 : 0;
				dislikes += mark.getValue().optInt("user_like") == -1 ? 1 : 0;
				attends += mark.getValue().optInt("user_attend") == 1 ? 1 : 0;
				members += mark.getValue().optBoolean("is_member") ? 1 : 0;
			}
		}
		for (String key : new String[] {"likes", "dislikes", "attends", "member_count"}) {
			if (view.has(key)) {
				view.put(key, view.optInt(key) + ("likes".equals(key) ? likes : "dislikes".equals(key) ? dislikes : "attends".equals(key) ? attends : members));
			}
		}
		int ratings = 0, ratingsSum = 0;
		for (Map.Entry<String, JSONObject> mark : this.marks.entrySet()) {
			if (mark.getKey().startsWith(name + ":" + id + ":") && mark.getValue().optInt("user_rating_percent", -1) != -1) {
				ratings++;
				ratingsSum += mark.getValue().optInt("user_rating_percent");
			}
		}
		if (view.has("avg_rating_percent") && ratings > 0) {
			view.put("avg_rating_percent", ratingsSum / ratings);
		}
		JSONObject store = ("event".equals(name) || "job_listing".equals(name)) ? this.find("store", String.valueOf(record.optInt("store_id"))) : null;
		if (store != null) {
			// the store it belongs to
			view.put("store_name", store.optString("name")).put("store_logo_url", store.optString("logo_url")).put("store_email", store.optString("email"))
					.put("store_phone", store.optString("phone")).put("store_website", store.optString("website"));
		}
		JSONObject mark = this.markOf(name, id, me);
		for (Iterator<String> it = mark.keys(); it.hasNext();) {
			String key = it.next();
			view.put(key, mark.get(key));
		}
		if ("user".equals(name)) {
			if (me == null || me.optInt("id") != id) {
				view.remove("email");
				view.remove("jid_pass");
			}
			view.put("num_friends", this.friendIds(id).size());
			view.put("is_friend", me != null && this.friendIds(me.optInt("id")).contains(id));
			if (me != null && me.optInt("id") != id) {
				view.put("pending_friend_request_sent", this.hasFriendRequest(me.optInt("id"), id));
				view.put("pending_friend_request_received", this.hasFriendRequest(id, me.optInt("id")));
				view.put("is_blocked", mark.optBoolean("is_blocked"));
			}
		}
		if (view.has("other_user")) {
			boolean sent = me != null && view.optInt("user_id") == me.optInt("id");
			JSONObject other = this.find("user", String.valueOf(sent ? view.optInt("recipient_user_id") : view.optInt("user_id")));
			if (other == null) {
				view.remove("other_user");
			}
			else {
				view.put("other_user", this.view("user", other, me));
			}
		}
		return view;
	}

	private boolean hasFriendRequest(int fromUserId, int toUserId) {
		for (JSONObject request : this.table("friend_request")) {
			if (request.optInt("user_id") == fromUserId && request.optInt("recipient_user_id") == toUserId) {
				return true;
			}
		}
		return false;
	}

	private List<JSONObject> userList(List<JSONObject> users, JSONObject me) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject user : users) {
			if (user != null) {
				list.add(this.view("user", user, me));
			}
		}
		return list;
	}

	private Set<Integer> friendIds(int userId) {
		if (!this.friends.containsKey(userId)) {
			this.friends.put(userId, new HashSet<Integer>());
		}
		return this.friends.get(userId);
	}

	private List<JSONObject> friendsOf(int userId) {
		List<JSONObject> list = new ArrayList<>();
		for (int friendId : this.friendIds(userId)) {
			list.add(this.find("user", String.valueOf(friendId)));
		}
		return list;
	}

	/**
	 * Gives the owner of a post a notification of another user's comment or like
	 */
	private void notifyOwner(JSONObject post, int type, int relatedId, int extraId, JSONObject me, String text) throws JSONException {
		int ownerId = post.optInt("user_id");
		JSONObject owner = this.find("user", String.valueOf(ownerId));
		if (owner == null || ownerId == me.optInt("id")) {
			return;
		}
		this.create("user_notification", new JSONObject().put("notification_type", type).put("related_obj_id", relatedId).put("extra_obj_id", extraId)
				.put("display_text", me.optString("username") + " " + text).put("image_list", new JSONArray()), owner);
	}

	// ===
	// attendance, tours and recommendations
	// ===

	/**
	 * The records kept by the user's own marks that the query asks for: verified_attended_only (his attendance was verified),
	 * no_feedback_only (he did not rate it), attending_only (he attends it), need_feedback_only (he did not rate one of his check-ins)
	 */
	private List<JSONObject> withMarks(String name, List<JSONObject> records, Map<String, String> query, JSONObject me) {
		List<JSONObject> kept = new ArrayList<>();
		for (JSONObject record : records) {
			JSONObject mark = this.markOf(name, record.optInt("id"), me);
			boolean unratedCheckin = false;
			for (JSONObject checkin : objects(mark.optJSONArray("user_verified_checkins"))) {
				unratedCheckin |= checkin.optInt("user_rating_percent", -1) == -1;
			}
			if ((!"1".equals(query.get("verified_attended_only")) || mark.optBoolean("user_attend_verified"))
					&& (!"1".equals(query.get("no_feedback_only")) || mark.optInt("user_rating_percent", -1) == -1)
					&& (!"1".equals(query.get("attending_only")) || mark.optInt("user_attend") == 1)
					&& (!"1".equals(query.get("need_feedback_only")) || unratedCheckin)) {
				kept.add(record);
			}
		}
		return kept;
	}

	/**
	 * The QR code of an event (or user event) verifies the user's attendance, the one of a service provider adds a check-in
	 * to rate: the code is the record's verification_code
	 */
	private Reply checkIn(String name, String code, JSONObject me) throws JSONException {
		JSONObject record = code.isEmpty() ? null : this.findBy(name, "verification_code", code);
		if (record == null) {
			return Reply.text(404, "");
		}
		JSONObject mark = this.mark(name, record.optInt("id"), me);
		if ("campus_service_provider".equals(name)) {
			JSONArray checkins = mark.optJSONArray("user_verified_checkins");
			mark.put("user_verified_checkins", (checkins == null ? new JSONArray() : checkins).put(new JSONObject()
					.put("verified_checkin_id", this.nextId("verified_checkin")).put("checkin_time", now()).put("user_rating_percent", -1)));
		}
		else {
			mark.put("user_attend_verified", true).put("user_checkin", 1);
		}
		return Reply.json(200, this.view(name, record, me));
	}

	/**
	 * The places of a tour (its locations: campus_poi_id and tour_data), in the tour's order
	 */
	private List<JSONObject> tourLocations(JSONObject tour, JSONObject me) throws JSONException {
		List<JSONObject> locations = new ArrayList<>();
		for (JSONObject location : objects(tour == null ? null : tour.optJSONArray("locations"))) {
			JSONObject poi = this.find("campus_poi", location.optString("campus_poi_id"));
			if (poi != null) {
				locations.add(this.view("campus_poi", poi, me).put("tour_data", location.get("tour_data")));
			}
		}
		return locations;
	}

	/**
	 * The recommendations for the user: the school's events (obj_type 3), with his vote on each
	 */
	private List<JSONObject> recommendations(JSONObject me) throws JSONException {
		List<JSONObject> feed = new ArrayList<>();
		for (JSONObject event : this.table("event")) {
			int vote = 0;
			for (JSONObject record : this.visible("user_content_vote", me, new HashMap<String, String>())) {
				if (record.optInt("content_type") == 3 && record.optInt("content_id") == event.optInt("id")) {
					vote = record.optInt("vote_type");
				}
			}
			feed.add(new JSONObject().put("id", event.optInt("id")).put("obj_type", 3).put("vote_type", vote).put("title", event.optString("title"))
					.put("start", event.optLong("start")).put("poster_thumb_url", event.optString("poster_thumb_url")));
		}
		return feed;
	}

	// ===
	// timetable: the school course times a user put in his semesters
	// ===

	/**
	 * A school course with its times: the school's ones and those the user added (withSchoolTimes), or only the times
	 * in the user's timetable (with their semester)
	 */
	private JSONObject courseView(JSONObject course, JSONObject user, boolean withSchoolTimes) throws JSONException {
		JSONObject view = this.view("school_course", course, user);
		JSONArray times = new JSONArray();
		if (withSchoolTimes) {
			for (JSONObject time : objects(course.optJSONArray("time_info"))) {
				if (time.optInt("added_user_id") == 0 || (user != null && time.optInt("added_user_id") == user.optInt("id"))) {
					times.put(time);
				}
			}
		}
		else if (user != null) {
			for (JSONObject entry : this.timetable) {
				if (entry.getInt("owner_id") == user.optInt("id") && entry.getInt("school_course_id") == course.getInt("id")) {
					JSONObject time = new JSONObject(entry.toString());
					time.remove("owner_id");
					JSONObject calendar = this.find("user_calendar", String.valueOf(entry.optInt("calendar_id")));
					time.put("calendar_name", calendar == null ? "" : calendar.optString("name"));
					times.put(time);
				}
			}
		}
		return view.put("time_info", times);
	}

	private boolean hasTimeInCalendar(JSONObject courseView, String calendarId) {
		for (JSONObject time : objects(courseView.optJSONArray("time_info"))) {
			if (calendarId.equals(time.optString("calendar_id"))) {
				return true;
			}
		}
		return false;
	}

	private boolean ownsCalendar(int calendarId, JSONObject me) {
		JSONObject calendar = this.find("user_calendar", String.valueOf(calendarId));
		return calendar != null && calendar.optInt("owner_id") == me.optInt("id");
	}

	private Reply changeTimetable(JSONObject course, JSONObject body, JSONObject me) throws JSONException {
		int calendarId = body.optInt("calendar_id");
		if (!this.ownsCalendar(calendarId, me)) {
			return Reply.text(403, "");
		}
		JSONArray timeIds = body.optJSONArray("course_time_ids");
		List<String> ids = new ArrayList<>();
		for (int i = 0; timeIds != null && i < timeIds.length(); i++) {
			ids.add(timeIds.getString(i));
		}
		if (body.optInt("remove_from_timetable") == 1) {
			for (Iterator<JSONObject> it = this.timetable.iterator(); it.hasNext();) {
				JSONObject entry = it.next();
				if (entry.getInt("owner_id") == me.optInt("id") && entry.getInt("school_course_id") == course.getInt("id") && entry.optInt("calendar_id") == calendarId
						&& (ids.isEmpty() || ids.contains(entry.optString("id")))) {
					it.remove();
				}
			}
		}
		if (body.optInt("add_to_timetable") == 1) {
			List<JSONObject> added = new ArrayList<>();
			for (JSONObject time : objects(course.optJSONArray("time_info"))) {
				if (ids.contains(time.optString("id"))) {
					added.add(new JSONObject(time.toString()));
				}
			}
			JSONArray newTimes = body.optJSONArray("times");
			for (int i = 0; newTimes != null && i < newTimes.length(); i++) {
				JSONArray t = newTimes.getJSONArray(i);
				JSONObject time = new JSONObject().put("id", this.nextId("course_time")).put("school_course_id", course.getInt("id"))
						.put("day_of_week", t.getInt(0)).put("start_time", t.getLong(1)).put("end_time", t.getLong(2)).put("location", t.optString(3))
						.put("latitude", t.optDouble(4, 0)).put("longitude", t.optDouble(5, 0)).put("added_user_id", me.optInt("id"));
				course.getJSONArray("time_info").put(time);
				added.add(new JSONObject(time.toString()));
			}
			for (JSONObject time : added) {
				this.timetable.add(time.put("owner_id", me.optInt("id")).put("calendar_id", calendarId));
			}
		}
		return Reply.json(200, this.courseView(course, me, false));
	}

	// ===
	// academic accounts: the user's accounts of the school's records system, one for each integration
	// ===

	private JSONObject sisAccount(String username) {
		for (JSONObject account : this.sisAccounts) {
			if (account.optString("username").equalsIgnoreCase(username)) {
				return account;
			}
		}
		return null;
	}

	/**
	 * @return null if the school's records system has an account with these credentials, else a 403 with the body the caller
	 * reads for an unknown username or a wrong password
	 */
	private Reply refuseCredentials(String username, String password, String unknownUsername, String wrongPassword) {
		JSONObject account = this.sisAccount(username);
		if (account == null) {
			return Reply.text(403, unknownUsername);
		}
		return account.optString("password").equals(password) ? null : Reply.text(403, wrongPassword);
	}

	private JSONObject academicAccountOf(JSONObject user, int integrationId) {
		for (JSONObject account : this.table("academic_account")) {
			if (isOwner(account, user) && account.optInt("integration_data_id") == integrationId) {
				return account;
			}
		}
		return null;
	}

	/**
	 * Links the user's account of the records system for an integration (his account of that integration when he has one)
	 */
	private Reply linkAcademicAccount(JSONObject body, JSONObject me) throws JSONException {
		int integrationId = body.optInt("integration_data_id");
		if (this.find("integration_data", String.valueOf(integrationId)) == null) {
			return Reply.text(404, "");
		}
		Reply refused = this.refuseCredentials(body.optString("account_username"), body.optString("account_password"), "username", "Forbidden");
		if (refused != null) {
			return refused;
		}
		JSONObject account = this.academicAccountOf(me, integrationId);
		if (account == null) {
			account = this.create("academic_account", new JSONObject().put("integration_data_id", integrationId), me);
		}
		account.put("username", this.sisAccount(body.optString("account_username")).optString("username"));
		return Reply.json(201, this.view("academic_account", account, me));
	}

	private Reply changeAcademicAccount(String param, JSONObject body, JSONObject me) throws JSONException {
		JSONObject account = param.isEmpty() ? null : this.find("academic_account", param);
		if (account == null || !isOwner(account, me)) {
			return Reply.text(404, "");
		}
		Reply refused = this.refuseCredentials(body.optString("account_username"), body.optString("account_password"), "username", "Forbidden");
		if (refused != null) {
			return refused;
		}
		account.put("username", this.sisAccount(body.optString("account_username")).optString("username"));
		return Reply.json(200, this.view("academic_account", account, me));
	}

	/**
	 * The sign in with an account of the records system, for the integration of the school that allows it: the user whose email
	 * the account has gets his academic account of that integration, with his email and a temp password to open a session with
	 */
	private Reply signInWithAcademicAccount(JSONObject body) throws JSONException {
		JSONObject integration = null;
		for (JSONObject candidate : this.table("integration_data")) {
			if (candidate.optInt("school_id") == body.optInt("school_id") && candidate.optBoolean("allow_app_auth")) {
				integration = candidate;
			}
		}
		if (integration == null) {
			return Reply.text(404, "");
		}
		Reply refused = this.refuseCredentials(body.optString("account_username"), body.optString("account_password"), "username", "Forbidden");
		if (refused != null) {
			return refused;
		}
		JSONObject sis = this.sisAccount(body.optString("account_username"));
		JSONObject user = this.findBy("user", "email", sis.optString("email"));
		if (user == null) {
			return Reply.text(404, "");
		}
		JSONObject account = this.academicAccountOf(user, integration.optInt("id"));
		if (account == null) {
			account = this.create("academic_account", new JSONObject().put("integration_data_id", integration.optInt("id")).put("username", sis.optString("username")), user);
		}
		String tempPassword = UUID.randomUUID().toString().replace("-", "");
		this.tempPasswords.put(user.optInt("id"), tempPassword);
		return Reply.json(200, this.view("academic_account", account, user).put("app_account_email", user.optString("email")).put("temp_password", tempPassword));
	}

	/**
	 * The account of the records system that the user's academic account gives (linked, or made by his sign in with it), for
	 * an integration with that data (flag: has_grades_data or has_financial_data); null without one
	 */
	private JSONObject recordsAccountOf(JSONObject me, String flag) {
		for (JSONObject account : me == null ? new ArrayList<JSONObject>() : this.table("academic_account")) {
			JSONObject integration = this.find("integration_data", account.optString("integration_data_id"));
			if (isOwner(account, me) && integration != null && integration.optBoolean(flag)) {
				return this.sisAccount(account.optString("username"));
			}
		}
		return null;
	}

	/**
	 * The user's grades of a school course (its extra_info) from his account of the records system: one for each graded
	 * section of it in his timetable, with the calendar it is in and the school term named by its times' course_time_code
	 */
	private JSONArray courseGrades(JSONObject course, JSONObject me) throws JSONException {
		JSONObject records = this.recordsAccountOf(me, "has_grades_data");
		Map<String, JSONObject> grades = new LinkedHashMap<>();
		for (JSONObject section : objects(records == null ? null : records.optJSONArray("sections"))) {
			for (JSONObject entry : this.timetable) {
				JSONObject term = this.findBy("school_term", "name", entry.optString("course_time_code"));
				if (term != null && section.has("final_grade") && section.optString("course_code").equals(course.optString("course_code"))
						&& entry.getInt("owner_id") == me.optInt("id") && entry.getInt("school_course_id") == course.getInt("id")
						&& entry.optString("section_name").equals(section.optString("section_name"))) {
					grades.put(entry.optInt("calendar_id") + ":" + section.optString("section_name"), new JSONObject().put("calendar_id", entry.optInt("calendar_id"))
							.put("school_term_id", term.optInt("id")).put("final_grade", section.optString("final_grade")).put("grading_mode_str", section.optString("grading_mode_str")));
				}
			}
		}
		return new JSONArray(grades.values());
	}

	/**
	 * A sync of the user's academic account (school_course: its sections, user_event: its events): what the records system has
	 * now replaces what the calendar of that integration held, and last_successful_sync_time moves on
	 */
	private Reply syncAcademicAccount(String name, JSONObject body, JSONObject me) throws JSONException {
		JSONObject account = this.find("academic_account", String.valueOf(body.optInt("academic_account_id")));
		if (account == null || !isOwner(account, me)) {
			return Reply.text(404, "");
		}
		JSONObject sis = this.sisAccount(account.optString("username"));
		String password = body.optString("account_password", body.optString("temp_password"));
		if (sis == null) {
			return Reply.text(403, "account_data");
		}
		if (!password.isEmpty() && !password.equals(sis.optString("password"))) {
			return Reply.text(403, "Forbidden");
		}
		boolean courses = "school_course".equals(name);
		JSONObject calendar = null;
		for (JSONObject candidate : this.table("user_calendar")) {
			if (isOwner(candidate, me) && candidate.optInt("integration_data_id") == account.optInt("integration_data_id") && candidate.optInt("type") == (courses ? 10 : 11)) {
				calendar = candidate;
			}
		}
		if (calendar == null) {
			JSONObject integration = this.find("integration_data", account.optString("integration_data_id"));
			calendar = this.create("user_calendar", new JSONObject().put("type", courses ? 10 : 11).put("integration_data_id", account.optInt("integration_data_id"))
					.put("name", integration == null ? "" : integration.optString("integration_short_name")), me);
		}
		int calendarId = calendar.optInt("id");
		if (courses) {
			this.timetable.removeIf(entry -> entry.optInt("calendar_id") == calendarId);
			for (JSONObject section : objects(sis.optJSONArray("sections"))) {
				JSONObject course = this.findBy("school_course", "course_code", section.optString("course_code"));
				for (JSONObject time : objects(course == null ? null : course.optJSONArray("time_info"))) {
					if (time.optString("section_name").equals(section.optString("section_name"))) {
						this.timetable.add(new JSONObject(time.toString()).put("owner_id", me.optInt("id")).put("calendar_id", calendarId));
					}
				}
			}
		}
		else {
			this.table("user_event").removeIf(event -> event.optInt("calendar_id") == calendarId);
			for (JSONObject event : objects(sis.optJSONArray("events"))) {
				this.create("user_event", new JSONObject(event.toString()).put("calendar_id", calendarId), me);
			}
		}
		account.put("last_successful_sync_time", Math.max(now(), account.optLong("last_successful_sync_time") + 1));
		return Reply.text(200, "");
	}

	// ===
	// helpers
	// ===

	private Object withImageOrigin(Object value) throws JSONException {
		if (value instanceof String && ((String) value).startsWith(IMAGES_PATH)) {
			return this.origin + value;
		}
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			for (String key : keys(object)) {
				object.put(key, this.withImageOrigin(object.get(key)));
			}
		}
		else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				array.put(i, this.withImageOrigin(array.get(i)));
			}
		}
		return value;
	}

	private static List<String> keys(JSONObject object) {
		List<String> keys = new ArrayList<>();
		for (Iterator<String> it = object.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys;
	}

	private static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object != null) {
				list.add(object);
			}
		}
		return list;
	}

	private static String firstString(JSONObject record, String... fields) {
		for (String field : fields) {
			if (!record.optString(field).isEmpty()) {
				return record.optString(field);
			}
		}
		return "";
	}

	private static String valueString(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
			return String.valueOf(((Double) value).longValue());
		}
		return String.valueOf(value);
	}

	private static boolean isId(String param) {
		return !param.isEmpty() && !param.matches("\\d+;\\d+");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000L;
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new LinkedHashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}

	/**
	 * The content of the first file part of a multipart/form-data body
	 */
	private static byte[] multipartFile(byte[] body, String contentType) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		return Arrays.copyOfRange(body, start, end);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static JSONObject readJSON(String file) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
	}
}
