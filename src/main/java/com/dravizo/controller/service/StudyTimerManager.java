/*
 * Tracks one course study session, splitting its elapsed time into alternating study and break
 * blocks, and sets an RTC_WAKEUP alarm broadcast for the end of each block. onCreate must run
 * before any start, pause or resume call, because it fetches the AlarmManager and registers the
 * receiver; onDestroy unregisters it. The start, pause, resume and stop methods change the shared
 * session fields, and getSchoolCourseTimerInfo works out the current block, its remaining time and
 * the study total from those fields. Each alarm posts a notification and schedules the next alarm,
 * and stop passes the session's start and end times to the schedule manager.
 */
package com.dravizo.controller.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.controller.service.studytimer.SchoolCourseTimerInfo;

/**
 * This is class responsible for properly managing the study timer.
 */

@SuppressWarnings("ucd")
public class StudyTimerManager {

    /**
     * Supplies the context, resources and settings, plus the session and schedule managers.
     */
    private final OLLService service;

    /**
     * This one action is used for the registered filter and for every alarm Intent, so the alarms
     * reach this receiver.
     */
    private static final String INTENT_NAME_FILTER = "com.dravizo.studytimer";
    /**
     * True when the alarm was scheduled during a break; a missing key reads as false.
     */
    private static final String INTENT_EXTRA_IS_BREAK = "isBreak";


    /**
     * Stays null until onCreate, and both alarm helpers dereference it.
     */
    private AlarmManager alarmManager;

    public StudyTimerManager(OLLService service) {
        this.service = service;

    }


    void onCreate() {
        this.alarmManager = (AlarmManager) this.service.getSystemService(Context.ALARM_SERVICE);
        this.service.registerReceiver(this.receiver, new IntentFilter(INTENT_NAME_FILTER));
    }

    void onDestroy() {
        // This must pair with the registration made in onCreate.
        this.service.unregisterReceiver(this.receiver);
    }


    /**
     * Receives the study timer alarm broadcasts.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StudyTimerManager.this.alarmEventReceived(intent);
        }
    };


    /**
     * The course code is cleared by stop, so an alarm that is still pending after a stop is
     * ignored here.
     */
    private void alarmEventReceived(Intent intent) {
        if (this.currentSchoolCourseCode == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        boolean isBreak = bundle.getBoolean(INTENT_EXTRA_IS_BREAK);

        /*
         * The alarm has been triggered. Post the notification in the tray and then add another notification on the alarm schedule.
         */
        String message = this.service.getResources().getText(isBreak ? R.string.break_is_over : R.string.take_a_break).toString();
        // The notification is skipped when the user id is zero, but the next alarm is still
        // scheduled.
        if (this.service.getSessionManager().getUserId() != 0) {
            OLLNotificationsManager.showNotification(this.service,
                                                     OLLNotificationsManager.NotificationsTag.STUDY_TIMER.name(),
                                                     0,
                                                     OLLAppConstants.getAppName(this.service),
                                                     message,
                                                     null);
        }


        // The block has just ended, so the recomputed info already describes the next block.
        // Example: at the end of a 25 minute study block the status becomes break with about 5
        // minutes left, so the next alarm fires when the break ends.
        this.addOrUpdateScheduledNotification();
    }


    /*
       _____ _____ _    _ _____  _    _     _______ _____ __  __ ______ _____  __  __          _   _          _____ ______ _____
      / ____|  __ \ |  | |  __ \| |  | |   |__   __|_   _|  \/  |  ____|  __ \|  \/  |   /\   | \ | |   /\   / ____|  ____|  __ \
     | (___ | |__) | |  | | |  | | |  | |      | |    | | | \  / | |__  | |__) | \  / |  /  \  |  \| |  /  \ | |    | |__  | |__) |
      \___ \|  _  /| |  | | |  | | |  | |      | |    | | | |\/| |  __| |  _  /| |\/| | / /\ \ | . ` | / /\ \| |    |  __| |  _  /
      ____) | | \ \| |__| | |__| | |__| |      | |   _| |_| |  | | |____| | \ \| |  | |/ ____ \| |\  |/ ____ \ |____| |____| | \ \
     |_____/|_|  \_\\____/|_____/ \____/       |_|  |_____|_|  |_|______|_|  \_\_|  |_/_/    \_\_| \_/_/    \_\_____|______|_|  \_\
     */

    /*
     * All methods starting with start/stop/pause/resume are to be called when the user interacts with the timer (by pressing the start/stop/pause/resume buttons)
     */

    private long getStudyIterationTimeMillis() {
        // Pomodoro uses 25 minutes (1,500,000 ms); the other timer type uses 45 minutes.
        return this.service.settingsManager.getStudyTimerType() == SettingsManager.STUDY_TIMER_TYPE_POMODORO
               ? 25 * 60 * 1000
               : 45 * 60 * 1000;
    }

    private long getBreakIterationTimeMillis() {
        // Pomodoro uses 5 minutes, so one full cycle is 30 minutes; the other type uses 15, for a
        // 60 minute cycle.
        return this.service.settingsManager.getStudyTimerType() == SettingsManager.STUDY_TIMER_TYPE_POMODORO
               ? 5 * 60 * 1000
               : 15 * 60 * 1000;

    }

    private void addOrUpdateScheduledNotification() {
        SchoolCourseTimerInfo info = this.getSchoolCourseTimerInfo();


        if (this.currentSchoolCourseId == -1) {
            return;
        }

        Intent intent = new Intent(INTENT_NAME_FILTER);
        // Status 2 means break, so this extra tells the receiver which message to show.
        intent.putExtra(INTENT_EXTRA_IS_BREAK, (info.timerStatus == 2));


        // The alarm fires when the current block ends.
        long triggerAtMillis = System.currentTimeMillis() + info.currentIterationremainingTimeMillis;
        // The course id serves as the request code. With FLAG_UPDATE_CURRENT, the same id and
        // action give the same PendingIntent, so set replaces any earlier alarm for this course.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.service, this.currentSchoolCourseId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        this.alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);

    }

    private void removeScheduledNotification() {
        if (this.currentSchoolCourseId == -1) {
            return;
        }

        Intent intent = new Intent(INTENT_NAME_FILTER);
        // Intent matching ignores extras, so the same request code and action find the scheduled
        // alarm without the break flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.service, this.currentSchoolCourseId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        this.alarmManager.cancel(pendingIntent);
    }


    //This section is for tracking elapsed time for a course which is being studied
    private int currentSchoolCourseId = -1;
    /**
     * -1 and null mean no session; -1 for the pause time means the timer is running.
     */
    private String currentSchoolCourseCode = null;
    private long currentStartedTimeMillis = -1;
    private long currentPauseTimeMillis = -1;
    private long totalPauseTimeMillis = 0;


    public void startStudyingSchoolCourse(int schoolCourseId, String schoolCourseCode) {
        this.currentSchoolCourseId = schoolCourseId;
        this.currentSchoolCourseCode = schoolCourseCode;

        // Starting again discards any pause state left from an earlier session.
        this.currentStartedTimeMillis = System.currentTimeMillis();
        this.currentPauseTimeMillis = -1;
        this.totalPauseTimeMillis = 0;

        this.addOrUpdateScheduledNotification();
    }

    public void pauseStudyingSchoolCourse() {
        this.removeScheduledNotification();//We remove the alarm

        // While this is set, getSchoolCourseTimerInfo freezes elapsed time at this moment.
        this.currentPauseTimeMillis = System.currentTimeMillis();
    }

    public void resumeStudyingSchoolCourse() {
        // Example: a pause from 10:00 to 10:03 adds 180,000 ms, which moves every later block
        // boundary three minutes later.
        long thisPauseTime = System.currentTimeMillis() - this.currentPauseTimeMillis;
        this.totalPauseTimeMillis += thisPauseTime;
        this.currentPauseTimeMillis = -1;

        this.addOrUpdateScheduledNotification();


    }

    public void stopStudyingSchoolCourse() {
        if (this.currentSchoolCourseId == -1) {
            return;
        }

        this.removeScheduledNotification();//We remove the alarm

        //We save the studySession
        int schoolCourseId = this.currentSchoolCourseId;
        String schoolCourseCode = this.currentSchoolCourseCode;

        // These are cleared before saving, so alarm broadcasts that arrive late are ignored.
        this.currentSchoolCourseId = -1;
        this.currentSchoolCourseCode = null;


        // Only the raw start time and the current time are passed, so the pause totals are not
        // part of this call.
        this.service.scheduleManager.applyStudySessionCreate(schoolCourseId, schoolCourseCode, this.currentStartedTimeMillis, System.currentTimeMillis());
    }


    /*
     * This method is to be called when the user logs out
     */
    public void manageUserLogout() {
        // Only the alarm is cancelled; the session fields stay unchanged.
        this.removeScheduledNotification();
    }


    /**
     * This method returns the necessary data to provide the UI with information.
     * All real time information is calculated there.
     */
    @NonNull
    public SchoolCourseTimerInfo getSchoolCourseTimerInfo() {
        // With no session, this reports status 0, not running, a full study block and no
        // accumulated time.
        if (this.currentSchoolCourseId == -1) {
            return new SchoolCourseTimerInfo(0,
                                             false,
                                             this.getStudyIterationTimeMillis(),
                                             this.getStudyIterationTimeMillis(),
                                             0);
        }


        boolean running = (this.currentPauseTimeMillis == -1);

        // When paused, time is measured up to the pause moment.
        long now = running
                   ? System.currentTimeMillis()
                   : this.currentPauseTimeMillis;
        long elapsedTotalTime = now - this.currentStartedTimeMillis - this.totalPauseTimeMillis;

        // Pomodoro example: 40 minutes elapsed divided by a 30 minute cycle gives 1 completed
        // cycle. The 10 minute remainder is under 25, so the status is study.
        int pomoPeriodsCompleted = (int) (elapsedTotalTime / (this.getStudyIterationTimeMillis() + this.getBreakIterationTimeMillis()));

        boolean isBreak = (elapsedTotalTime % (this.getStudyIterationTimeMillis() + this.getBreakIterationTimeMillis())) >= this.getStudyIterationTimeMillis();

        // The breaks of completed cycles are subtracted: 40 minus 5 gives 35 minutes of study.
        long totalAccumulatedTime = elapsedTotalTime - pomoPeriodsCompleted * this.getBreakIterationTimeMillis();
        if (isBreak) {
            // Example: at 28 minutes, zero cycles are complete and the remainder of 28 is at least
            // 25, so this is a break. Its elapsed part is 3 minutes, which leaves 25 minutes of
            // study.
            long timeFromCurrentBreak = elapsedTotalTime - pomoPeriodsCompleted * (this.getStudyIterationTimeMillis() + this.getBreakIterationTimeMillis()) - this.getStudyIterationTimeMillis();
            totalAccumulatedTime = totalAccumulatedTime - timeFromCurrentBreak;
        }


        // 2 = break, 1 = studying
        int timerStatus = isBreak
                          ? 2
                          : 1;

        // Break: cycle minus remainder, so 30 − 28 = 2 minutes. Study: 25 − 10 = 15 minutes in the
        // 40 minute example.
        long remainingTimeCurrentBlockMillis = isBreak
                                               ? this.getStudyIterationTimeMillis() + this.getBreakIterationTimeMillis() - elapsedTotalTime % (this.getStudyIterationTimeMillis() + this.getBreakIterationTimeMillis())
                                               : this.getStudyIterationTimeMillis() - elapsedTotalTime % (this.getStudyIterationTimeMillis() + this.getBreakIterationTimeMillis());

        // This is the full length of the current block, reported next to the remaining time.
        long currentIterationDurationMillis = isBreak
                                              ? this.getBreakIterationTimeMillis()
                                              : this.getStudyIterationTimeMillis();

        return new SchoolCourseTimerInfo(timerStatus, running, remainingTimeCurrentBlockMillis, currentIterationDurationMillis, totalAccumulatedTime);
    }

}
