package com.dravizo;

import android.view.View;
import android.widget.TextView;

import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;

/**
 * The stand-in web service and the app, signed in as a new student of the seeded school (the onboarding as the user
 * goes through it, then the app's own registration), for the tests of the campus guide and what it opens.
 */
public final class StudentSession {

	public final StandInWebService webService;
	public final AppHost host;

	private StudentSession() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
		// The tap results are not checked, so a failed onboarding step shows up only in the test's
		// later assertions.
		this.host.tap("Sign up");
		this.host.tap("Student");
		this.host.tap("OK");
		// This is the app's own registration, done after the onboarding has picked the school and
		// the role.
		this.host.signUp("ann@salem.example", "secret12", "Ann", "Lee");
	}

	public static StudentSession start() throws Exception {
		return new StudentSession();
	}

	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	public MainView mainView() {
		return this.host.activity.getController().getMainView();
	}

	/**
	 * Opens a campus link of the app (dravizo://...) as a campus guide tile does
	 */
	public void openLink(String name, String url, String params) throws Exception {
		// Only name, url and params come from the caller; the other fields are fixed.
		CampusLink link = new CampusLink(new org.json.JSONObject().put("id", 0).put("name", name).put("description", "").put("link_type", 3)
				.put("link_url", url).put("link_params", params).put("img_url", ""));
		// The link is opened on the UI thread, then the host settles so its effects are done
		// before this returns.
		this.host.activity.runOnUiThread(() -> CampusLinksSubPage.openCampusLink(this.mainView(), link));
		this.host.settle();
	}

	/**
	 * Opens a page the way the app's code does
	 */
	public void open(AbstractPage page) {
		this.host.activity.runOnUiThread(() -> this.mainView().openPage(page));
		this.host.settle();
	}

	/**
	 * Taps the shown view with this id (buttons that show no text)
	 */
	public void click(int id) {
		this.host.click(id);
	}

	/**
	 * Types into the field with this id on the top page
	 */
	public void type(int id, String text) {
		((TextView) this.host.topPage().getView().findViewById(id)).setText(text);
		// Settling lets the page react to the new text before the test asserts on it.
		this.host.settle();
	}

	public boolean shows(int id) {
		View view = this.host.topPage().getView().findViewById(id);
		// findViewById gives null when no view has the id. isShown is false if the view or any
		// ancestor is hidden.
		return view != null && view.isShown();
	}
}
