/*
 * Connects the generic AnalyticsHandler hooks to this app: exceptions go to AnalyticsManager,
 * event recording goes to the OLLController found for a context, and gesture getters return fixed
 * OLLAAppAction constants. Each recording path silently drops the event when no controller is
 * found for the context. UI-completed actions are recorded later on the main activity's UI thread,
 * where a missing current screen is filled in from the controller.
 */
package com.dravizo.controller.mainactivity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import java.util.Map;

class MainActivityAnalyticsHandler extends AnalyticsHandler {

	@Override
	protected void logExceptionWithGAImpl(@NonNull final Throwable throwable) {
		// Only the throwable is forwarded; the first argument is always null here.
		AnalyticsManager.logExceptionWithGA(null, throwable);
	}

	@Override
	protected void recordNewAppEventImpl(@NonNull final Context context, @Nullable final IAnalyticsAppScreen currentScreen, final IAnalyticsAppAction action, @Nullable final IAnalyticsAppScreen nextScreen, final Integer extraInt) {
		OLLController controller = OLLController.getController(context);
		// With no controller for this context the event is dropped without any logging.
		if (controller == null) {
			return;
		}
		// Passes null event properties, unlike onUIActionCompletedImpl, which forwards its map.
		controller.recordNewAppEvent(context, currentScreen, action, nextScreen, extraInt, null);
	}

	@Override
	protected void onUIActionCompletedImpl(@NonNull final View view, @Nullable final IAnalyticsAppScreen _currentContext, @NonNull final IAnalyticsAppAction _action, @Nullable final IAnalyticsAppScreen _nextContext, @Nullable final Integer _extraInt, @Nullable final Map<String, String> _eventProperties) {
		final OLLController controller = OLLController.getController(view.getContext());
		if (controller == null) {
			return;
		}
		// Recording is deferred to the UI thread, so it happens after this method returns; the
		// underscored parameters are final so the Runnable can capture them.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IAnalyticsAppScreen currentContext = _currentContext;
				// The fallback screen is read when the Runnable runs, not when the action was
				// reported, so a screen change in between is picked up.
				if (currentContext == null) {
					currentContext = controller.getCurrentAnalyticsContext();
				}
				// An event with no screen from either the caller or the controller is dropped.
				if (currentContext == null) {
					return;
				}
				// Records with the main activity as context rather than the view's own context.
				controller.recordNewAppEvent(controller.getMainActivity(), currentContext, _action, _nextContext, _extraInt, _eventProperties);
			}
		});
	}

	@Override
	@Nullable
	protected IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull final Context context) {
		OLLController controller = OLLController.getController(context);
		if (controller == null) {
			return null;
		}
		return controller.getCurrentAnalyticsContext();
	}

	/**
	 * Each getter from here to the end returns one fixed OLLAAppAction constant and reads no
	 * state.
	 */
	@Override
	protected IAnalyticsAppAction getVerticalScrollAppActionImpl() {
		return OLLAAppAction.VERTICAL_SCROLL;
	}

	@Override
	protected IAnalyticsAppAction getPullDownToRefreshAppActionImpl() {
		return OLLAAppAction.PULL_DOWN_TO_REFRESH;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForPageSelectImpl() {
		return OLLAAppAction.SWIPPEABLE_TAB_CONTAINER_TAB_CHANGED;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxChangeImpl() {
		return OLLAAppAction.SEARCH_TEXT_BOX_TEXT_CHANGE;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxFocusImpl() {
		return OLLAAppAction.SEARCH_TEXT_BOX_FOCUS;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxClearImpl() {
		return OLLAAppAction.SEARCH_TEXT_BOX_CLEAR;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogOkYesImpl() {
		return OLLAAppAction.DIALOG_OK_YES;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogNoImpl() {
		return OLLAAppAction.DIALOG_NO;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogCancelImpl() {
		return OLLAAppAction.DIALOG_CANCEL;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextViewLinkClickImpl() {
		return OLLAAppAction.TEXT_LINK_CLICK;
	}
}
