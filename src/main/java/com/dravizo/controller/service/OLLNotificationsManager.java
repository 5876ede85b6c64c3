package com.dravizo.controller.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.vdurmont.emoji.EmojiParser;
import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Handle displaying notifications from push or intern. Has methods
 * showNotification and hideNotification
 */
public class OLLNotificationsManager{
    
	
	
	/**
	 * Sentinel id meaning every id currently tracked under a tag; hideNotification also treats a
	 * null id this way.
	 */
	public static final int ID_ALL = -2;
	
	
	
	/**
	 * Each constant's name() is the tag string passed to notify and cancel and used as a key in
	 * currentlyShownNotificationsMap. hideNotificationAllNotifications walks only these constants,
	 * so a tag outside this enum is never cleared by it.
	 */
	public enum NotificationsTag{
		OTHER, //Notification without specified type
		
		
		APP_REMINDER_EVENT, //Notification for study planner event reminder
		APP_REMINDER_TODO, //Notification for study planner todo reminder
		APP_REMINDER_EXAM, //Notification for study planner exam reminder
		
		APP_REMINDER_CAMPUS_EVENT, //Notification for study planner campus event reminder
		APP_REMINDER_COURSE, //Notification for study planner course reminder
		
		STUDY_TIMER,
		
		
		NEW_CHAT_MESSAGE, //Notification for new message in chat
		APP_ANNOUNCEMENT,
			
		NEW_CAMPUS_WALL_THREAD, //notification for campus wall thread
		NEW_CAMPUS_WALL_COMMENT, //notification for campus wall comment
		NEW_CAMPUS_WALL_THREAD_LIKE,
		NEW_CAMPUS_WALL_COMMENT_LIKE,
		
		NEW_SOCIAL_GROUP_THREAD,
		NEW_SOCIAL_GROUP_COMMENT,
		NEW_SOCIAL_GROUP_THREAD_LIKE,
		NEW_SOCIAL_GROUP_COMMENT_LIKE,
		
		CAMPUS_GAME_PRIZE_STEAL,
		
		USER_FRIEND_REQUEST, //notification for friend request
		USER_SCHEDULE_REQUEST, //notification for new schedule request
		USER_FRIEND_REQUEST_ACCEPTED, //notification for accepted friend request
		
		STORE_ANNOUNCEMENT, //notification for the store about a new offer
		USER_TARGETED_ANNOUNCEMENT, //notification for the store about a new offer targeted at user
		
		CAMPUS_EVENT_NOTIFICATION, //notification for campus event
		CAMPUS_EVENT_ATTENDANCE_VERIFIED_NOTIFICATION, //notification for campus event attendance verified
		CAMPUS_EVENT_RATING_REMINDER_NOTIFICATION, //notification for campus event rating reminder (ie. remember attended campus event to rate it)
		
		CAMPUS_SERVICE_PROVIDER_RATING_REMINDER_NOTIFICATION, //notification for campus service provider rating reminder (ie. remember to rate campus service provider)
		NEW_FINANCIAL_INFORMATION
		
	}
	
	
	/**
	 * Interval between 2 notification sounds(or vibrations). Play the
	 * notifications sound if more than 1 second between 2 notification sounds
	 */
	private static final long NOTIFICATION_SOUND_COOLDOWN = 1000L;
	
	
	
	// constant to get the notification id or the notification tag
	private static final String INTENT_EXTRA_NOTIFICATION_ID = "oll_notification_id";
	/**
	 * These keys have the same values as the matching OLLService constants, because the click
	 * intent built here is read back in OLLService with those keys. Both sets must stay equal.
	 */
	private static final String INTENT_EXTRA_NOTIFICATION_TAG = "oll_notification_tag";
	private static final String INTENT_EXTRA_MESSAGE = "oll_intent_message";
	private static final String INTENT_EXTRA_NAME_EXTRA_DATA = "oll_intent_extra_data";

	

	// the last time we played a sound/vibrated for notification init to 0
	private static long lastNotificationSoundPlayTime = 0;

	

	// map to know which notifications with given tag are currently shown
	private static final Map<String, Set<Integer>> currentlyShownNotificationsMap = new HashMap<String, Set<Integer>>();


	
	/**
	 * hide the notification
	 * 
	 * @param ctx the android context
	 * @param tag the notification tag
	 * @param id the notification id
	 */
	public static void hideNotification(OLLService ctx, String tag, Integer id){
		// A null id hides every tracked notification under the tag, not none.
		if (id == null){
			id = OLLNotificationsManager.ID_ALL;
		}
		
		
		if (OLLNotificationsManager.ID_ALL == id){ //Remove all tagged notification
			
			// Work on a copy, because hideNotificationRun removes ids from this same set while the
			// loop runs. Iterating the set directly would throw ConcurrentModificationException.
			List<Integer> currentlyShownNotificationsIdsList = new ArrayList<Integer>();
			Set<Integer> currentlyShownNotificationsIds = OLLNotificationsManager.currentlyShownNotificationsMap.get(tag);
			// A tag that was never shown has no set, so nothing is hidden.
			if (currentlyShownNotificationsIds != null){
				currentlyShownNotificationsIdsList.addAll(currentlyShownNotificationsIds);
			}
			
			for(Integer currentlyShownNotificationId : currentlyShownNotificationsIdsList){
				OLLNotificationsManager.hideNotificationRun(ctx, tag, currentlyShownNotificationId);
			}
			
		}else{ //Remove one notification
			OLLNotificationsManager.hideNotificationRun(ctx, tag, id);
		}
	}
	
	
	/**
	 * Only ids recorded by addNotificationToMap are cancelled here.
	 */
	public static void hideNotificationAllNotifications(OLLService ctx){
		NotificationsTag[] allTags = NotificationsTag.values();
		for (NotificationsTag tag : allTags){
			OLLNotificationsManager.hideNotification(ctx, tag.name(), OLLNotificationsManager.ID_ALL);
		}
	}
	

	/**
	 * shows the notification already formatted, using the given tag and id
	 * 
	 * 
	 * @param ctx the android context
	 * @param id the notification id
	 * @param tag the notification tag
	 * @param title the notification title
	 * @param msg the notification message
	 * @param extraData
	 */
	public static void showNotification(Context ctx, SettingsManager settingsManager, String tag, int id, String title, String msg, String extraData){
		// The icon follows the type code the tag maps to; any type without a case gets the default
		// icon.
		final int icon = getNotificationIcon(tag);
		
		//chat messages are passed through the parser before being displayed
		if (NotificationsTag.NEW_CHAT_MESSAGE.toString().equals(tag)) {
			// Runs before the click intent is built, so the intent's message extra carries the
			// parsed text as well.
			msg = EmojiParser.parseToUnicode(msg);
		}

		NotificationCompat.Builder theNotification = new NotificationCompat.Builder(ctx)
        		.setSmallIcon(icon)
        		.setContentTitle(title)
        		.setContentText(msg)
        		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
		
		if(settingsManager.isNotificationUseLED()) {
		    // The on and off times are equal. For example, a frequency of 2 gives 500 ms on and
		    // 500 ms off.
		    int lightLengthMs = 1000 / settingsManager.getNotificationLEDFrequency();
		    int color = settingsManager.getNotificationLEDColor();
		    // A stored color of 0 falls back to the branding color.
		    if(color == 0) {
		        color = AppBranding.getBrandingColorForTitleBar(ctx);
		    }
		    theNotification.setLights(color, lightLengthMs, lightLengthMs);
		}
        
		
		//set intent
        Intent intent = new Intent(ctx,OLLService.class);
		intent.setAction(OLLService.INTENT_NAME_CLICK_ON_NOTIFICATION);
		intent.putExtra(INTENT_EXTRA_MESSAGE, msg);
		intent.putExtra(INTENT_EXTRA_NOTIFICATION_TAG, tag);
		intent.putExtra(INTENT_EXTRA_NOTIFICATION_ID, id);
		if (extraData != null){
			intent.putExtra(INTENT_EXTRA_NAME_EXTRA_DATA, extraData);
		}
		
		// PendingIntents that differ only in extras are matched by request code, so using the id
		// keeps different ids apart. Two tags posted with the same id share one PendingIntent, and
		// FLAG_UPDATE_CURRENT gives it the latest extras.
		PendingIntent pendingIntent = PendingIntent.getService(ctx, id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		theNotification.setContentIntent(pendingIntent);
		

		//set the notification accent color
		theNotification.setColor(AppBranding.getBrandingColorForTitleBar(ctx));
		
		// Must run before build(), because it only changes the builder.
		OLLNotificationsManager.setSoundOrVibrateForNotification(ctx, settingsManager, theNotification);

		
		
		NotificationManager notifManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a manager nothing is posted and the id is not recorded in the map.
		if (notifManager == null){
			return;
		}
		
		// From Android O a notification without a channel is not shown. Creating a channel that
		// already exists does not raise its importance afterwards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			
			theNotification.setCategory(PushNotification.getNotificationCategoryByTag(tag));
			String notificationChannelId = PushNotification.getNotificationChannelIdByTag(tag);
			String notificationName = PushNotification.getNotificationNameByTag(ctx, tag);
			
			int importance;
			// Keep this tag list in step with the pre-O branch below, so the same tags pop up on
			// every version.
			if (NotificationsTag.NEW_CHAT_MESSAGE.toString().equals(tag) || NotificationsTag.STORE_ANNOUNCEMENT.toString().equals(tag) || NotificationsTag.STUDY_TIMER.toString().equals(tag)){
				importance = NotificationManager.IMPORTANCE_MAX;
			}else{
				importance = NotificationManager.IMPORTANCE_DEFAULT;
			}
			
			NotificationChannel channel = new NotificationChannel(notificationChannelId, notificationName, importance);
			notifManager.createNotificationChannel(channel);
			theNotification.setChannelId(notificationChannelId);
		}else{
			if (NotificationsTag.NEW_CHAT_MESSAGE.toString().equals(tag) || NotificationsTag.STORE_ANNOUNCEMENT.toString().equals(tag) || NotificationsTag.STUDY_TIMER.toString().equals(tag)){
				// update notification to hover on the screen
				theNotification.setPriority(NotificationCompat.PRIORITY_MAX);
			}
		}
		
		// The tag and id pair identifies the notification, so posting the same pair again replaces
		// the earlier one.
		notifManager.notify(tag,id, theNotification.build());
		
		
		
		//Refresh notification center fragment
		int notificationType = PushNotification.getNotificationTypeByTag(tag);
		// The refresh happens only when the context is the service itself; other contexts skip it.
		if (ctx instanceof OLLService && PushNotification.NOTIFICATION_CENTER_NOTIFICATION_TYPES.contains(notificationType)){
			((OLLService) ctx).getNotificationCenterManager().fetchNewNotifications();
		}
		
		// Recorded only after notify, so hideNotification with ID_ALL cancels only notifications
		// that were actually posted here.
		OLLNotificationsManager.addNotificationToMap(tag, id);
	}
	
	
	
	
	
	/**
	 * Nothing is shown when the bundle carries no id. Any failure is printed and swallowed, so a
	 * malformed push never reaches the caller.
	 */
	public static void showNotification(OLLService service, @NonNull Bundle extras){
		try{
			PushNotification notification = new PushNotification(extras);
			Integer notificationId = notification.getNotificationId();
			
			if (notificationId != null){
				OLLNotificationsManager.showNotification(service,
						notification.getNotificationTag(),
						notificationId,
						OLLAppConstants.getAppName(service),
						OLLNotificationsManager.getNotificationIntentExtrasMessage(extras),
						OLLNotificationsManager.getNotificationIntentExtrasExtraData(extras)
				);
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	
	/**
	 * shows the notification using the settings of the given service
	 * 
	 * 
	 * @param service
	 * @param tag
	 * @param id
	 * @param notifTiltle title
	 * @param notifMsg
	 * @param jsonExtra
	 */
	public static void showNotification(OLLService service, String tag, int id, String notifTiltle, String notifMsg, String jsonExtra){
		OLLNotificationsManager.showNotification(service, service.getSettingsManager(), tag, id, notifTiltle, notifMsg, jsonExtra);
	}
	


		
		

	
	/******************************************************
	 * 
	 * get and add notification id in static map currentlyShownNotificationsMap
	 * 
	 ******************************************************/
	private static void addNotificationToMap(String tag, int id){
	    // One sorted set per tag, created on first use, so an id shown twice is stored once.
	    Set<Integer> notifIds = OLLNotificationsManager.currentlyShownNotificationsMap.get(tag);
		if (notifIds == null){
			notifIds = new TreeSet<Integer>();
			OLLNotificationsManager.currentlyShownNotificationsMap.put(tag, notifIds);
		}
		notifIds.add(id);
	}
	
	// icon resource by notification type code
	private static int getNotificationIcon(String tag){
		int notificationType = PushNotification.getNotificationTypeByTag(tag);
		switch(notificationType){
		
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_GAME_PRIZE_STEAL:
				return R.drawable.notification_map;
		
			case PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST_ACCEPTED:
				return R.drawable.notification_mood;
			case PushNotification.PUSH_NOTIFICATION_TYPE_USER_FRIEND_REQUEST:
				return R.drawable.notification_mood;
			case PushNotification.PUSH_NOTIFICATION_TYPE_USER_SCHEDULE_REQUEST:
				return R.drawable.notification_mood;
				
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_SERVICE_PROVIDER_RATING_REMINDER:
				return R.drawable.ic_event_rating;
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_RATING_REMINDER:
				return R.drawable.ic_event_rating;
				
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_FINANCIAL_INFORMATION:
				return R.drawable.ic_finance;
				
			case PushNotification.NOTIFICATION_TYPE_APP_REMINDER_CAMPUS_EVENT:
				return R.drawable.notification_event;
			case PushNotification.NOTIFICATION_TYPE_APP_REMINDER_EXAM:
				return R.drawable.notification_event;
			case PushNotification.NOTIFICATION_TYPE_APP_REMINDER_TODO:
				return R.drawable.notification_event;
			case PushNotification.NOTIFICATION_TYPE_APP_REMINDER_COURSE:
				return R.drawable.notification_event;
			case PushNotification.NOTIFICATION_TYPE_APP_REMINDER_EVENT:
				return R.drawable.notification_event;
				
			case PushNotification.NOTIFICATION_TYPE_UNKNOWN:
				return R.drawable.notification_default;
				
			case PushNotification.NOTIFICATION_TYPE_STUDY_TIMER:
				return R.drawable.notification_timer;
		
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CHAT_MESSAGE:
				return R.drawable.notification_chat;
				
			case PushNotification.PUSH_NOTIFICATION_TYPE_APP_ANNOUNCEMENT:
				return R.drawable.notification_announcement;
			case PushNotification.PUSH_NOTIFICATION_TYPE_STORE_ANNOUNCEMENT:
				return R.drawable.notification_announcement;
			case PushNotification.PUSH_NOTIFICATION_TYPE_USER_TARGETED_ANNOUNCEMENT:
				return R.drawable.notification_announcement;
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_NOTIFICATION:
				return R.drawable.notification_announcement;
				
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD:
				return R.drawable.notification_forum;
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT:
				return R.drawable.notification_forum;
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_THREAD_LIKE:
				return R.drawable.notification_forum;
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_CAMPUS_WALL_COMMENT_LIKE:
				return R.drawable.notification_forum;
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD:
				return R.drawable.notification_forum;
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT:
				return R.drawable.notification_forum;
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_THREAD_LIKE:
				return R.drawable.notification_forum;
			case PushNotification.PUSH_NOTIFICATION_TYPE_NEW_SOCIAL_GROUP_COMMENT_LIKE:
				return R.drawable.notification_forum;
				
			case PushNotification.PUSH_NOTIFICATION_TYPE_CAMPUS_EVENT_ATTENDANCE_VERIFIED:
				return R.drawable.ic_event_verified;

			default:
				return R.drawable.notification_default;
		}
	}

	
	

	
	
	//return the given extra string from the given bundle
	@Nullable
	private static String getNotificationIntentExtraString(@Nullable Bundle extras, @Nullable String extraName){
		// A null bundle or an empty name gives null rather than throwing.
		if ((extras != null) && !Utils.isStringNullOrEmpty(extraName)){
			return extras.getString(extraName);
		}
		return null;
	}

	//return the given extra integer from the given bundle
	@Nullable
	private static Integer getNotificationIntentExtraInteger(@Nullable Bundle extras, @Nullable String extraName){
		if ((extras != null) && !Utils.isStringNullOrEmpty(extraName)){
			// Bundle.getInt returns 0 for a missing key, so an absent id comes back as 0, not
			// null.
			return extras.getInt(extraName);
		}
		return null;
	}
	
	
	@Nullable
	public static String getNotificationIntentExtrasExtraData(@Nullable Bundle extras){
		return OLLNotificationsManager.getNotificationIntentExtraString(extras, INTENT_EXTRA_NAME_EXTRA_DATA);
	}
	
	@Nullable
	private static String getNotificationIntentExtrasMessage(@Nullable Bundle extras){
		return OLLNotificationsManager.getNotificationIntentExtraString(extras, INTENT_EXTRA_MESSAGE);
	}

	@Nullable
	public static Integer getNotificationIntentExtrasNotificationId(@Nullable Bundle extras){
		return OLLNotificationsManager.getNotificationIntentExtraInteger(extras, INTENT_EXTRA_NOTIFICATION_ID);
	}
	
	@Nullable
	public static String getNotificationIntentExtrasTag(@Nullable Bundle extras){
		return OLLNotificationsManager.getNotificationIntentExtraString(extras, INTENT_EXTRA_NOTIFICATION_TAG);
	}

	
	
	
	/**
	 * hide the notification
	 * 
	 * @param ctx the android context
	 * @param tag the notification tag
	 * @param id the notification id
	 */
	private static void hideNotificationRun(Context ctx, String tag, int id){
		NotificationManager notifManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notifManager == null){
			return;
		}
		
		// Cancel first, then drop the id from the map.
		notifManager.cancel(tag, id);
		
		OLLNotificationsManager.removeNotificationFromMap(tag, id);
	}
	

	// remove the notification id from static map currentlyShownNotificationsMap
	private static void removeNotificationFromMap(String tag, int id){
	    Set<Integer> notifIds = OLLNotificationsManager.currentlyShownNotificationsMap.get(tag);
		if (notifIds != null){
			notifIds.remove(id);
		}
	}
	

	

	

	/**
	 * if conditions are ok sets the notification sound/vibration on the builder
	 * if some time has elapsed since last play.
	 * 
	 * @param ctx the android context
	 */
	private static void setSoundOrVibrateForNotification(Context ctx, SettingsManager settingsManager, NotificationCompat.Builder notificationBuilder){
		// The timestamp is updated even during cooldown, so a steady stream keeps every later
		// notification silent. For example, notifications at 0, 600 and 1200 ms: only the first
		// gets sound, because each of the others is 600 ms after the previous one.
		final long currentTimestamp = System.currentTimeMillis();
		final long elapsedTimeFromLastSound = currentTimestamp - OLLNotificationsManager.lastNotificationSoundPlayTime;
		OLLNotificationsManager.lastNotificationSoundPlayTime = currentTimestamp;	
		
		if (elapsedTimeFromLastSound < OLLNotificationsManager.NOTIFICATION_SOUND_COOLDOWN){
			//sound/vibration still in cooldown, so do not change the sound/vibration
			return;
		}
		
		AudioManager audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null){
			return;
		}
		
		
	
		int mode = audioManager.getRingerMode();
		boolean vibrate = false;
		boolean sound = false;
		
		// Silent mode: neither sound nor vibration.
		if (mode == AudioManager.RINGER_MODE_SILENT){;}
		else if (mode == AudioManager.RINGER_MODE_VIBRATE){
			// Vibrate mode vibrates by default; custom settings can turn the vibration off.
			vibrate = true;
			if (!settingsManager.isNotificationSystemDefault()){
				vibrate = settingsManager.isNotificationVibrate();
			}
		}
		else if (mode == AudioManager.RINGER_MODE_NORMAL){
			// In normal mode the system-default setting gives sound without vibration.
			if (settingsManager.isNotificationSystemDefault()){
				vibrate = false;
				sound = true;
			}else{
				vibrate = settingsManager.isNotificationVibrate();
				sound = settingsManager.isNotificationSound();
			}
		}
			
		if (vibrate){
			// Android pattern: wait 1000 ms, then vibrate for 1000 ms, once.
			long[] pattern = {1000, 1000};
			notificationBuilder.setVibrate(pattern);
		}
		
		if (sound){
			try{
				// A failure here leaves the notification posted without sound.
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				notificationBuilder.setSound(notification);
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}
	
}
