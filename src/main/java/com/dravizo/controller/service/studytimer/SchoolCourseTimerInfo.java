/*
 * Immutable snapshot of a course study timer: its phase, whether it is running, and the remaining
 * and total time of the current iteration.
 */
package com.dravizo.controller.service.studytimer;

public final class SchoolCourseTimerInfo{

    /**
     * timerStatus holds one of these three codes. The constructor does not check the value, so any
     * other int is stored as given.
     */
    public static final int TIMER_STATUS_NOT_STARTED = 0;
    public static final int TIMER_STATUS_BEFORE_BREAK = 1;
    public static final int TIMER_STATUS_DURING_BREAK = 2;

    public final int timerStatus;
    public final boolean timerRunning;
    /**
     * Both iteration times are in milliseconds. For example, 600000 remaining of 1500000 total
     * means 900000 ms have elapsed.
     */
    public final long currentIterationremainingTimeMillis;
    public final long currentIterationTotalTimeMillis;
    private final long currentSessionTotalStudiedTime;

    public SchoolCourseTimerInfo(int timerStatus, boolean timerRunning, long currentIterationremainingTimeMillis, long currentIterationTotalTimeMillis, long currentSessionTotalStudiedTime){
        super();
        this.timerStatus = timerStatus;
        this.timerRunning = timerRunning;
        this.currentIterationremainingTimeMillis = currentIterationremainingTimeMillis;
        this.currentIterationTotalTimeMillis = currentIterationTotalTimeMillis;
        this.currentSessionTotalStudiedTime = currentSessionTotalStudiedTime;
    }

}
