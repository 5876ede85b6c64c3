/*
 * Scans QR codes with the camera and turns each read into a check-in request. The prefix found in
 * the content decides whether the service provider, orientation event or campus event endpoint is
 * called, and checkinResult handles the reply. The camera starts a short delay after the view is
 * added, only if the page is still alive, and stops when the page is killed. The
 * ignoringQRCodeRead flag is set on the first accepted read and cleared only when the user leaves
 * the error dialog. On success it stays set because the page then closes.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.CameraCursorDrawable;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.QRCodeReaderViewWrapper;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.regex.Pattern;

public class QRScanningSubPage extends AbstractSubPage {

	// prefixes identifying the kind of content read from a QR code
	private static final String QR_CODE_SERVICE_PROVIDER_PREFIX = "sp$";
	private static final String QR_CODE_CAMPUS_EVENT_PREFIX = "ea$";
	private static final String QR_CODE_ORIENTATION_EVENT_PREFIX = "oe$";


	private QRCodeReaderViewWrapper qrCodeReaderViewWrapper;
	/**
	 * True while a check-in request is in flight or its error dialog is open. Reads arriving
	 * during that time are dropped rather than queued.
	 */
	private boolean ignoringQRCodeRead = false;

	
	public QRScanningSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.QR_SCAN;
	}
	

	@Override
	protected int getTitleStringResId() {
		return R.string.scan;
	}


	@Override
	protected int getLayoutID() {
		return R.layout.subpage_qr_scanning;
	}
	

	@Override
	protected void actionHelpButton(OLLAUIActionListenerCallback callback) {
		openPage(new QRScanningHelpSubPage(this.mainView));
		callback.onUIActionCompleted();
	}

	/**
	 * Only looks up views and sets the cursor drawable here. The camera is started later, from
	 * viewAdded.
	 */
	@Override
	protected void initComponents(View rootContentView) {
		// the QR code reader wrapper
		this.qrCodeReaderViewWrapper = (QRCodeReaderViewWrapper) rootContentView.findViewById(R.id.subpage_scan_event_attendance_qr_code_reader_view_wrapper);
		
		// We set the drawable for the fake cursor
		AndroidUtils.setBackgroundDrawable(rootContentView.findViewById(R.id.subpage_scan_event_attendance_cursor), new CameraCursorDrawable(this.controller.getMainActivity().getResources()));
		
		// Initially we don't display the wait view
		setWaitViewVisible(false);
	}
	
	
	@NonNull
	private QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler createHandler() {
		return new QRCodeReaderViewWrapper.QRCodeReaderViewWrapperHandler() {
			
			@Override
			protected void performCameraAction(@NonNull Runnable runnable) {
				controller.getMainActivity().getPermissionsManager().runActionWithPermission(5, true, runnable, runnable);
			}
			
			@Override
			protected void qrCodeRead(String qrCodeContent) {
				actionQRCodeRead(qrCodeContent);
			}
			
			@Override
			protected String getStartingCameraText() {
				return null;
			}
			
			@Override
			protected IAnalyticsAppAction getRetryAnalyticsAction() {
				return OLLAAppAction.RETRY_START_CAMERA;
			}

			@Override
			protected String getRetryActionText() {
				return controller.getMainActivity().getString(R.string.retry);
			}

			@Override
			protected String getCameraStartErrorText() {
				return controller.getMainActivity().getString(R.string.could_not_start_camera);
			}
		};
	}
	
	/** called when a new qr code was read
	 * @param qrCodeContent */
	private void actionQRCodeRead(final String qrCodeContent) {
		if (this.ignoringQRCodeRead) {
			// to prevent this method from being called a lot, we use this to quickly check before running on the UI thread
			return;
		}
		// process the read content on the UI thread
		this.controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				actionQRCodeReadRun(qrCodeContent);
			}
		});
	}
	
	private void actionQRCodeReadRun(final String qrCodeContent) {
		// check again here in case
		if (this.ignoringQRCodeRead || Utils.isStringNullOrEmpty(qrCodeContent)) {
			return;
		}
		// The wait view and the flag are both set before branching, so every request path below
		// starts with further reads blocked.
		setWaitViewVisible(true);
		
		// we ignore other QR code reading while processing
		this.ignoringQRCodeRead = true;
		
		// The order of the checks decides routing. Content containing both sp$ and oe$ goes to the
		// service provider branch, and content with no known prefix is treated as a campus event.
		// Example: "sp$42" splits into ["", "42"], and "42" is sent.
		if (qrCodeContent.contains(QR_CODE_SERVICE_PROVIDER_PREFIX)) {
			// campus service provider

			// split and make sure the content is correct
			String[] contentSplit = qrCodeContent.split(Pattern.quote(QR_CODE_SERVICE_PROVIDER_PREFIX));
			if (contentSplit.length < 1) {
				return;
			}
			
			// Only the text after the last occurrence of the prefix is sent, so anything before it
			// is discarded.
			this.controller.getWebserviceAPISubController().putCampusServiceProviderQRContent(contentSplit[contentSplit.length - 1], new PutRequestCallBack<CampusServiceProvider>() {
				@Override
				protected void requestResult(@Nullable CampusServiceProvider result) {
					checkinResult(result, R.string.could_not_process_qr_code_please_try_again);
				}
			});
		}
		else if (qrCodeContent.contains(QR_CODE_ORIENTATION_EVENT_PREFIX)) {
			// orientation user event 

			// split and make sure the content is correct
			String[] contentSplit = qrCodeContent.split(Pattern.quote(QR_CODE_ORIENTATION_EVENT_PREFIX));
			if (contentSplit.length < 1) {
				return;
			}
			
			this.controller.getWebserviceAPISubController().putUserEventQRAttendance(contentSplit[contentSplit.length - 1], new PutRequestCallBack<UserEvent>() {
				@Override
				protected void requestResult(@Nullable UserEvent result) {
					checkinResult(result, R.string.could_not_check_in_to_the_event_please_try_again);
				}
			});
		}
		else {
			// campus event

			String eventContent = qrCodeContent;
			
			// trim prefix for campus event
			if (eventContent.contains(QR_CODE_CAMPUS_EVENT_PREFIX)) {
				// split and make sure the content is correct
				String[] contentSplit = eventContent.split(Pattern.quote(QR_CODE_CAMPUS_EVENT_PREFIX));
				if (contentSplit.length < 1) {
					return;
				}
				// Example: "ea$7" becomes "7", while content without ea$, such as "7", is sent
				// unchanged.
				eventContent = contentSplit[contentSplit.length - 1];
			}
			
			this.controller.getWebserviceAPISubController().putEventQRAttendance(eventContent, new PutRequestCallBack<Event>() {
				@Override
				protected void requestResult(@Nullable Event result) {
					checkinResult(result, R.string.could_not_check_in_to_the_event_please_try_again);
				}
			});
		}
	}
	
	/**
	 * Decides from the reply's runtime type whether the check-in succeeded. A null reply, an
	 * unexpected type, or a service provider with empty user_verified_checkins all count as errors
	 * and show the caller's message. Each success branch sets a title, a distinct context number
	 * and an action that adds the object to the matching unrated list in the unread content
	 * counter.
	 */
	private void checkinResult(@Nullable Object checkinObjectResult, int errorDialogMessageResourceID) {// called when result was obtained
		
		boolean error = true;
		String title = null;
		Runnable successActionRunnable = null;
		Integer recordedContext = null;
		if (checkinObjectResult instanceof CampusServiceProvider) {
			// campus service provider
			final CampusServiceProvider csp = (CampusServiceProvider) checkinObjectResult;
			
			// if user verified checkins is empty we don't act like we did check in to it
			if (!csp.user_verified_checkins.isEmpty()) {
				error = false;
				title = csp.provider_name;
				recordedContext = Integer.valueOf(1);
				successActionRunnable = new Runnable() {
					@Override
					public void run() {
						controller.getModel().getUnreadContentCounter().addUnratedServiceProviderToList(csp);
					}
				};
			}
		}
		else if (checkinObjectResult instanceof UserEvent) {
			// orientation event
			error = false;
			final UserEvent ue = (UserEvent) checkinObjectResult;
			title = ue.title;
			recordedContext = Integer.valueOf(2);
			successActionRunnable = new Runnable() {
				@Override
				public void run() {
					controller.getModel().getUnreadContentCounter().addUnratedAttendedUserEventToList(ue);
				}
			};
			
			
		}
		else if (checkinObjectResult instanceof Event) {
			// event
			
			error = false;
			final Event event = (Event) checkinObjectResult;
			title = event.title;
			recordedContext = Integer.valueOf(0);
			successActionRunnable = new Runnable() {
				@Override
				public void run() {
					controller.getModel().getUnreadContentCounter().addUnratedAttendedEventToList(event);
				}
			};
		}
		
		// The same runnable is given for yes, no and cancel, so reading resumes however the dialog
		// is left. Until then, further scans stay ignored.
		if (error) {
			setWaitViewVisible(false);
			Runnable actionRunnable = new Runnable() {
				@Override
				public void run() {
					ignoringQRCodeRead = false;
				}
			};
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(errorDialogMessageResourceID)
					.setYesOptionText(android.R.string.ok)
					.setYesActionRunnable(actionRunnable)
					.setNoActionRunnable(actionRunnable)
					.setCancelActionRunnable(actionRunnable)
					);
			return;
			
		}
		else {
			// successActionRunnable is non-null here because every branch that clears error
			// assigns it. The flag is not reset, so no other code is processed before the page
			// closes after the success dialog.
			IAnalyticsAppScreen parentContext = this.controller.getCurrentAnalyticsContext();
			
			AnalyticsManager.EventPropertiesBuilder eventPropertiesBuilder = new AnalyticsManager.EventPropertiesBuilder();
			eventPropertiesBuilder.set(AnalyticsManager.EventProperties.OBJECT_NAME.friendlyName, title);
			this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(parentContext, OLLAAppAction.ATTENDANCE_SCAN, parentContext, recordedContext, eventPropertiesBuilder.build()));
			successActionRunnable.run();
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(R.string.checked_in_successfully)
					);
			closeSubPage();
		}
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		this.qrCodeReaderViewWrapper.stopCamera();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// The 300 ms sleep runs in a background task so the UI thread is not blocked. startCamera
		// is then posted back to the UI thread.
		this.controller.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				// short delay before starting the camera
				Utils.sleep(300);
				QRScanningSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isKilled()) {
							// killed in the meantime
							return;
						}
						QRScanningSubPage.this.qrCodeReaderViewWrapper.startCamera(controller.getMainActivity(), createHandler());
					}
				});
			}
		});
	}
	
}
