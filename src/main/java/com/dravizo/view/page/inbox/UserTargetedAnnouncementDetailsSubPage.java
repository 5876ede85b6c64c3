/*
 * Shows one user-targeted announcement. When the page is added it refreshes, looking up the user
 * notification by the fixed type code 302 and the related object id given to the constructor. The
 * notification's display text is split into a title (the first line) and a description (the rest),
 * and both are posted to the UI thread for the two text views found in initComponents. The page
 * also reports itself as viewed by adding its tag and id to the viewed-notifications list.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

public class UserTargetedAnnouncementDetailsSubPage extends AbstractSubPage {
	
	/**
	 * Related object id, used both to look up the notification and to mark it as viewed.
	 */
	private final int userNotificationRelObjId;
	
	//views
	private TextView titleTextView;
	private TextView descriptionTextView;
	
	/**
	 * Constructor
	 * 
	 * @param mainView
	 * @param userNotificationRelObjId
	 */
	public UserTargetedAnnouncementDetailsSubPage(@NonNull MainView mainView, int userNotificationRelObjId) {
		super(mainView);
		this.userNotificationRelObjId = userNotificationRelObjId;
	}
	
	
	//
	//IOLLAnalytics Implementation
	//
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_ANNOUNCEMENT_DETAILS;
	}
	
	
	
	//
	//AbstractSubPage Implementation
	//

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_announcement_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.announcement_details;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> viewedInAppIds) {
		super.getViewedNotification(viewedInAppIds);
		
		
		// Appended after whatever the superclass added, so the parent's viewed entries are kept.
		viewedInAppIds.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.USER_TARGETED_ANNOUNCEMENT, this.userNotificationRelObjId));
	}
	
	@Override
	protected void initComponents(View layout) {
		this.titleTextView = (TextView) layout.findViewById(R.id.subpage_campus_announcement_details_title);
		this.descriptionTextView = (TextView) layout.findViewById(R.id.subpage_campus_announcement_details_description);
	}
	
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		// The result arrives through a callback, which is why the view updates below are posted
		// with runOnUiThread.
		this.controller.getMainActivity().getService().getNotificationCenterManager().getUserNotificationByTypeAndRelObjId(302, this.userNotificationRelObjId, new Callback<UserNotification>() {

			@Override
			public void result(@Nullable final UserNotification _result) {
				//try executing on the UI thread
				if (_result == null) {
					// If no notification is found, the page closes without filling its views.
					closeSubPage();
					return;
				}
				UserTargetedAnnouncementDetailsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// These defaults are what the views get when parsing the display text
						// fails.
						String title = "";
						String description = "";
						try {
							// Example: "Exam moved\nRoom 4" gives title "Exam moved", and the
							// substring from title.length()+1 skips the newline, giving
							// description "Room 4". With no newline the title is the whole text,
							// the substring throws, and the description stays empty. A null
							// display_text leaves both strings empty.
							title = _result.display_text.split("\n")[0];
							description = _result.display_text.substring(title.length() + 1, _result.display_text.length());
						}
						catch (Throwable e) {
							e.printStackTrace();
						}
						
						//set the text on the views
						UserTargetedAnnouncementDetailsSubPage.this.titleTextView.setText(title);
						UserTargetedAnnouncementDetailsSubPage.this.descriptionTextView.setText(description);
					}
				});
				
				//run refresh end runnable
				_refreshEndRunnable.run();
				
				//remove wait views if necessary
				UserTargetedAnnouncementDetailsSubPage.this.setWaitViewVisible(false);
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// The content is reloaded every time the view is added.
		this.refreshUI();
	}

}
