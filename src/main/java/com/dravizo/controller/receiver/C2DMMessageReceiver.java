package com.dravizo.controller.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravizo.OLLAppConstants;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.logs.OLLLogsManager;

/**
 * Receives push messages and hands them to OLLService. If the service cannot start, the
 * notification is shown directly.
 */
public class C2DMMessageReceiver extends BroadcastReceiver {

	private static final String MESSAGE_INTENT_EXTRA = "message";
	private static final String CUSTOM_DATA_INTENT_EXTRA = "custom_data";

	@Override
	public void onReceive(Context context, Intent c2dmIntent) {

		String intentAction = c2dmIntent.getAction();

		// we check that this is the right action
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intentAction)) {
			// Every exit goes through finishWithResultCode, so an ordered broadcast always ends
			// with RESULT_OK, even when the message is ignored.
			finishWithResultCode();
			return;
		}

		Bundle intentExtras = c2dmIntent.getExtras();
		if (intentExtras == null) {
			finishWithResultCode();
			return;
		}

		String notificationMessage = null;
		if (intentExtras.containsKey(MESSAGE_INTENT_EXTRA)) {
			notificationMessage = intentExtras.getString(MESSAGE_INTENT_EXTRA);
		}

		String notificationExtraData = null;
		if (intentExtras.containsKey(CUSTOM_DATA_INTENT_EXTRA)) {
			notificationExtraData = intentExtras.getString(CUSTOM_DATA_INTENT_EXTRA);
		}

		// A message needs at least one of text or custom data; with neither, it is ignored.
		if ((notificationMessage == null) && (notificationExtraData == null)) {
			finishWithResultCode();
			return;
		}

		//we launch the service or if it fails, we show the notification
		if (!this.attemptLaunchService(context, notificationMessage, notificationExtraData)) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.GCM, "C2DMMessageReceiver could not start the service, falling back to simply displaying the notification instead");
			this.showNotificationWithoutService(context, intentExtras, notificationMessage, notificationExtraData);
		}

		finishWithResultCode();

	}

	private void finishWithResultCode() {
		// A result code only applies to ordered broadcasts, so none is set on a normal one.
		if (this.isOrderedBroadcast()) {
			this.setResultCode(Activity.RESULT_OK);
		}
	}

	
	/**
	 * @return true if launch succeeded, false otherwise
	 */
	private boolean attemptLaunchService(Context context, String notificationMessage, String notificationExtraData) {
		//we can try to launch the service, and see if it works
		try {
			Intent notificationIntent = new Intent(context, OLLService.class);
			// The forwarded intent reuses the C2DM receive action and carries the message under
			// its own keys.
			notificationIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
			notificationIntent.putExtra("oll_intent_message", notificationMessage);
			notificationIntent.putExtra("oll_intent_extra_data", notificationExtraData);
			// startService throws IllegalStateException when a background service start is not
			// allowed. That case returns false so the direct notification is shown instead.
			context.startService(notificationIntent);
			return true;
		}
		catch (IllegalStateException e) {
			return false;
		}
	}

	
	private void showNotificationWithoutService(Context context, Bundle bundle, String notificationMessage, String notificationExtraData) {
		try {
			//we add the extra data, in case it wasn't originally set
			bundle.putString("oll_intent_extra_data", notificationExtraData);
			
			PushNotification notification = new PushNotification(bundle);

			String customTag = notification.getNotificationTag();
			Integer notificationIdNull = notification.getNotificationId();
			if (notificationIdNull != null) {
				//if we can get a notification id, we just show the notification without correctly initializing the app
				//as we can't do anything else anyways
				int id = notificationIdNull.intValue();
				// This path runs only when the service did not start, so a SettingsManager is
				// created and initialised here.
				SettingsManager settingsManager = new SettingsManager(context);
				settingsManager.onCreate();
				OLLNotificationsManager.showNotification(context, settingsManager, customTag, id, OLLAppConstants.getAppName(context), notificationMessage, notificationExtraData);
			}
			//if we can't get a notification id, there is probably something wrong with the message
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
