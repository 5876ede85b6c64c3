package com.dravizo.view.page.schedule;

import android.app.Dialog;
import android.view.View;

import com.dravizo.AppHost;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the schedule tests do on the screen besides AppHost's taps: reach the schedule as a signed in user, click views
 * that show no text (icons, check boxes)
 */
public final class ScheduleScreen {

	private ScheduleScreen() {
	}

	/**
	 * Goes through the onboarding, signs up and opens the schedule tab
	 */
	public static void openScheduleSignedUp(AppHost host) {
		// The taps' results are not checked; a later step fails if a screen did not come.
		host.tap("Sign up");
		host.tap("Student");
		host.tap("OK");
		host.signUp("ann@salem.example", "pw123456", "Ann", "Lee");
		click(host, "main_view_bottom_tab_schedule");
	}

	/**
	 * @return the view with that id name in the top window that has one
	 */
	public static View view(AppHost host, String idName) {
		// Ids are looked up by name in the app's package; an unknown name gives 0.
		int id = host.activity.getResources().getIdentifier(idName, "id", "com.dravizo");
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Newest shown dialog first, so a dialog over the page wins. The activity is searched only
		// when no showing dialog has the id.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
				return dialogs.get(i).findViewById(id);
			}
		}
		return host.activity.findViewById(id);
	}

	public static void click(AppHost host, String idName) {
		host.click(idName);
	}

	/**
	 * Opens the drawer of the schedule page
	 */
	public static void openDrawer(AppHost host) {
		click(host, "header_drawer_button");
	}
}
