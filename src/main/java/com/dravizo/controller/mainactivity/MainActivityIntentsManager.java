/*
 * Declares a single abstract hook for starting an activity with a request code.
 */
package com.dravizo.controller.mainactivity;

import android.content.Intent;

public abstract class MainActivityIntentsManager {
	public abstract void startActivityForResult(Intent intent, int requestCode);
}
