/*
 * Keeps a start widget and an end widget in order by listening to both. When a pick leaves start
 * not strictly before end, or either side is ongoing, the side not just edited moves to sit a
 * fixed gap away from the edited one. Adjustments go through setTime, which does not notify, so
 * they cannot set off further checks. After adjusting, it tells its own listener which side the
 * user changed.
 */
package com.dravizo.view.uidatainfo.time;

import android.text.format.DateUtils;

import java.util.GregorianCalendar;

/**
 * Horloge qui impose depart < arrivee
 */
public class UIDateIntervalInfo {
	
	/**
	 * One hour, that is 3,600,000 ms.
	 */
	private final static long DEFAULT_TIME_INTERVAL_WHEN_ADJUSTED = DateUtils.HOUR_IN_MILLIS;
	
	private final UIDateStartTimeInfo startInfo;
	private final UIDateEndTimeInfo endInfo;
	
	private final long timeIntervalWhenAdjusted;
	
	private UIDateIntervalInfoListener uiDateIntervalInfoListener;
	
	public UIDateIntervalInfo(UIDateStartTimeInfo item1, UIDateEndTimeInfo item2) {
		this(item1, item2, DEFAULT_TIME_INTERVAL_WHEN_ADJUSTED);
	}
	
	public UIDateIntervalInfo(UIDateStartTimeInfo item1, UIDateEndTimeInfo item2, long timeIntervalWhenAdjusted) {
		
		this.startInfo = item1;
		this.endInfo = item2;
		this.timeIntervalWhenAdjusted = timeIntervalWhenAdjusted; 
		
		// This replaces any listener already set on the start item.
		this.startInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener() {
			@Override
			public void selectedDateChanged() {
				// The adjustment happens before the outer listener is told, so the listener sees a
				// pair that is already in order.
				UIDateIntervalInfo.this.ensureConsistency(UIDateIntervalInfo.this.startInfo);
				if (UIDateIntervalInfo.this.uiDateIntervalInfoListener != null) {
					UIDateIntervalInfo.this.uiDateIntervalInfoListener.startDateChanged();
				}
			}
		});
		
		this.endInfo.setSelectedDateChangeListener(new AbstractUIDateTimeInfoChangeListener() {
			@Override
			public void selectedDateChanged() {
				UIDateIntervalInfo.this.ensureConsistency(UIDateIntervalInfo.this.endInfo);
				if (UIDateIntervalInfo.this.uiDateIntervalInfoListener != null) {
					UIDateIntervalInfo.this.uiDateIntervalInfoListener.endDateChanged();
				}
			}
		});
	}
	
	/**
	 * With the default gap, if the user picks an end of 9:30 while start is 10:00, start becomes
	 * 8:30. Equal times also fall through, so if the user picks a start of 10:00 while end is
	 * 10:00, end becomes 11:00.
	 */
	private void ensureConsistency(AbstractUIDateTimeInfo itemJustModified) {
		// Ongoing values return -1 from getTimeInMillis, so the timestamps are compared only when
		// neither side is ongoing.
		if (!this.startInfo.isOnGoing() && !this.endInfo.isOnGoing() && this.startInfo.getTimeInMillis() < this.endInfo.getTimeInMillis()) {
			return;
		}
		
		GregorianCalendar newTime = new GregorianCalendar();
		
		if (itemJustModified == startInfo) { // set end to start time plus the adjustment interval
			newTime.setTimeInMillis(this.startInfo.getTimeInMillis() + this.timeIntervalWhenAdjusted);
			// setTime moves the end's day only if its day button is visible, and when it does, it
			// also clears the end's ongoing state.
			this.endInfo.setTime(newTime);
		} else if (itemJustModified == endInfo) { // set start to end time minus the adjustment interval
			newTime.setTimeInMillis(this.endInfo.getTimeInMillis() - this.timeIntervalWhenAdjusted);
			this.startInfo.setTime(newTime);
		}
	}
	
    /**
     * Only one listener is held, and a new call replaces it.
     */
    public void setUiDateIntervalInfoListener(UIDateIntervalInfoListener listener) {
        this.uiDateIntervalInfoListener = listener;
    }
	
	
    public interface UIDateIntervalInfoListener {
    	
    	void startDateChanged();
    	void endDateChanged();
    	
    }
}
