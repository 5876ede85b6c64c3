package com.dravizo;

import com.dravizo.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another student of the school, on his own device: signs up and calls the school's web service the way the app does
 * (JSON bodies, the API key and his session in the Authorization header), so that the user of the app under test sees
 * what other students do (their posts, comments, likes, friend requests, chat messages)
 */
public final class OtherStudent {

	public final int id;
	private final String serviceURL;
	private final String session;

	private OtherStudent(int id, String serviceURL, String session) {
		this.id = id;
		this.serviceURL = serviceURL;
		this.session = session;
	}

	/**
	 * Creates the student's profile in the school of the app's configuration and opens his session
	 */
	public static OtherStudent signUp(String email, String password, String firstName, String lastName) throws IOException, JSONException {
		// The path is relative to the working directory, so this runs only from the module root.
		// It is the same configuration the app reads.
		JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/wl_config.json")), StandardCharsets.UTF_8));
		String serviceURL = config.getString("com.dravizo.ws.url");
		String apiKey = config.getString("com.dravizo.ws.apikey");
		// The service only ever gets the MD5 of the password, both in the profile and in the
		// session header.
		String passwordMD5 = Utils.stringToMD5(password);
		JSONObject user = new JSONObject(call(serviceURL, "OToke " + apiKey, "POST", "/user/", new JSONObject().put("email", email).put("password", passwordMD5)
				.put("firstname", firstName).put("lastname", lastName).put("school_id", config.getInt("com.dravizo.schoolid"))));
		// The session is opened with the API key, email and hashed password joined by colons in
		// the header, and no body.
		JSONObject session = new JSONObject(call(serviceURL, "OToke " + apiKey + ":" + email + ":" + passwordMD5, "POST", "/session/", null));
		// The session id returned here signs every later call as "OSess".
		return new OtherStudent(user.getInt("id"), serviceURL, session.getString("id"));
	}

	/**
	 * Calls the web service in the student's session
	 * @param path the resource path, e.g. "/campus_thread/"
	 * @param body the JSON body, null for none
	 * @return the answer's body
	 */
	public String call(String method, String path, JSONObject body) throws IOException {
		return call(this.serviceURL, "OSess " + this.session, method, path, body);
	}

	private static String call(String serviceURL, String authorization, String method, String path, JSONObject body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(serviceURL + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Authorization", authorization);
		// Output is enabled and the JSON content type set only when there is a body. Otherwise the
		// request carries none.
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		// Any status of 300 or above, redirects included, fails the call with method, path and
		// code.
		if (connection.getResponseCode() >= 300) {
			throw new IOException(method + " " + path + ": " + connection.getResponseCode());
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				answer.write(buffer, 0, n);
			}
		}
		// The answer is always decoded as UTF-8, whatever charset the response declares.
		return new String(answer.toByteArray(), StandardCharsets.UTF_8);
	}
}
