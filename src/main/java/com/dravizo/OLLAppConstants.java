package com.dravizo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build-time settings read once from the raw wl_config JSON and cached. In the generic app, files
 * in an external-storage override folder can replace the environment values.
 */
public class OLLAppConstants {
	
	/**
	 * Whether the dev options are enabled or not
	 */
	public static boolean DEV_OPTIONS_ENABLED = false;

	/**
	 * Screen size in dip from which a screen is considered large
	 */
	public static final int LARGE_SCREEN_SIZE_DIP = 512;
	
	/**
	 * @param context: Android context
	 * @return the app name
	 */
	public static String getAppName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
	}
	
	/**
	 * @param context: Android context
	 * @return the app package name as defined in AndroidManifest.xml
	 */
	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}
	
	/**
	 * @param context: Android context
	 * @return app version code: versionCode in AndroidManifest.xml
	 */
	public static int getAppVersionCode(Context context) {
		// Returns 0 when package info cannot be read.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (Throwable t) {
			t.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * @param context: Android context
	 * @return a string with the package name, the version name and the version code
	 */
	public static String getAppVersionFullString(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return "Package name: " + packageInfo.packageName + "\n" +
					"Version name: " + packageInfo.versionName + "\n" +
					"Version code: " + packageInfo.versionCode;
		}
		catch (Throwable t) {
			t.printStackTrace();
			// "???" is the same text as DevOptionsStrings.UNKNOWN_STR.
			return "???";
		}
	}
	
	/**
	 * @param context: Android context
	 * @return app version name: versionName in AndroidManifest.xml
	 */
	public static String getAppVersionName(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		}
		catch (Throwable t) {
			t.printStackTrace();
			return "???";
		}
	}
	
	
	/**
	 * Returns the debug logs verbose level
	 * @return Returns 0 for off, positive for verbose level
	 */
	public static int getDebugLogsVerboseLevel(Context context) {
		// A missing key or one that cannot be read as an int means logging is off.
		Integer result = OLLAppConstants.getWLConfigJSONInteger(context, "com.dravizo.debuglogsverboselevel");
		if (result == null) {
			return 0;
		}
		return result.intValue();
	}
	
	/**
	 * @return the server environment url
	 */
	public static String getWSURL(Context context) {
		// Returns null when the key is absent. getWSEnvPrefix calls startsWith on this value, so
		// the key must be present there.
		return OLLAppConstants.getWLConfigJSONString(context, "com.dravizo.ws.url");
	}
	
	/**
	 * @return the server environment api key
	 */
	public static String getWSAPIKey(Context context) {
		return OLLAppConstants.getWLConfigJSONString(context, "com.dravizo.ws.apikey");
	}
	
	/**
	 * This method returns the prefix of the environment we are currently connecting to
	 */
	public static String getWSEnvPrefix(Context context) {

		String ws_url = getWSURL(context);
		// Each prefix is distinct, so the order of checks does not matter. An unmatched URL gives
		// "???".
		if (ws_url.startsWith("https://api")) {
			return "US";
		}
		if (ws_url.startsWith("https://canapi")) {
			return "CAN";
		}
		if (ws_url.startsWith("https://seaapi")) {
			return "SEA";
		}
		return "???";
	}
	
	/**
	 * @param context: Android context
	 * @return the school ID associated to the build, or -1 if no such school
	 */
	public static int getSchoolId(Context context) {
		// -1 is the sentinel that isWhiteLabeledAppInstance tests for.
		Integer result = OLLAppConstants.getWLConfigJSONInteger(context, "com.dravizo.schoolid");
		if (result == null) {
			return -1;
		}
		return result.intValue();
	}
	
	/**
	 * @param context: Android context
	 * @return the locale the app is enforced to (like "en-US"), or null to keep the device locale
	 */
	public static String getEnforcedLocale(Context context) {
		return OLLAppConstants.getWLConfigJSONString(context, "com.dravizo.enforcedlocale");
	}
	
	/**
	 * @param context: Android context
	 * @return the sender id of the push notifications service
	 */
	public static String getGCMSenderId(Context context) {
		return OLLAppConstants.getWLConfigJSONString(context, "com.dravizo.gcm.senderid");
	}
	
	/**
	 * @param context: Android context
	 * @return the Amplitude analytics API key
	 */
	public static String getAmplitudeAPIKey(Context context) {
		return OLLAppConstants.getWLConfigJSONString(context, "com.dravizo.amplitude.apikey");
	}
	
	/**
	 * @param context: Android context
	 * @return the school support email
	 */
	public static String getSupportEmail(Context context) {
		return OLLAppConstants.getWLConfigJSONString(context, "com.dravizo.support.email");
	}
	
	/**
	 * @param context: Android context
	 * @return the Google Play Services market URL from the app meta-data
	 */
	public static String getGooglePlayServicesMarketURL(Context context) {
		return AndroidUtils.getMetaDataString(context, "com.dravizo.googleplayservices.marketurl");
	}
	
	/**
	 * @param context: Android context
	 * @return the Privacy policy URL, if available
	 */
	public static String getPrivacyPolicyURL(Context context) {
		return OLLAppConstants.getWLConfigJSONString(context, "com.dravizo.privacypolicy.url");
	}
	
	/**
	 * @param context: Android context
	 * @return a boolean indicating if the app is the generic app
	 */
	public static boolean isGenericApp(Context context) {
		// The generic app is identified by package name alone.
		return "com.gotoohlala".equals(getAppPackageName(context));
	}
	
	/**
	 * @param context: Android context
	 * @return a boolean indicating if the app is a beta version
	 */
	public static boolean isBetaVersion(Context context) {
		String version = getAppVersionName(context);
		// Only version names ending in "_beta", e.g. "5.46.0_beta", count as beta.
		return version != null && !Utils.isStringNullOrEmpty(version) && version.endsWith("_beta");
	}
	
	/**
	 * @param context: Android context
	 * @return a boolean indicating if the app is a white labeled app instance (implies that not generic app)
	 */
	public static boolean isWhiteLabeledAppInstance(Context context) {
		return getSchoolId(context) != -1;
	}
	
	/**
	 * Filled on first use by getWLConfigJSON. While it is null, every config getter returns null.
	 */
	private static JSONObject WL_CONFIG_JSON = null;
	
	/**
	 * A folder directly under the external storage root. Its last segment is used exactly as
	 * written.
	 */
	private static final String WL_OVERRIDE_FOLDER_PATH_FROM_SD_CARD_FILE_NAME = "com.gotoohlala" + File.separator + "7264616637";
	
	private static final String WL_OVERRIDE_ENV_URL_FILE_NAME = "env_url.txt";
	private static final String WL_OVERRIDE_ENV_API_KEY_FILE_NAME = "api_key.txt";
	private static final String WL_OVERRIDE_SCHOOL_ID_FILE_NAME = "school_id.txt";
	private static final String WL_OVERWRRIDE_CREDENTIALS_NAME_FILE_NAME = "credentials.json";

	/**
	 * Extra credentials loaded from the WL override folder
	 */
	public static final List<Tuple2NN<String, String>> WL_CONFIG_CREDENTIALS = new ArrayList<Tuple2NN<String,String>>();
	
	/**
	 * WL override entry contains data items loaded from a JSON file
	 *
	 */
	public static final class WLOverrideEntry {
		/**
		 * All three keys are required. getString throws JSONException when one is missing.
		 */
		public final String name;
		final String apiEnvUrl;
		final String apiKey;
		
		WLOverrideEntry(JSONObject json) throws JSONException {
			this.name = json.getString("name");
			this.apiEnvUrl = json.getString("api_env_url");
			this.apiKey = json.getString("api_key");
		}
	}
	
	
	/**
	 * @return a list of available override entries
	 * @throws RuntimeException if the override path from SD card could not be found
	 */
	public static List<WLOverrideEntry> getAvailableWLOverrides() {

		// This also needs WL_CONFIG_JSON to have been loaded by an earlier getter call. Otherwise
		// the read below throws, the error is caught, and the list is empty.
		if (getWLOverrideFolderAbsPath() == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		
		List<WLOverrideEntry> result = new ArrayList<WLOverrideEntry>();
		try {
			// read the extra school ids name and URL
			JSONArray json = WL_CONFIG_JSON.getJSONArray("com.dravizo.wl.overrides");
			// One malformed entry stops the loop, so that entry and every later one are dropped
			// while earlier ones are kept.
			for (int i = 0; i < json.length(); i++) {
				result.add(new WLOverrideEntry(json.getJSONObject(i)));
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		
		return result;
		
	}
	
	/**
	 * Called only from getWLConfigJSON while it holds the class lock. It edits the given JSON in
	 * place so override values replace the bundled ones.
	 */
	private static void initializeWLOverrides(Context context, @NonNull JSONObject json) throws IOException, JSONException {
		// check to see if the white label override looks for a SD card override and if there's a white label SD card file override
		String overrideFolder = getWLOverrideFolderAbsPath();
		// Dev options and every override file require both an existing override folder and the
		// generic package. Otherwise nothing below is read.
		DEV_OPTIONS_ENABLED = ((overrideFolder != null) && isGenericApp(context));
		if (!DEV_OPTIONS_ENABLED) {
			return;
		}
		
		// Load the WL credentials from the override folder to WL_CONFIG_CREDENTIALS
		WL_CONFIG_CREDENTIALS.addAll(getWLOverrideCredentials());

		// read the configuration string
		File envUrlFile = new File(overrideFolder + File.separator + WL_OVERRIDE_ENV_URL_FILE_NAME);
		File apiKeyFile = new File(overrideFolder + File.separator + WL_OVERRIDE_ENV_API_KEY_FILE_NAME);
		File schoolIdFile = new File(overrideFolder + File.separator + WL_OVERRIDE_SCHOOL_ID_FILE_NAME);
		
		String envUrlStr = Utils.fileContentToString(envUrlFile);
		String apiKeyStr = Utils.fileContentToString(apiKeyFile);
		// A school_id.txt that parseInt rejects throws before the URL and key are checked.
		// getWLConfigJSON catches it and the bundled values stay in effect.
		int schoolId = Integer.parseInt(Utils.fileContentToString(schoolIdFile));
		
		// The URL and key must both be non-empty. If either is empty, the parsed school id is
		// ignored as well.
		if (Utils.isStringNullOrEmpty(envUrlStr) || Utils.isStringNullOrEmpty(apiKeyStr)) {
			return; // Use the default environment
		}
		
		// These overwrite the cached JSON, so they apply for the life of the process.
		json.put("com.dravizo.ws.url", envUrlStr);
		json.put("com.dravizo.ws.apikey", apiKeyStr);
		json.put("com.dravizo.schoolid", schoolId);
	}
	
	/**
	 * Get a list of credentials from the WL override folder (if exists)
	 * @return collection of credentials tuple, empty if none
	 */
	@NonNull
	private static List<Tuple2NN<String, String>> getWLOverrideCredentials() {
		List<Tuple2NN<String, String>> credentials = new ArrayList<Tuple2NN<String, String>>();

		// get folder path
		String overrideFolder = getWLOverrideFolderAbsPath();
		if (overrideFolder == null) {
			return credentials;
		}
		// get the file 
		File credentialsFile = new File(overrideFolder + File.separator + WL_OVERWRRIDE_CREDENTIALS_NAME_FILE_NAME);
		if(!credentialsFile.exists()) {
			return credentials;
		}
		
		try {
			// Expected format is an array of two-string arrays: [["user","pass"], ...]. A parse
			// error keeps the pairs read before it.
			JSONArray json = new JSONArray(Utils.fileContentToString(credentialsFile));
			for(int i = 0; i< json.length(); i++) {
				JSONArray credentialItem = json.getJSONArray(i);
				String user = credentialItem.getString(0);
				String pass = credentialItem.getString(1);
				credentials.add(new Tuple2NN<String, String>(user, pass));
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		
		return credentials;
	}
	
	/**
	 * Create the folder WL_OVERRIDE_FOLDER_PATH_FROM_SD_CARD_FILE_NAME in the SDCard if it doesn't exists
	 */
	public static void attemptCreateWLOverrideFolderIfNotExisting() {
		// Unlike the reader below, this creates the folder whether or not the app is the generic
		// one.
		File overrideFolder = Environment.getExternalStorageDirectory();
		if(overrideFolder == null) {
			return;
		}
		if(!overrideFolder.isDirectory()) {
			return;
		}
		// Calculate the override folder path: SDCard + "/com.." + "/7264616637"
		File wlFolder = new File (overrideFolder.getAbsolutePath() + File.separator + WL_OVERRIDE_FOLDER_PATH_FROM_SD_CARD_FILE_NAME);
		
		if (wlFolder.isDirectory() == false) {
			//  override folder does not exists, lets create it
			wlFolder.mkdirs();
		}
	}
	
	/**
	 *
	 * @return the override folder absolute path , or null of not found
	 */
	private static String getWLOverrideFolderAbsPath() {
		File overrideFolder = Environment.getExternalStorageDirectory();
		if(overrideFolder == null) {
			return null;
		}
		if(!overrideFolder.isDirectory()) {
			return null;
		}
		// Calculate the override folder path: SDCard + "/com.." + "/7264616637"
		File wlFolder = new File (overrideFolder.getAbsolutePath() + File.separator + WL_OVERRIDE_FOLDER_PATH_FROM_SD_CARD_FILE_NAME);
		// Returns null unless the folder already exists.
		// attemptCreateWLOverrideFolderIfNotExisting creates it.
		if(wlFolder.isDirectory() == false) {
			return null; // override folder does not exists
		}
		return wlFolder.getAbsolutePath();
	}
	
	/**
	 * Sets the White label override environment
	 * @param override the new override entry, or null if to remove override
	 * @param schoolId the school ID
	 * @throws IOException 
	 */
	public static void setWLOverride(@Nullable WLOverrideEntry override, int schoolId) throws IOException {

		String overrideFolder = getWLOverrideFolderAbsPath();
		if (overrideFolder == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		File overrideEnvUrl = new File(overrideFolder + File.separator + WL_OVERRIDE_ENV_URL_FILE_NAME);
		File overrideAPIKey = new File(overrideFolder + File.separator + WL_OVERRIDE_ENV_API_KEY_FILE_NAME);
		File overrideSchoolId = new File(overrideFolder + File.separator + WL_OVERRIDE_SCHOOL_ID_FILE_NAME);
		
		// Deleting the three files restores the bundled environment on the next load. The
		// credentials file is left in place.
		if (override == null) {
			overrideEnvUrl.delete();
			overrideAPIKey.delete();
			overrideSchoolId.delete();
			return;
		}
		
		// The config is cached at first read, so the written values take effect only when the
		// process next loads it.
		Utils.writeBytesToFile(overrideEnvUrl.getAbsolutePath(), override.apiEnvUrl.getBytes());
		Utils.writeBytesToFile(overrideAPIKey.getAbsolutePath(), override.apiKey.getBytes());
		Utils.writeBytesToFile(overrideSchoolId.getAbsolutePath(), (Integer.toString(schoolId)).getBytes());
	}
	
	/**
	 * Fetches a string from the wl_config file
	 */
	private static String getWLConfigJSONString(Context cxt, String key) {
		JSONObject wl_config_json = getWLConfigJSON(cxt);
		if (wl_config_json != null) { 
			try {
				if (wl_config_json.has(key) == false) {
					return null;
				}
				return wl_config_json.getString(key);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Fetches an integer from the wl_config file
	 */
	private static Integer getWLConfigJSONInteger(Context cxt, String key) {
		JSONObject wl_config_json = getWLConfigJSON(cxt);
		if (wl_config_json != null) { 
			try {
				if (wl_config_json.has(key) == false) {
					return null;
				}
				// A value getInt rejects is logged and yields null, the same as a missing key.
				return wl_config_json.getInt(key);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Reads the wl_config file from the res/raw folder 
	 * and returns it as a JSONObject
	 */
	private static JSONObject getWLConfigJSON(Context cxt) {
		// Double-checked lazy load under the class lock, using the first caller's context. If the
		// raw JSON fails to parse, the field stays null and the next call retries. If only the
		// override step fails, the bundled JSON stays cached and is not retried.
		if (WL_CONFIG_JSON == null) {
			synchronized(OLLAppConstants.class) {
				if (WL_CONFIG_JSON == null) {
					try {
						// read the configuration string
						WL_CONFIG_JSON = new JSONObject(AndroidUtils.rawResourceToString(cxt, R.raw.wl_config));
					
						// check to see if the white label override looks for a SD card override and if there's a white label SD card file override
						initializeWLOverrides(cxt, WL_CONFIG_JSON);
						
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		return WL_CONFIG_JSON;
	}
	
	/*
	 * Dev options strings
	 */
	public static final class DevOptionsStrings {
		/**
		 * Matches the "???" fallbacks returned by the version and environment getters.
		 */
		public static final String UNKNOWN_STR = "???";
		public static final String OPEN_DEV_CONSOLE = "Open dev console";
		public static final String SUB_PANE_PX_THRESHOLD = "Sub pane px threshold: ";
		public static final String CHECKIN_RATING_DELAY = "Checkin rating delay: ";
		public static final String DEV_OPTION_MESSAGE = "Dev option message: ";
		public static final String GENERIC_APP_DEFAULT = "Generic app default";
		public static final String LOGIN_WITH_SPECIFIC_SCHOOL_ID = "Login with specific school ID";
		public static final String LOGIN_WITH_CURRENT_SCHOOL_ID = "Login with current school ID";
		public static final String SCHOOL_ID_Q = "School ID?";
		public static final String START_CONSOLE_ON_APP_LAUNCH = "Start console on app launch";
		public static final String FORCE_CLOSE_TOP_PAGE = "Force close top page";
		public static final String THRESHOLD_IN_PIXELS = "Threshold in pixels";
		public static final String DELAY_IN_SECONDS = "Delay in seconds";
		public static final String OVERWRITE_WL_CONFIG = "Overwrite WL config";
		public static final String KEEP_COOKIES = "Keep cookies";
		public static final String INTEGRATION_DEV_ENVIRONMENT = "Integration dev env";
		public static final String PARSE_ERROR = "PARSE ERROR";
		public static final String OLLA_ID = "OLLA ID";
		public static final String GMS_REG_ID = "GCM Registration ID";
	}
}
