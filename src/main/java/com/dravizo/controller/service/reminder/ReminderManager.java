package com.dravizo.controller.service.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.receiver.OnAlarmEventReceiver;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Schedules the reminders of the current user with the AlarmManager, and shows them as notifications when
 * their alarm goes off (through {@link OnAlarmEventReceiver}).
 * The reminders are kept in a preferences file, so they are still known when the app is started again.
 */
public class ReminderManager {

	private static final String PREF_FILE_NAME = "Reminders";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_REMINDERS = "reminders";

	private static final String ALARM_INTENT_ACTION = "com.dravizo.reminder_alarm";
	private static final String ALARM_INTENT_EXTRA_TYPE = "reminder_type";
	private static final String ALARM_INTENT_EXTRA_ID = "reminder_id";

	private static ReminderManager instance = null;

	private Context appContext;
	private int currentUserId;
	/**
	 * The reminders of the current user, by key (see {@link #getKey(int, int)})
	 */
	private final Map<String, AbstractReminderInfo> reminders = new LinkedHashMap<String, AbstractReminderInfo>();

	private ReminderManager(Context context) {
		this.appContext = context;
		this.currentUserId = AndroidUtils.getSharedPreferenceInteger(context, PREF_FILE_NAME, KEY_USER_ID, -1);

		String storedReminders = AndroidUtils.getSharedPreferenceString(context, PREF_FILE_NAME, KEY_REMINDERS, null);
		if (!Utils.isStringNullOrEmpty(storedReminders)) {
			try {
				JSONArray array = new JSONArray(storedReminders);
				for (int i = 0; i < array.length(); i++) {
					AbstractReminderInfo reminder = AbstractReminderInfo.createFromJSONObject(array.getJSONObject(i));
					if (reminder != null) {
						this.reminders.put(getKey(reminder.type, reminder.id), reminder);
					}
				}
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * @param context a context
	 * @return the reminder manager of the app
	 */
	public static synchronized ReminderManager getInstance(@NonNull Context context) {
		if (instance == null) {
			Context applicationContext = context.getApplicationContext();
			instance = new ReminderManager(applicationContext == null ? context : applicationContext);
		}
		return instance;
	}

	private static String getKey(int type, int id) {
		return type + ":" + id;
	}

	/**
	 * Sets the context the manager works with (the service, once it runs) and makes sure every stored
	 * reminder has its alarm
	 *
	 * @param context the context
	 */
	public synchronized void setAppContext(@NonNull Context context) {
		this.appContext = context;
		for (AbstractReminderInfo reminder : new ArrayList<AbstractReminderInfo>(this.reminders.values())) {
			this.scheduleAlarm(reminder);
		}
	}

	/**
	 * Sets the user the reminders are for: the reminders of another user are removed
	 *
	 * @param userId the id of the current user
	 */
	public synchronized void setCurrentUserId(int userId) {
		if (userId == this.currentUserId) {
			return;
		}
		this.removeAllReminders();
		this.currentUserId = userId;
		AndroidUtils.writeIntegerSharedPreference(this.appContext, PREF_FILE_NAME, KEY_USER_ID, userId);
	}

	/**
	 * The user logged out: none of their reminders goes off anymore
	 */
	public synchronized void onUserLogout() {
		this.removeAllReminders();
		this.currentUserId = -1;
		AndroidUtils.writeIntegerSharedPreference(this.appContext, PREF_FILE_NAME, KEY_USER_ID, -1);
	}

	/**
	 * Adds a reminder (replacing the one of the same type and id) and schedules its alarm
	 *
	 * @param reminder the reminder
	 */
	public synchronized void addReminder(@NonNull AbstractReminderInfo reminder) {
		if (reminder.getNextReminderTimeMillis(System.currentTimeMillis()) == -1) {
			//it won't go off
			this.removeReminder(reminder.type, reminder.id);
			return;
		}
		this.reminders.put(getKey(reminder.type, reminder.id), reminder);
		this.writeReminders();
		this.scheduleAlarm(reminder);
	}

	/**
	 * Removes a reminder and cancels its alarm
	 *
	 * @param type the reminder type
	 * @param id the id of the reminded object
	 */
	public synchronized void removeReminder(int type, int id) {
		this.cancelAlarm(type, id);
		if (this.reminders.remove(getKey(type, id)) != null) {
			this.writeReminders();
		}
	}

	/**
	 * Gives how long before the reminded object a reminder goes off
	 *
	 * @param type the reminder type
	 * @param id the id of the reminded object
	 * @param callback receives the time in milliseconds, null if there is no such reminder
	 */
	public void getReminderValueMillis(int type, int id, @NonNull Callback<Long> callback) {
		AbstractReminderInfo reminder;
		synchronized (this) {
			reminder = this.reminders.get(getKey(type, id));
		}
		callback.result(reminder == null ? null : Long.valueOf(reminder.reminderBeforeTimeMillis));
	}

	/**
	 * Called by {@link OnAlarmEventReceiver} when the alarm of a reminder goes off: shows the reminder and
	 * schedules its next alarm if it is a recurring one
	 *
	 * @param intent the alarm intent
	 */
	public void alarmEventReceived(@Nullable Intent intent) {
		if ((intent == null) || !ALARM_INTENT_ACTION.equals(intent.getAction())) {
			return;
		}
		int type = intent.getIntExtra(ALARM_INTENT_EXTRA_TYPE, 0);
		int id = intent.getIntExtra(ALARM_INTENT_EXTRA_ID, 0);

		AbstractReminderInfo reminder;
		Context context;
		synchronized (this) {
			reminder = this.reminders.get(getKey(type, id));
			context = this.appContext;
			if (reminder == null) {
				return;
			}
			if (reminder.getNextReminderTimeMillis(System.currentTimeMillis()) == -1) {
				this.reminders.remove(getKey(type, id));
				this.writeReminders();
			}
			else {
				this.scheduleAlarm(reminder);
			}
		}

		this.showReminder(context, reminder);
	}

	/**
	 * Shows the notification of a reminder
	 */
	private void showReminder(@NonNull Context context, @NonNull AbstractReminderInfo reminder) {
		try {
			String tag = AbstractReminderInfo.getNotificationTag(reminder.type);
			if (context instanceof OLLService) {
				OLLNotificationsManager.showNotification((OLLService) context, tag, reminder.id, reminder.title, reminder.message, null);
			}
			else {
				//the service does not run: read the notification settings directly
				SettingsManager settingsManager = new SettingsManager(context);
				settingsManager.onCreate();
				OLLNotificationsManager.showNotification(context, settingsManager, tag, reminder.id, reminder.title, reminder.message, null);
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void removeAllReminders() {
		for (AbstractReminderInfo reminder : this.reminders.values()) {
			this.cancelAlarm(reminder.type, reminder.id);
		}
		this.reminders.clear();
		this.writeReminders();
	}

	private void writeReminders() {
		JSONArray array = new JSONArray();
		for (AbstractReminderInfo reminder : this.reminders.values()) {
			try {
				array.put(reminder.toJSONObject());
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
		AndroidUtils.writeStringSharedPreference(this.appContext, PREF_FILE_NAME, KEY_REMINDERS, array.toString());
	}

	/**
	 * @return the intent the alarm of a reminder sends to {@link OnAlarmEventReceiver}
	 */
	private PendingIntent createAlarmPendingIntent(int type, int id) {
		Intent intent = new Intent(this.appContext, OnAlarmEventReceiver.class);
		intent.setAction(ALARM_INTENT_ACTION);
		//the data makes the intent of each reminder distinct
		intent.setData(Uri.parse("ollreminder://" + type + "/" + id));
		intent.putExtra(ALARM_INTENT_EXTRA_TYPE, type);
		intent.putExtra(ALARM_INTENT_EXTRA_ID, id);

		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(this.appContext, getKey(type, id).hashCode(), intent, flags);
	}

	private void scheduleAlarm(@NonNull AbstractReminderInfo reminder) {
		long nextTimeMillis = reminder.getNextReminderTimeMillis(System.currentTimeMillis());
		if (nextTimeMillis == -1) {
			this.cancelAlarm(reminder.type, reminder.id);
			return;
		}

		AlarmManager alarmManager = (AlarmManager) this.appContext.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}
		PendingIntent pendingIntent = this.createAlarmPendingIntent(reminder.type, reminder.id);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTimeMillis, pendingIntent);
		}
		else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextTimeMillis, pendingIntent);
		}
	}

	private void cancelAlarm(int type, int id) {
		AlarmManager alarmManager = (AlarmManager) this.appContext.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}
		PendingIntent pendingIntent = this.createAlarmPendingIntent(type, id);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}
}
