package com.dravizo.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Page showing the current emergency announcement of the school (subject, message and picture).
 * It is refreshed when a new emergency announcement appears; the announcement shown is marked as read when the page is closed.
 */
public class EmergencyNotificationSubPage extends AbstractSubPage {
	
	private TextView messageTextView;
	private WebImageView imageView;
	
	// the id of the announcement shown, marked as read when the page is closed
	private int shownAnnouncementId = -1;
	
	/**
	 * Constructor
	 * @param mainView
	 */
	public EmergencyNotificationSubPage(MainView mainView) {
		super(mainView);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.EMERGENCY_NOTIFICATION;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_emergency_notification;
	}
	
	@Override
	protected void initComponents(View view) {
		
		this.messageTextView = (TextView) view.findViewById(R.id.subpage_emergency_notification_message_textview);
		this.imageView = (WebImageView) view.findViewById(R.id.subpage_emergency_notification_imageview);
		
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void emergencyAnnouncementAppeared() {
				EmergencyNotificationSubPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		
		StoreAnnouncement announcement = this.controller.getModel().getUnreadContentCounter().getCurrentEmergencyAnnouncement();
		if (announcement == null) {
			return;
		}
		
		this.shownAnnouncementId = announcement.id;
		this.setTitleComponentText(announcement.subject);
		this.messageTextView.setText(announcement.message);
		
		if (Utils.isStringNullOrEmpty(announcement.message_img_url)) {
			this.imageView.setVisibility(View.GONE);
		} else {
			this.imageView.setVisibility(View.VISIBLE);
			this.imageView.setBitmapUrl(announcement.message_img_url);
		}
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		if (this.shownAnnouncementId != -1) {
			this.controller.getModel().getUnreadContentCounter().setLastMostRecentStoreAnnouncementRead(this.shownAnnouncementId);
		}
	}
}
