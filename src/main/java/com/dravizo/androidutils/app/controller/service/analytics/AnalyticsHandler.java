package com.dravizo.androidutils.app.controller.service.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.util.Map;

/**
 * class to abstract away the analytics event logging
 *
 */
public abstract class AnalyticsHandler {
	
	/**
	 * No Analytics ACTION
	 * use when not logging a specific action
	 */
	private static final IAnalyticsAppAction ACTION_NONE = new IAnalyticsAppAction() {
		
		// Id 0 and this name mark the placeholder action, which lets callers always receive a
		// non-null action from the default handler.
		@Override
		public int getId() {
			return 0;
		}
		
		@Override
		public String getName() {
			return "ACTION_NONE"; //$NON-NLS-1$
		}
	};
	
	
	
	/**
	 * Every static entry point below delegates to whatever instance this field holds at call time,
	 * and assigning another handler redirects all of them. It is dereferenced without a null
	 * check, so it must stay non-null. The default returns ACTION_NONE for every action and null
	 * for the screen, and it discards events and exceptions.
	 */
	@NonNull
	public static AnalyticsHandler HANDLER = new AnalyticsHandler() {
		
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForDialogOkYesImpl() {
			return ACTION_NONE;
		}
		
		
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForDialogNoImpl() {
			return ACTION_NONE;
			
		}
		
		
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForDialogCancelImpl() {
			return ACTION_NONE;
			
		}
		
		
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForTextBoxClearImpl() {
			return ACTION_NONE;
		}
		
		
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForTextBoxFocusImpl() {
			return ACTION_NONE;
		}
		
		
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForTextBoxChangeImpl() {
			return ACTION_NONE;
		}
		
		
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForPageSelectImpl() {
			return ACTION_NONE;
		}
		
		
		@NonNull
		@Override
		protected IAnalyticsAppAction getActionForTextViewLinkClickImpl() {
			return ACTION_NONE;
		}
		
		
		@Override
		protected IAnalyticsAppAction getPullDownToRefreshAppActionImpl() {
			return ACTION_NONE;
		}
		
		
		@Override
		protected IAnalyticsAppAction getVerticalScrollAppActionImpl() {
			return ACTION_NONE;
		}
		
		
		@Nullable
		@Override
		protected IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull Context platformContext) {
			// The default knows no screen, so callers of getCurrentAnalyticsContext must handle
			// null.
			return null;
		}
		
		
		@Override
		protected void logExceptionWithGAImpl(@NonNull Throwable ex) {
			// noop
		}
		
		
		@Override
		protected void onUIActionCompletedImpl(@NonNull View view, IAnalyticsAppScreen otherScreen, @NonNull IAnalyticsAppAction action, IAnalyticsAppScreen context, Integer numberVal, Map<String, String> map) {
			// noop
		}
		
		
		@Override
		protected void recordNewAppEventImpl(@NonNull Context platformContext, @Nullable IAnalyticsAppScreen context, IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen newContext, Integer numberVal) {
			// noop
		}
	};
	
	
	
	/**
	 * @return action to use when a positive action button is being clicked
	 */
	@NonNull
	public static IAnalyticsAppAction getActionForDialogOkYes() {
		return HANDLER.getActionForDialogOkYesImpl();
	}
	
	
	@NonNull
	protected abstract IAnalyticsAppAction getActionForDialogOkYesImpl();
	
	
	/**
	 * @return action to use when a "No" action button is being clicked
	 */
	@NonNull
	public static IAnalyticsAppAction getActionForDialogNo() {
		return HANDLER.getActionForDialogNoImpl();
	}
	
	
	@NonNull
	protected abstract IAnalyticsAppAction getActionForDialogNoImpl();
	
	
	/**
	 * @return action to use when a "Cancel" button is being clicked
	 */
	@NonNull
	public static IAnalyticsAppAction getActionForDialogCancel() {
		return HANDLER.getActionForDialogCancelImpl();
	}
	
	
	@NonNull
	protected abstract IAnalyticsAppAction getActionForDialogCancelImpl();
	
	
	/**
	 * @return action to use when a text box is cleared of its text
	 */
	public static IAnalyticsAppAction getActionForTextBoxClear() {
		return HANDLER.getActionForTextBoxClearImpl();
	}
	
	
	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextBoxClearImpl();
	
	
	/**
	 * @return action to use when a text box receives focus (selected)
	 */
	public static IAnalyticsAppAction getActionForTextBoxFocus() {
		return HANDLER.getActionForTextBoxFocusImpl();
	}
	
	
	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextBoxFocusImpl();
	
	
	/**
	 * @return action to use when the text of a text box is manually changed by the user
	 */
	public static IAnalyticsAppAction getActionForTextBoxChange() {
		return HANDLER.getActionForTextBoxChangeImpl();
	}
	
	
	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextBoxChangeImpl();
	
	
	/**
	 * @return action to use when the page selection on a pager changes
	 */
	public static IAnalyticsAppAction getActionForPageSelect() {
		return HANDLER.getActionForPageSelectImpl();
	}
	
	
	@NonNull
	protected abstract IAnalyticsAppAction getActionForPageSelectImpl();
	
	
	/**
	 * @return action to use when a TextView link is clicked
	 */
	@NonNull
	public static IAnalyticsAppAction getTextViewLinkClickAnalyticsAction() {
		return HANDLER.getActionForTextViewLinkClickImpl();
	}
	
	
	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextViewLinkClickImpl();
	
	
	/**
	 * @return action to use when a pull down to refresh is being performed
	 */
	public static IAnalyticsAppAction getPullDownToRefreshAppAction() {
		// Unlike the dialog getters, the abstract method carries no @NonNull, so a replacement
		// handler may return null here.
		return HANDLER.getPullDownToRefreshAppActionImpl();
	}
	
	
	protected abstract IAnalyticsAppAction getPullDownToRefreshAppActionImpl();
	
	
	/**
	 * @return action to use when a scroll is being performed
	 */
	public static IAnalyticsAppAction getScrollAppAction() {
		// The public name says scroll, but it maps to the vertical-scroll implementation.
		return HANDLER.getVerticalScrollAppActionImpl();
	}
	
	
	protected abstract IAnalyticsAppAction getVerticalScrollAppActionImpl();
	
	
	/**
	 * @param context
	 * @return the current screen being displayed in the given context
	 */
	@Nullable
	public static IAnalyticsAppScreen getCurrentAnalyticsContext(@Nullable Context context) {
		// A null context returns null without consulting the handler.
		if (context == null) {
			return null;
		}
		return HANDLER.getCurrentAnalyticsContextImpl(context);
	}
	
	
	@Nullable
	protected abstract IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull Context context);
	
	
	/**
	 * @param view
	 * @return the current screen being displayed in the given view
	 */
	@Nullable
	public static IAnalyticsAppScreen getCurrentAnalyticsContext(@Nullable View view) {
		if (view == null) {
			return null;
		}
		// Resolved through the view's context, so a view without one yields null through the
		// overload above.
		return getCurrentAnalyticsContext(view.getContext());
	}
	
	
	/**
	 * @param context
	 * @param action
	 */
	public static void recordNewAppEvent(@NonNull Context context, IAnalyticsAppAction action) {
		// The shorter overloads fill the missing screens and number with null and all end in the
		// five-argument form, so a handler overrides only recordNewAppEventImpl.
		recordNewAppEvent(context, null, action, null, null);
	}
	
	
	/**
	 * @param context
	 * @param contextAnnalyticsScreen
	 * @param action
	 */
	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen contextAnnalyticsScreen, IAnalyticsAppAction action) {
		recordNewAppEvent(context, contextAnnalyticsScreen, action, null, null);
	}
	
	
	/**
	 * @param context
	 * @param contextAnnalyticsScreen
	 * @param action
	 * @param numberVal
	 */
	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen contextAnnalyticsScreen, IAnalyticsAppAction action, Integer numberVal) {
		recordNewAppEvent(context, contextAnnalyticsScreen, action, null, numberVal);
	}
	
	
	/**
	 * @param context
	 * @param contextAnnalyticsScreen
	 * @param action
	 * @param nextAnalyticsScreen
	 * @param numberVal
	 */
	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen contextAnnalyticsScreen, IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen nextAnalyticsScreen, Integer numberVal) {
		HANDLER.recordNewAppEventImpl(context, contextAnnalyticsScreen, action, nextAnalyticsScreen, numberVal);
	}
	
	
	protected abstract void recordNewAppEventImpl(@NonNull Context context, @Nullable IAnalyticsAppScreen contextAnnalyticsScreen, IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen nextAnalyticsScreen, Integer numberVal);
	
	
	/**
	 * @param view
	 * @param action
	 */
	public static void recordNewAppEvent(@NonNull View view, IAnalyticsAppAction action) {
		// An event from a view with no context is dropped without being recorded.
		if (view.getContext() == null) {
			return;
		}
		recordNewAppEvent(view, null, action, null, null);
	}
	
	
	/**
	 * @param view
	 * @param action
	 * @param numberVal
	 */
	public static void recordNewAppEvent(@NonNull View view, IAnalyticsAppAction action, Integer numberVal) {
		if (view.getContext() == null) {
			return;
		}
		recordNewAppEvent(view, null, action, null, numberVal);
	}
	
	
	/**
	 * @param view
	 * @param contextAnnalyticsScreen
	 * @param action
	 */
	public static void recordNewAppEvent(@NonNull View view, @Nullable IAnalyticsAppScreen contextAnnalyticsScreen, IAnalyticsAppAction action) {
		if (view.getContext() == null) {
			return;
		}
		recordNewAppEvent(view, contextAnnalyticsScreen, action, null, null);
	}
	
	
	/**
	 * @param view
	 * @param contextAnnalyticsScreen
	 * @param action
	 * @param nextAnalyticsScreen
	 * @param numberVal
	 */
	public static void recordNewAppEvent(@NonNull View view, @Nullable IAnalyticsAppScreen contextAnnalyticsScreen, IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen nextAnalyticsScreen, Integer numberVal) {
		if (view.getContext() == null) {
			return;
		}
		// This is the only place a view event becomes a context event. Past this point the view
		// itself is no longer available to the handler.
		recordNewAppEvent(view.getContext(), contextAnnalyticsScreen, action, nextAnalyticsScreen, numberVal);
	}
	
	
	/**
	 * Logs an exception with Google Analytics
	 * @param ex
	 */
	public static void logExceptionWithGA(@NonNull Throwable ex) {
		// With the default handler this does nothing, so exceptions are reported only when another
		// handler is installed.
		HANDLER.logExceptionWithGAImpl(ex);
	}
	
	
	protected abstract void logExceptionWithGAImpl(@NonNull Throwable ex);
	
	
	/**
	 * Should be called when a user manually performs an action on the UI.
	 * @param view the UI component
	 * @param newScreenPrediction
	 * @param actionCompleted
	 * @param newScreenCompleted the new context to record
	 * @param numberVal a number value
	 * @param properties
	 */
	public static void onUIActionCompleted(@NonNull View view, @Nullable IAnalyticsAppScreen newScreenPrediction, @NonNull IAnalyticsAppAction actionCompleted, @Nullable IAnalyticsAppScreen newScreenCompleted, @Nullable Integer numberVal, @Nullable Map<String, String> properties) {
		// Unlike recordNewAppEvent, the view itself is passed on, and there is no context check; a
		// null map or number reaches the handler as is.
		HANDLER.onUIActionCompletedImpl(view, newScreenPrediction, actionCompleted, newScreenCompleted, numberVal, properties);
	}
	
	
	protected abstract void onUIActionCompletedImpl(@NonNull View view, @Nullable IAnalyticsAppScreen newScreenPrediction, @NonNull IAnalyticsAppAction actionCompleted, @Nullable IAnalyticsAppScreen newScreenCompleted, @Nullable Integer numberVal, @Nullable Map<String, String> properties);
	
}
