/*
 * Hands every alarm broadcast, unchanged, to the ReminderManager instance obtained for the
 * receiving context.
 */
package com.dravizo.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravizo.controller.service.reminder.ReminderManager;

public class OnAlarmEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ReminderManager.getInstance(context).alarmEventReceived(intent);
	}
}
