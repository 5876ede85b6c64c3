package com.dravizo.controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.utils.tuple.Tuple2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the user for the Android runtime permissions the app needs, and runs the actions that need them once granted.
 * 
 * The permission types (also used as request codes):
 * 1: location, 2: storage (writing shared files), 3: phone call, 4: calendars, 5: camera
 */
public class OLLPermissionManager {

	private final MainActivity mainActivity;

	/**
	 * The actions waiting for the answer of the user, by permission type: 1-action to run if granted, 2-action to run if denied
	 */
	private final Map<Integer, List<Tuple2<Runnable, Runnable>>> pendingActions = new HashMap<Integer, List<Tuple2<Runnable, Runnable>>>();

	public OLLPermissionManager(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * @param _permissionType the permission type
	 * @return the Android permissions of the permission type
	 */
	@NonNull
	private static String[] getAndroidPermissions(int _permissionType) {
		switch (_permissionType) {
			case 1:
				return new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
			case 2:
				//from Android 10 on, apps write their shared files without this permission
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					return new String[0];
				}
				return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
			case 3:
				return new String[] { Manifest.permission.CALL_PHONE };
			case 4:
				return new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };
			case 5:
				return new String[] { Manifest.permission.CAMERA };
			default:
				throw new IllegalArgumentException("Unknown permission type " + _permissionType);
		}
	}

	/**
	 * @param _context a context
	 * @param _permissionType the permission type
	 * @return true if all the Android permissions of the type are granted
	 */
	public static boolean hasPermission(@NonNull Context _context, int _permissionType) {
		for (String permission : OLLPermissionManager.getAndroidPermissions(_permissionType)) {
			if (ContextCompat.checkSelfPermission(_context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param _permissionType the permission type
	 * @return true if all the Android permissions of the type are granted
	 */
	public boolean hasPermission(int _permissionType) {
		return OLLPermissionManager.hasPermission(this.mainActivity, _permissionType);
	}

	/**
	 * Runs an action that needs a permission
	 * 
	 * @param _permissionType the permission type
	 * @param _askUserIfNotGranted whether to ask the user for the permission if it is not granted yet
	 * @param _actionIfGranted the action, run once the permission is granted
	 */
	public void runActionWithPermission(int _permissionType, boolean _askUserIfNotGranted, @NonNull Runnable _actionIfGranted) {
		this.runActionWithPermission(_permissionType, _askUserIfNotGranted, _actionIfGranted, null);
	}

	/**
	 * Runs an action that needs a permission
	 * 
	 * @param _permissionType the permission type
	 * @param _askUserIfNotGranted whether to ask the user for the permission if it is not granted yet
	 * @param _actionIfGranted the action, run once the permission is granted
	 * @param _actionIfDenied run instead when the permission is not granted, can be null
	 */
	public void runActionWithPermission(int _permissionType, boolean _askUserIfNotGranted, @NonNull Runnable _actionIfGranted, @Nullable Runnable _actionIfDenied) {
		if (this.hasPermission(_permissionType)) {
			_actionIfGranted.run();
			return;
		}

		if (!_askUserIfNotGranted) {
			if (_actionIfDenied != null) {
				_actionIfDenied.run();
			}
			return;
		}

		boolean requestOnGoing;
		synchronized (this.pendingActions) {
			List<Tuple2<Runnable, Runnable>> actions = this.pendingActions.get(_permissionType);
			requestOnGoing = (actions != null);
			if (actions == null) {
				actions = new ArrayList<Tuple2<Runnable, Runnable>>();
				this.pendingActions.put(_permissionType, actions);
			}
			actions.add(new Tuple2<Runnable, Runnable>(_actionIfGranted, _actionIfDenied));
		}

		if (!requestOnGoing) {
			ActivityCompat.requestPermissions(this.mainActivity, OLLPermissionManager.getAndroidPermissions(_permissionType), _permissionType);
		}
	}

	/**
	 * Receives the answer of the user to a permission request and runs the actions that waited for it
	 * 
	 * @param _requestCode the permission type that was requested
	 * @param _permissions the requested Android permissions
	 * @param _grantResults the answer for each permission
	 */
	public void onRequestPermissionsResult(int _requestCode, @NonNull String[] _permissions, @NonNull int[] _grantResults) {
		List<Tuple2<Runnable, Runnable>> actions;
		synchronized (this.pendingActions) {
			actions = this.pendingActions.remove(_requestCode);
		}
		if (actions == null) {
			return;
		}

		boolean granted = (_grantResults.length > 0);
		for (int grantResult : _grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}

		for (Tuple2<Runnable, Runnable> action : actions) {
			Runnable toRun = granted ? action.get1() : action.get2();
			if (toRun == null) {
				continue;
			}
			try {
				toRun.run();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
