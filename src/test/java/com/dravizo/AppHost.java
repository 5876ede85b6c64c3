package com.dravizo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.OLLService;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's part, played under Robolectric: creates and binds OLLService, starts MainActivity as the
 * launcher does, runs posted work (the main looper and the app's own background threads) and acts on
 * the screen as a user would. Used by the start (AppStart) and by the tests that run the whole app.
 */
public final class AppHost {

	/** View.PFLAG_DIRTY_MASK: the flags that invalidate() sets on a view and its parents until it is drawn */
	private static final int PFLAG_DIRTY_MASK = 0x00600000;

	public final OLLService service;
	public final MainActivity activity;
	private final ServiceController<OLLService> serviceController;
	private final ActivityController<MainActivity> activityController;
	/**
	 * The start id given to onStartCommand, raised before each start that deliverStarts passes on,
	 * so the first start gets 1.
	 */
	private int startId;
	/** the app's request for a picture that the phone's gallery has not answered yet */
	private ShadowActivity.IntentForResult pictureRequest;
	/**
	 * Counts the pictures picked, so each gets its own uri: .../1, then .../2.
	 */
	private int pictures;
	/** whether the last tap, click or typing found its view but did not reach it (the app had disabled it) */
	private boolean refused;
	/** the notifications shown, as notificationsPosted() last took them */
	private List<Notification> notified = new ArrayList<>();

	static {
		// Android's URLConnection hands every content over as a stream (the JVM's would decode images with AWT)
		try {
			// The factory can be set only once per JVM; a second call throws an Error, which is
			// caught below. This one ignores the mime type.
			URLConnection.setContentHandlerFactory(mimeType -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		}
		catch (Error alreadySet) {
			// set by an earlier sandbox of this JVM
		}
	}

	private AppHost() {
		Application application = RuntimeEnvironment.getApplication();
		// in touch mode, as a phone is once touched (the windows take it when they are added)
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// view animations run as the frames are drawn, not on Robolectric's own timer (see drawAnimationFrames)
		ShadowView.setUseRealViewAnimations(true);
		// the shared storage holds the public folders (Pictures, Download), as on a phone
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
		// The service is created and its binder registered before the activity is set up, so a
		// bindService made while the activity is created gets this binder.
		this.serviceController = Robolectric.buildService(OLLService.class).create();
		this.service = this.serviceController.get();
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, OLLService.class),
				this.service.onBind(new Intent(application, OLLService.class)));
		this.activityController = Robolectric.buildActivity(MainActivity.class).setup();
		this.activity = this.activityController.get();
		this.settle();
	}

	/**
	 * Starts the app as Android does when the user taps its icon.
	 */
	public static AppHost start() {
		return new AppHost();
	}

	/**
	 * Closes the app: destroys the activity, then the service.
	 */
	public void stop() {
		// The activity is destroyed and its posted work run while the service still exists; only
		// then is the service destroyed.
		this.activityController.pause().stop().destroy();
		this.settle();
		this.serviceController.destroy();
		// The real view animation setting is static, so it is turned off again for whatever runs
		// next in this JVM.
		ShadowView.setUseRealViewAnimations(false);
	}

	/**
	 * @return the page on top of the main view's page stack
	 */
	public AbstractPage topPage() {
		return this.activity.getController().getMainView().getPagesContainer().getTopPage();
	}

	/**
	 * Clicks the shown view with that id (a tab, a header button), the top window first, then settles
	 * @return false if no such view is shown
	 */
	public boolean click(int id) {
		// Reset on each call, so refused() describes only this one.
		this.refused = false;
		View view = this.shown(shown -> shown.getId() == id);
		if (view == null) {
			return false;
		}
		// A view below a dialog is not clicked, yet this still returns true: the top window took
		// the touch.
		if (!this.touchedOutsideTop(view)) {
			if (!this.reaches(view)) {
				return false;
			}
			view.performClick();
			this.settle();
		}
		return true;
	}

	/**
	 * A touch reaches a view that the app has not disabled, unless a disabled view that holds it lets no touch through
	 * (a disabled rating bar, to its stars), as on a phone; a plain disabled layout still hands touches to its views
	 * @return false if it does not reach the view, which refused() then tells
	 */
	private boolean reaches(View view) {
		this.refused = !view.isEnabled();
		// A disabled holder refuses only if it consumes the touch itself (a disabled clickable
		// view still takes touches). A disabled plain layout passes them on.
		for (ViewParent parent = view.getParent(); !this.refused && parent instanceof View; parent = parent.getParent()) {
			this.refused = !((View) parent).isEnabled() && !takesTouch((View) parent, view);
		}
		return !this.refused;
	}

	/**
	 * @return whether the holder takes a touch on the centre of the view that it holds (it is asked with a touch that it
	 * then gets cancelled)
	 */
	private static boolean takesTouch(View holder, View view) {
		int[] at = new int[2];
		int[] from = new int[2];
		view.getLocationInWindow(at);
		holder.getLocationInWindow(from);
		// The position is relative to the holder. For example, a 40x20 view at (100,300) in a
		// holder at (80,250) is touched at (40,60).
		MotionEvent touch = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, at[0] - from[0] + view.getWidth() / 2f, at[1] - from[1] + view.getHeight() / 2f, 0);
		boolean taken = holder.dispatchTouchEvent(touch);
		// The cancel ends the gesture, so the holder keeps no pressed state and fires no click.
		touch.setAction(MotionEvent.ACTION_CANCEL);
		holder.dispatchTouchEvent(touch);
		touch.recycle();
		return taken;
	}

	/**
	 * @return true if the last tap, click or typing found its view shown but did nothing, the app having disabled it
	 */
	public boolean refused() {
		return this.refused;
	}

	/**
	 * A touch on a view of a window below a dialog or a popup window is outside that one, which takes it (it closes if it
	 * closes on such a touch), as on a phone: the view below is not reached
	 * @return false if the view's window is the top one
	 */
	private boolean touchedOutsideTop(View view) {
		// windows() always ends with the activity's window, so get(0) exists.
		View top = this.windows().get(0);
		if (view.getRootView() == top) {
			return false;
		}
		MotionEvent outside = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0);
		top.dispatchTouchEvent(outside);
		outside.recycle();
		// Lets a dismiss that the outside touch posted run before the caller goes on.
		this.settle();
		return true;
	}

	/**
	 * Clicks the shown view with that id name
	 * @return false if no such view is shown
	 */
	public boolean click(String idName) {
		// getIdentifier gives 0 for an unknown name, which counts as not shown.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.dravizo");
		return id != 0 && this.click(id);
	}

	/**
	 * Clicks the Nth clickable view (from 1) inside the shown view with that id name, as a finger on a view that shows
	 * neither text nor id (a rating's star)
	 * @return false if no such view is shown
	 */
	public boolean click(String idName, int n) {
		this.refused = false;
		View view = this.shown(idName);
		List<View> clickables = new ArrayList<>();
		if (view != null) {
			collectClickables(view, clickables);
		}
		// n counts from 1 in depth-first order, a holder before the views it holds. Out of range
		// gives false with refused() false.
		if (n < 1 || n > clickables.size() || !this.reaches(clickables.get(n - 1))) {
			return false;
		}
		clickables.get(n - 1).performClick();
		this.settle();
		return true;
	}

	private static void collectClickables(View view, List<View> clickables) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			if (child.isShown() && (child.hasOnClickListeners() || child.isClickable())) {
				clickables.add(child);
			}
			// The search goes on inside a clickable view too, so clickables nested in it are
			// counted as well.
			collectClickables(child, clickables);
		}
	}

	/**
	 * The camera of the shown scanning page sees a QR code holding that text, as when the user holds one up to it
	 * @return false if no scanning page (its camera) is shown
	 */
	public boolean scan(String text) {
		View camera = this.shown(shown -> shown instanceof QRCodeReaderView);
		if (camera == null) {
			return false;
		}
		((QRCodeReaderView) camera).readQRCode(text);
		this.settle();
		return true;
	}

	/**
	 * @return the first shown view that is wanted, the top window first, or null
	 */
	private View shown(Predicate<View> wanted) {
		for (View window : this.windows()) {
			View view = findShown(window, wanted);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/**
	 * @return the shown view with that id name, the top window first, or null
	 */
	private View shown(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.dravizo");
		return id == 0 ? null : this.shown(shown -> shown.getId() == id);
	}

	private static View findShown(View view, Predicate<View> wanted) {
		// A view that is not shown hides its whole subtree from the search.
		if (!view.isShown()) {
			return null;
		}
		if (wanted.test(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findShown(group.getChildAt(i), wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs what the app posted until it rests: main looper messages (the clock moves on with real time),
	 * the app's own background threads (web service calls, queues) and the frames of its windows.
	 */
	public void settle() {
		// Rests after 5 quiet rounds in a row, each moving the clock on by 50 ms. It gives up
		// silently after 30 s of real time, even if still busy.
		long deadline = System.currentTimeMillis() + 30000;
		int quietRounds = 0;
		while (quietRounds < 5 && System.currentTimeMillis() < deadline) {
			// Idleness is read before the looper runs, so a round that ran messages counts as
			// busy.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || appThreadsBusy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			busy |= this.drawFrames();
			quietRounds = busy ? 0 : quietRounds + 1;
			try {
				// The real sleep gives the background threads time to progress.
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Lets the app run while the user does nothing, as a phone does: the clock moves on by the time that passed, due work
	 * runs, the app's alarms that fall due are delivered, and the windows that ask for a frame get it
	 */
	public void idle(long elapsedMillis) throws ReflectiveOperationException {
		// Unlike settle, this does not wait for background threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsedMillis));
		this.deliverDueAlarms();
		this.drawFrames();
	}

	/**
	 * Android's alarms (Robolectric keeps them without firing any): each alarm of the app that has fallen due, on the wall
	 * clock for an RTC alarm (the app sets them from System.currentTimeMillis()), else on the phone's elapsed time, is
	 * delivered: its broadcast reaches the receivers that the app registered and those that the manifest declares
	 */
	private void deliverDueAlarms() throws ReflectiveOperationException {
		AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
			// The trigger time is compared with the clock its alarm type uses: the wall clock for
			// RTC, elapsed time otherwise.
			if (alarm.getTriggerAtMs() <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
				shadowOf(alarmManager).fireAlarm(alarm);
				// Only an alarm whose PendingIntent is a broadcast reaches any receiver.
				if (alarm.operation != null && shadowOf(alarm.operation).isBroadcastIntent()) {
					this.broadcast(shadowOf(alarm.operation).getSavedIntent());
				}
			}
		}
	}

	/**
	 * The phone's notification shade: takes the notifications that the app posted since the last call
	 * @return a line for each: its title and text
	 */
	public List<String> notificationsPosted() {
		NotificationManager notificationManager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
		List<String> lines = new ArrayList<>();
		for (Notification notification : posted) {
			// a notification posted again is a new one
			if (!this.notified.contains(notification)) {
				lines.add("> notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		// The shown list replaces the previous one. If [A, B] was taken and [A, B, C] is shown
		// now, only C is returned. A null title or text prints as "null".
		this.notified = posted;
		return lines;
	}

	/**
	 * Draws a frame of each window that asked to be redrawn (a view of it was invalidated, e.g. a drawer that slides) or
	 * where a view animation runs, at the clock's time, as Android draws at each frame (a view removed while its animation
	 * runs is drawn until it ends, then let go)
	 * @return true if an animation ran
	 */
	private boolean drawFrames() {
		boolean animating = false;
		for (View window : this.windows()) {
			boolean running = animating(window);
			animating |= running;
			// Only attached windows are drawn, and only while an animation runs or a dirty flag is
			// set.
			if (window.isAttachedToWindow() && (running || (ReflectionHelpers.<Integer>getField(window, "mPrivateFlags") & PFLAG_DIRTY_MASK) != 0)) {
				// The drawing time is what view animations compute their progress from, so it is
				// set to the looper's clock.
				ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
				// createBitmap throws on a zero width or height, so a window not yet laid out gets
				// 1x1.
				window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
			}
		}
		return animating;
	}

	private static boolean animating(View view) {
		// Nothing inside a view that is not VISIBLE is checked.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			// Children removed while their animation still runs stay in this list until it ends.
			List<View> leaving = ReflectionHelpers.getField(view, "mDisappearingChildren");
			if (leaving != null && !leaving.isEmpty()) {
				return true;
			}
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (animating(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean appThreadsBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			// Only RUNNABLE threads count, so a sleeping or waiting pool thread is idle. The
			// thread calling this is skipped.
			if (entry.getKey() == Thread.currentThread() || entry.getKey().getState() != Thread.State.RUNNABLE) {
				continue;
			}
			for (StackTraceElement frame : entry.getValue()) {
				// the stand-ins and the start's own reading of commands are not work of the app
				if (frame.getClassName().startsWith("com.dravizo.") && !frame.getClassName().startsWith("com.dravizo.stubs.") && !frame.getClassName().startsWith("com.dravizo.AppStart")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates a profile with the app's own registration call, then signs in with it as the sign-in page does
	 */
	public void signUp(String email, String password, String firstName, String lastName) {
		PostRequestCallBack<User> created = new PostRequestCallBack<User>() {
		};
		this.activity.getController().getWebserviceAPISubController().postCreateProfile(OLLAppConstants.getSchoolId(this.activity), email, password, firstName, lastName, created);
		// The sign in follows once the request completes. Its result is not read, so an already
		// existing account still goes on to sign in.
		created.waitForRequestCompletion();
		this.signIn(email, password);
	}

	/**
	 * Signs in as the sign-in page does
	 */
	public void signIn(String email, String password) {
		this.activity.getController().getWebserviceAPISubController().actionLogin(email, password);
		this.settle();
	}

	/**
	 * @return the windows on screen, the top one first: shown popup windows (a Spinner's list), dialogs, then the activity
	 */
	private List<View> windows() {
		List<View> result = new ArrayList<>();
		List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		// The window manager lists windows oldest first, so the walk goes backwards. Only
		// sub-windows (popup windows) are taken here; dialogs follow.
		for (int i = views.size() - 1; i >= 0; i--) {
			int type = ((WindowManager.LayoutParams) views.get(i).getLayoutParams()).type;
			if (views.get(i).isShown() && type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
				result.add(views.get(i));
			}
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			// A dialog is skipped when it is not showing or has no window.
			if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) {
				result.add(dialogs.get(i).getWindow().getDecorView());
			}
		}
		result.add(this.activity.getWindow().getDecorView());
		return result;
	}

	/**
	 * @return the texts shown, top window first; an empty field shows as [its id] and its hint
	 */
	public List<String> screenTexts() {
		List<String> texts = new ArrayList<>();
		for (View window : this.windows()) {
			collectTexts(window, texts);
		}
		return texts;
	}

	/**
	 * @return the id names of the shown clickable views that show no text, top window first
	 */
	public Set<String> textlessClickableIds() {
		Set<String> names = new LinkedHashSet<>();
		for (View window : this.windows()) {
			collectTextlessClickableIds(window, names);
		}
		return names;
	}

	private static void collectTextlessClickableIds(View view, Set<String> names) {
		if (!view.isShown()) {
			return;
		}
		// the app's own ids (package 0x7f), not the framework's or those made at run time
		if ((view.isClickable() || view.hasOnClickListeners()) && view.getId() >>> 24 == 0x7f) {
			List<String> texts = new ArrayList<>();
			// The texts of the whole subtree count, so a clickable layout that holds a label is
			// not textless.
			collectTexts(view, texts);
			if (texts.isEmpty()) {
				names.add(view.getResources().getResourceEntryName(view.getId()));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTextlessClickableIds(group.getChildAt(i), names);
			}
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		// EditText is tested first because it is also a TextView.
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
			// An empty field shows its hint in parentheses, for example "[email_field] (hint)". An
			// empty field without an id shows "[]", and one without a hint shows "(null)".
			texts.add("[" + name + "] " + (field.getText().length() > 0 ? field.getText() : "(" + field.getHint() + ")"));
		}
		else if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/**
	 * Taps the view that shows this text (the top window first; among several, one that takes clicks), else in that window
	 * the part of a drawn view that shows it (see touchDrawnPart)
	 * @return false if no view shows it
	 */
	public boolean tap(String text) {
		this.refused = false;
		String shownText = text.trim();
		for (View window : this.windows()) {
			List<View> found = new ArrayList<>();
			findText(window, shownText, found);
			// The drawn parts are searched only when no text view in this window matches. The top
			// window wins over the windows below.
			View drawn = found.isEmpty() ? findShown(window, shown -> drawnPart(shown, shownText) != null) : null;
			if (drawn != null) {
				return this.touchDrawnPart(drawn, shownText);
			}
			if (!found.isEmpty()) {
				View target = found.get(0);
				// The first match with a click listener is preferred; otherwise the first match in
				// tree order is used.
				for (View view : found) {
					if (view.hasOnClickListeners()) {
						target = view;
						break;
					}
				}
				if (this.touchedOutsideTop(target)) {
					return true;
				}
				boolean reached = this.click(target);
				// click(View) does not settle, so it is done here.
				this.settle();
				return reached;
			}
		}
		return false;
	}

	/**
	 * Touches the centre of the part of a drawn view that shows this text to the user (a day of a date dialog's month, an
	 * hour or a minute of a time dialog's clock), as Android describes such parts to accessibility services
	 * @return false if the touch does not reach the view (see reaches)
	 */
	private boolean touchDrawnPart(View view, String text) {
		if (this.touchedOutsideTop(view)) {
			return true;
		}
		if (!this.reaches(view)) {
			return false;
		}
		Rect part = drawnPart(view, text);
		long now = SystemClock.uptimeMillis();
		// The same event is sent as DOWN and then as UP, at one point and one time.
		MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, part.exactCenterX(), part.exactCenterY(), 0);
		view.dispatchTouchEvent(touch);
		touch.setAction(MotionEvent.ACTION_UP);
		view.dispatchTouchEvent(touch);
		touch.recycle();
		this.settle();
		return true;
	}

	/**
	 * @return the bounds in the view of its part that it describes to accessibility services with this text, where the
	 * view is on screen (not a month beside the shown one), or null
	 */
	private static Rect drawnPart(View view, String text) {
		AccessibilityNodeProvider parts = view.getAccessibilityNodeProvider();
		Rect onScreen = new Rect();
		// Without a node provider, or when the view is not visible on screen, nothing is searched.
		AccessibilityNodeInfo whole = parts == null || !view.getLocalVisibleRect(onScreen) ? null : parts.createAccessibilityNodeInfo(AccessibilityNodeProvider.HOST_VIEW_ID);
		for (int i = 0; whole != null && i < whole.getChildCount(); i++) {
			// the child's id holds the part's (virtual view's) id in its upper half
			long childId = ReflectionHelpers.callInstanceMethod(whole, "getChildId", ReflectionHelpers.ClassParameter.from(int.class, i));
			AccessibilityNodeInfo part = parts.createAccessibilityNodeInfo((int) (childId >>> 32));
			// a part that shows a number alone (an hour of the clock) is described by it
			CharSequence shown = part == null ? null : part.getText() != null ? part.getText() : part.getContentDescription();
			if (shown != null && shown.toString().trim().equalsIgnoreCase(text)) {
				Rect bounds = new Rect();
				part.getBoundsInParent(bounds);
				// A part must overlap the visible rect, so an off-screen neighbour with the same
				// text is not touched.
				if (Rect.intersects(bounds, onScreen)) {
					return bounds;
				}
			}
		}
		return null;
	}

	private static void findText(View view, String text, List<View> found) {
		if (!view.isShown()) {
			return;
		}
		// The match is trimmed and case-insensitive.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findText(group.getChildAt(i), text, found);
			}
		}
	}

	/**
	 * @return false if the touch does not reach the view that takes it (see reaches)
	 */
	private boolean click(View view) {
		// Walks up to the nearest view that takes clicks, or to a Spinner or list that holds the
		// view.
		for (View current = view; current != null; ) {
			// the touch goes to the first view that takes clicks (a radio button has no listener of its own)
			if (current.hasOnClickListeners() || current.isClickable()) {
				if (this.reaches(current)) {
					current.performClick();
				}
				return !this.refused;
			}
			ViewParent parent = current.getParent();
			// a touch on a Spinner opens its list
			if (parent instanceof Spinner) {
				if (this.reaches((Spinner) parent)) {
					((Spinner) parent).performClick();
				}
				return !this.refused;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				// The row itself is clicked as an item, with its own position and id.
				int position = list.getPositionForView(current);
				if (this.reaches(list)) {
					list.performItemClick(current, position, list.getItemIdAtPosition(position));
				}
				return !this.refused;
			}
			current = parent instanceof View ? (View) parent : null;
		}
		// When nothing above takes clicks, the view is clicked without the reach check.
		view.performClick();
		return true;
	}

	/**
	 * Types the text into the shown field with that id name, unless the app has disabled it (see reaches)
	 * @return false if no such field is shown, or the typing does not reach it
	 */
	public boolean type(String idName, String text) {
		this.refused = false;
		View view = this.shown(idName);
		// A null view fails the instanceof check too.
		if (!(view instanceof TextView) || !this.reaches(view)) {
			return false;
		}
		((TextView) view).setText(text);
		this.settle();
		return true;
	}

	/**
	 * The back key, as the top window gets it
	 */
	public void back() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		Dialog top = null;
		// The last showing dialog is taken as the top one. Popup windows are not considered.
		for (Dialog dialog : dialogs) {
			if (dialog.isShowing()) {
				top = dialog;
			}
		}
		if (top != null) {
			top.onBackPressed();
		}
		else {
			this.activity.onBackPressed();
		}
		this.settle();
	}

	/**
	 * Writes a PNG of the screen: the activity's window, then each window over it where it is shown
	 */
	public void shot(String file) throws IOException {
		View screen = this.activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		List<View> windows = this.windows();
		// Windows are drawn bottom first, each at its screen position, into a bitmap the size of
		// the activity's window.
		for (int i = windows.size() - 1; i >= 0; i--) {
			int[] location = new int[2];
			windows.get(i).getLocationOnScreen(location);
			canvas.save();
			canvas.translate(location[0], location[1]);
			windows.get(i).draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * The phone's other apps: takes the activities that the app started for them since the last call (its own aside)
	 * @return a line for each: its action, data and type, and for a mail its address and subject
	 */
	public List<String> startedElsewhere() {
		List<String> lines = new ArrayList<>();
		// Each call removes one intent from the queue, so this drains it.
		for (Intent intent = shadowOf(this.activity).getNextStartedActivity(); intent != null; intent = shadowOf(this.activity).getNextStartedActivity()) {
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(this.activity.getPackageName())) {
				continue;
			}
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				// the phone asks the user, who allows: the app gets the permissions, then does what it asked them for
				ShadowActivity.PermissionsRequest asked = shadowOf(this.activity).getLastRequestedPermission();
				shadowOf(this.activity.getApplication()).grantPermissions(asked.requestedPermissions);
				// new int[n] is all zeros, which is PERMISSION_GRANTED for each permission.
				this.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
				this.settle();
				lines.add("> allowed " + String.join(", ", asked.requestedPermissions));
				continue;
			}
			// a share goes through the chooser: the app that the user chooses gets the intent inside it
			Intent started = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT) : intent;
			String line = "> started " + started.getAction() + (started.getData() == null ? "" : " " + started.getData()) + (started.getType() == null ? "" : " " + started.getType());
			if (started.getStringArrayExtra(Intent.EXTRA_EMAIL) != null) {
				line += " to " + String.join(", ", started.getStringArrayExtra(Intent.EXTRA_EMAIL));
			}
			if (started.getStringExtra(Intent.EXTRA_SUBJECT) != null) {
				line += " subject: " + started.getStringExtra(Intent.EXTRA_SUBJECT);
			}
			lines.add(line);
		}
		// Only ACTION_PICK requests are kept, and only the latest; other requests for a result are
		// dropped.
		for (ShadowActivity.IntentForResult request = shadowOf(this.activity).getNextStartedActivityForResult(); request != null; request = shadowOf(this.activity).getNextStartedActivityForResult()) {
			if (Intent.ACTION_PICK.equals(request.intent.getAction())) {
				this.pictureRequest = request;
			}
		}
		return lines;
	}

	/**
	 * The phone's gallery answers the app's pending request for a picture with that file, as when the user picks it
	 * @return false if the app asks for no picture
	 */
	public boolean pick(String file) throws IOException {
		if (this.pictureRequest == null) {
			return false;
		}
		// The pre-increment makes the first uri end in /1.
		Uri picture = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + ++this.pictures);
		// A missing file throws here, before the app receives any result.
		shadowOf(this.activity.getContentResolver()).registerInputStream(picture, new FileInputStream(file));
		shadowOf(this.activity).receiveResult(this.pictureRequest.intent, Activity.RESULT_OK, new Intent().setData(picture));
		this.pictureRequest = null;
		this.settle();
		return true;
	}

	/**
	 * The user presses the home button: the app goes to the background (its activity is paused and stopped)
	 */
	public void home() {
		// The activity is not destroyed, so deliverStarts can bring it back.
		this.activityController.pause().stop();
		this.settle();
	}

	/**
	 * Android's part when the app (or a PendingIntent it made) starts components: each start of the running OLLService
	 * reaches its onStartCommand; a start of MainActivity as the launcher starts it (a new task of its main/launcher
	 * intent) brings the running one to the front, as Android does for the task that activity roots
	 */
	public void deliverStarts() {
		Application application = RuntimeEnvironment.getApplication();
		// Each round takes at most one service start and one activity start, then settles. It
		// repeats until a round delivers nothing, since settling may start more.
		for (boolean delivered = true; delivered; ) {
			delivered = false;
			Intent service = shadowOf(application).getNextStartedService();
			if (service != null) {
				if (new ComponentName(application, OLLService.class).equals(service.getComponent())) {
					this.service.onStartCommand(service, 0, ++this.startId);
				}
				delivered = true;
			}
			Intent activity = shadowOf(application).getNextStartedActivity();
			if (activity != null) {
				// Any other activity start is taken from the queue and dropped. Only a launcher
				// start while MainActivity is not in front restarts it.
				if (new ComponentName(application, MainActivity.class).equals(activity.getComponent()) && Intent.ACTION_MAIN.equals(activity.getAction())
						&& activity.hasCategory(Intent.CATEGORY_LAUNCHER) && !this.activity.isFinishing() && !this.activity.isFrontActivity()) {
					this.activityController.restart().resume();
				}
				delivered = true;
			}
			this.settle();
		}
	}

	/**
	 * Android's part for a broadcast sent to the app from outside (e.g. by the device's push service): each receiver
	 * that the manifest declares for the intent is created and gets it
	 */
	public void broadcast(Intent intent) throws ReflectiveOperationException {
		Application application = RuntimeEnvironment.getApplication();
		for (ResolveInfo receiverInfo : application.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			// Each receiver needs a public no-argument constructor and gets a new instance on each
			// broadcast.
			BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receiverInfo.activityInfo.name).getDeclaredConstructor().newInstance();
			// The intent is copied and made explicit for each receiver; the caller's intent is
			// left unchanged.
			receiver.onReceive(application, new Intent(intent).setComponent(new ComponentName(receiverInfo.activityInfo.packageName, receiverInfo.activityInfo.name)));
		}
		this.settle();
	}
}
