/*
 * Saves and restores a stack of pages as a JSON string. Each storable page class is registered
 * once, in the static block, with a numeric id and a builder. That fills three maps: id to class,
 * class to id, and class to builder. pagesListToString writes each registered page as its id plus
 * optional params. getPagesListFromString reads them back by going from id to class to builder,
 * which first rebuilds the params and then the page.
 */
package com.dravizo.view;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.inbox.NotificationCenterPage;
import com.dravizo.view.page.rcview.RCViewPage;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.page.wall.CommunityPage;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;
import com.dravizo.view.page.wall.comments.SocialGroupThreadCommentsSubPage;
import com.dravizo.view.page.wall.createmessage.CreateCWTSubPage;
import com.dravizo.view.page.wall.createmessage.CreateSGTSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageFactory {

	private static final String PAGE_ID = "page_id";
	private static final String PAGE_PARAMS = "page_params";


	/**
	 * Subclasses hold the data a page needs to be rebuilt after a restore, and they are written
	 * out through AbstractResource.toJSONObject.
	 */
	@SuppressWarnings ("rawtypes")
	public static abstract class AbstractPageParams<T extends AbstractPage> extends AbstractResource {
		public AbstractPageParams() {
			// default constructor
		}
		public AbstractPageParams(JSONObject json) {
		}
	}


	/**
	 * Each registered page supplies one of these. buildPageParams turns the stored params object
	 * into params; that object is null when none was saved. buildPage then creates the page from
	 * those params.
	 */
	public static abstract class AbstractPageBuilder<T extends AbstractPage> {
		public abstract AbstractPageParams<T> buildPageParams(JSONObject json) throws JSONException;
		public abstract T buildPage(MainView mainView, AbstractPageParams<T> arg);
	}

	@SuppressWarnings ("rawtypes")
	private static final Map<Integer, Class<? extends AbstractPage>> PAGE_ID_TO_CLASS_MAP = new HashMap<Integer, Class<? extends AbstractPage>>();
	@SuppressWarnings ("rawtypes")
	private static final Map<Class<? extends AbstractPage>, AbstractPageBuilder> PARAMS_BUILDERS_MAP = new HashMap<Class<? extends AbstractPage>, AbstractPageBuilder>();
	private static final Map<Class<? extends AbstractPage>, Integer> PAGE_CLASS_TO_ID_MAP = new HashMap<Class<? extends AbstractPage>, Integer>();

	static {
		// add the pages that can be stored and their respective builders for creation
		addPageParamsBuilder(0, CampusGuidePage.class, CampusGuidePage.BUILDER);
		addPageParamsBuilder(1, SchedulePage.class, SchedulePage.BUILDER);
		addPageParamsBuilder(2, CommunityPage.class, CommunityPage.BUILDER);
		addPageParamsBuilder(3, InboxPage.class, InboxPage.BUILDER);
		addPageParamsBuilder(4, NotificationCenterPage.class, NotificationCenterPage.BUILDER);
		addPageParamsBuilder(5, ProfilePage.class, ProfilePage.BUILDER);
		addPageParamsBuilder(6, CreateCWTSubPage.class, CreateCWTSubPage.BUILDER);
		addPageParamsBuilder(7, CreateSGTSubPage.class, CreateSGTSubPage.BUILDER);
		addPageParamsBuilder(8, FeedCommentsSubPage.class, FeedCommentsSubPage.BUILDER);
		addPageParamsBuilder(9, SocialGroupThreadCommentsSubPage.class, SocialGroupThreadCommentsSubPage.BUILDER);
		addPageParamsBuilder(10, OtherUserSubPage.class, OtherUserSubPage.BUILDER);
		addPageParamsBuilder(11, RCViewPage.class, RCViewPage.BUILDER);
	}


	/**
	 * Ids and classes must each be unique so the id-to-class and class-to-id maps stay inverses of
	 * each other. Stored strings hold these ids, so changing an existing id makes previously saved
	 * lists rebuild a different page or fail.
	 */
	private static <T extends AbstractPage> void addPageParamsBuilder(int pageID, Class<T> pageClass, AbstractPageBuilder<T> builder) {
		PAGE_ID_TO_CLASS_MAP.put(Integer.valueOf(pageID), pageClass);
		PAGE_CLASS_TO_ID_MAP.put(pageClass, Integer.valueOf(pageID));
		PARAMS_BUILDERS_MAP.put(pageClass, builder);
	}


	/**
	 * An id with no registered class gives a null class and so a null builder. The call on that
	 * builder then throws, and the caller's fallback handles the exception.
	 */
	private static AbstractPage buildPageFromString(MainView mainView, int pageID, JSONObject json) throws JSONException {
		@SuppressWarnings ("rawtypes")
		AbstractPageBuilder pageBuilder = PARAMS_BUILDERS_MAP.get(PAGE_ID_TO_CLASS_MAP.get(Integer.valueOf(pageID)));
		AbstractPageParams<?> pageParams = pageBuilder.buildPageParams(json);
		return pageBuilder.buildPage(mainView, pageParams);
	}


	/**
	 * Any failure discards every page read so far and returns a single CampusGuidePage. Failures
	 * include a malformed string, an entry without page_id, an unknown id or a builder error.
	 * Example: the empty string that pagesListToString returns on error cannot be parsed as a JSON
	 * array, so restoring it gives [CampusGuidePage].
	 */
	public static List<AbstractPage> getPagesListFromString(MainView mainView, String stored) {
		List<AbstractPage> ret = new ArrayList<AbstractPage>();
		try {
			JSONArray pagesJson = new JSONArray(stored);
			for (int i = 0; i < pagesJson.length(); i++) {
				JSONObject pageJson = pagesJson.getJSONObject(i);

				// A missing page_params key reaches the builder as null.
				ret.add(buildPageFromString(mainView, pageJson.getInt(PAGE_ID), pageJson.has(PAGE_PARAMS) ? pageJson.getJSONObject(PAGE_PARAMS) : null));
			}
		}
		catch (Throwable ex) {
			// corrupted saved page, go to starting page
			ex.printStackTrace();
			ret.clear();
			ret.add(new CampusGuidePage(mainView));
		}
		return ret;
	}


	/**
	 * Returns an empty string instead of throwing, and getPagesListFromString later turns that
	 * string into the starting page.
	 */
	public static String pagesListToString(List<AbstractPage> pagesList) {
		try {
			return pagesListToStringRun(pagesList);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
			return "";
		}
	}


	private static String pagesListToStringRun(List<AbstractPage> pagesList) throws JSONException {
		JSONArray pagesJson = new JSONArray();
		for (AbstractPage page : pagesList) {
			// The class used for the lookup is the one returned by Utils.getNonAnonymousClass.
			// Pages whose class has no registered id are skipped, so the restored list can be
			// shorter than the saved one.
			Integer pageID = PAGE_CLASS_TO_ID_MAP.get(Utils.getNonAnonymousClass(page.getClass()));
			if (pageID == null) {
				// cannot be stored in environment
				continue;
			}

			JSONObject pageJson = new JSONObject();
			pageJson.put(PAGE_ID, pageID);

			// page_params is left out when the page has no params, which matches the null that
			// builders receive on read.
			AbstractPageParams<?> pageParams = page.getPageParams();
			if (pageParams != null) {
				// we need to save the output
				pageJson.put(PAGE_PARAMS, pageParams.toJSONObject(true));
			}
			pagesJson.put(pageJson);
		}
		return pagesJson.toString();
	}
}
