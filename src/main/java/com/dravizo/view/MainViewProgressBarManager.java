package com.dravizo.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.dravizo.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one bar with the average progress of all running upload tasks and hides it when no task is
 * left.
 */
public class MainViewProgressBarManager {

	private final Activity activity;


	public MainViewProgressBarManager(Activity activity) {
		this.activity = activity;
	}

	/** map that links the id of upload task (ex: photo) with its uploading progress(%) */
	private final Map<Integer, Integer> tasksProgressMap = Collections.synchronizedMap(new HashMap<Integer, Integer>());

	private ProgressBar progressBar;
	private View progressBarContainer;

	private void updateProgressBarStatus() {
		final int progressEntriesCount;
		final int totalProgress;
		// Iterating the values of a synchronized map needs its lock; the count and sum are copied
		// into finals so the UI runnable never reads the map.
		synchronized (tasksProgressMap) {
			progressEntriesCount = tasksProgressMap.size();
			int sum = 0;
			for (int p : tasksProgressMap.values()) {
				sum += p;
			}
			totalProgress = sum;
		}
		// call updateProgressBarStatusRun on UI thread
		this.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MainViewProgressBarManager.this.updateProgressBarStatusRun(progressEntriesCount, totalProgress);
			}
		});
	}


	private void updateProgressBarStatusRun(final int progressEntriesCount, final int totalProgress) {// called on UI thread

		// Updates before startDisplay are dropped, but the map keeps them, so the next update
		// after startDisplay shows them.
		if (progressBarContainer == null || progressBar == null) {
			// no startDisplay was called
			return;
		}
		if (progressEntriesCount == 0) {
			if (progressBarContainer.getVisibility() != View.GONE) {
				progressBarContainer.setVisibility(View.GONE);
			}
		} else {
			if (progressBarContainer.getVisibility() != View.VISIBLE) {
				progressBarContainer.setVisibility(View.VISIBLE);
			}
			// Integer average, truncated: tasks at 40 and 95 give 135 / 2 = 67.
			int progress = totalProgress / progressEntriesCount;
			this.progressBar.setProgress(progress);
		}
	}

	/**
	 * called when task of id taskIndex is finished 
	 * @param taskIndex
	 */
	public void endTaskProgress(int taskIndex) {
		// Removing an unknown id changes nothing but still refreshes the bar.
		tasksProgressMap.remove(Integer.valueOf(taskIndex));
		updateProgressBarStatus();
	}


	public boolean hasUploadTaskProgress() {
		return !this.tasksProgressMap.isEmpty();
	}


	/**
	 * initialize progressbar view 
	 */
	void startDisplay() {
		this.progressBarContainer = this.activity.findViewById(R.id.main_progressbar_container);
		this.progressBar = (ProgressBar) this.activity.findViewById(R.id.main_progressbar);
	}


	/**
	 * update the progress bar
	 * @param taskIndex
	 * @param taskProgress progress as integer
	 */
	public void updateTaskProgress(int taskIndex, int taskProgress) {
		tasksProgressMap.put(taskIndex, taskProgress);
		updateProgressBarStatus();
	}
}
