package com.dravizo.androidutils.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * A wrapper to a QRCodeReaderView android component that has extra functionalities
 *
 * This wrapper also handle camera start "exceptions" and displays a retry button when required
 */
public class QRCodeReaderViewWrapper extends FrameLayout
{
	/**
	 * The handler that should be passed to the {@link #startCamera} method
	 */
	public static abstract class QRCodeReaderViewWrapperHandler
	{
		/**
		 * Called by {@link #startCamera(Activity, QRCodeReaderViewWrapperHandler)} with the action starting the camera
		 * It allows the activity to add prerequisite checks before starting the camera
		 * 
		 * @param r
		 */
		protected abstract void performCameraAction ( @NonNull Runnable r );
		
		/**
		 * Called when the QR code reader view get a hit
		 * @param result
		 */
		protected abstract void qrCodeRead ( String result );
		
		/**
		 * @return if a start camera exception occurs, this value will be shown to the user
		 */
		protected abstract String getCameraStartErrorText ();
		
		/**
		 * @return the text displayed action text in the main wrapper view
		 * this is only displayed when a camera start exception occurs
		 * ex.: "Start now" or "Start camera"
		 */
		protected abstract String getRetryActionText ();
		
		/**
		 * @return the analytics action we should track when user click on the {@link #getRetryActionText()}
		 */
		protected abstract IAnalyticsAppAction getRetryAnalyticsAction ();
		
		/**
		 * @return the text displayed when starting the QR code reader camera
		 * ex.: "Starting..." or "Please wait..."
		 */
		protected abstract String getStartingCameraText ();
		
	}
	
	/**
	 * The encapsulated UI, can be null when the camera is not started
	 */
	@Nullable
	private QRCodeReaderViewWrapperUI mUI = null;
	
	/**
	 * Default constructor
	 * @param context
	 */
	public QRCodeReaderViewWrapper ( Context context )
	{
		super( context );
	}
	
	/**
	 * Default constructor
	 * @param context
	 * @param attrs
	 */
	public QRCodeReaderViewWrapper ( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	/**
	 * Default constructor
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	public QRCodeReaderViewWrapper ( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
	}
	
	/**
	 * Start the qr code reader after the handler performCameraAction is completed
	 * @param _activity
	 * @param _wrapper
	 * @param _handler
	 * @param _mUI
	 */
	private static void postStartCamera (
			@NonNull final Activity _activity,
			@NonNull final QRCodeReaderViewWrapper _wrapper,
			@NonNull final QRCodeReaderViewWrapperHandler _handler,
			@NonNull final QRCodeReaderViewWrapperUI _mUI
	)
	{
		try {
			
			// The Runnable is not run here; it runs later from surfaceCreated, after this method
			// has returned, if the camera fails to open.
			_mUI.initializeQRCodeReaderView(
					_handler,
					new Runnable() {
						@Override
						public void run ()
						{
							setCameraErrorUIState( _activity, _wrapper, _handler, _mUI );
						}
					}
			);
			
			// Note: if everything is fine, we only need to hide the retry button
			if ( !_mUI.isCameraSuccessfullyStarted() ) {
				// Clearing mUI makes the next startCamera remove all children and inflate a fresh
				// UI.
				_wrapper.mUI = null;
				setCameraErrorUIState( _activity, _wrapper, _handler, _mUI );
				return;
			}
			// On success only the button is hidden; the reader view stays underneath it.
			_mUI.actionButton.setVisibility( INVISIBLE );
			
		}catch ( Throwable t ) {
			// Any setup failure shows the error dialog and the retry button, but keeps mUI. A
			// retry then reuses the same inflated UI.
			setCameraErrorUIState( _activity, _wrapper, _handler, _mUI );
			t.printStackTrace();
		}
	}
	
	/**
	 * Note: this set the camera error UI, but do not "destruct" the mUI instance
	 * @param _activity
	 * @param _wrapper
	 * @param _handler
	 * @param ui
	 */
	private static void setCameraErrorUIState (
			@NonNull final Activity _activity,
			@NonNull final QRCodeReaderViewWrapper _wrapper,
			@NonNull final QRCodeReaderViewWrapperHandler _handler,
			@NonNull final QRCodeReaderViewWrapperUI ui
	)
	{
		// show an alert to the users
		AndroidUtils.showOLLDialog( new AndroidUtils.OLLDialogParams( _activity )
		.setMessage( _handler.getCameraStartErrorText() )
		);
		
		// Set retry button
		ui.actionButton.setText( _handler.getRetryActionText() );
		// The button was disabled while the camera was starting; it has to be re-enabled so the
		// retry can be tapped.
		ui.actionButton.setEnabled( true );
		ui.actionButton.setVisibility( VISIBLE );
		ui.actionButton.setOnClickListener( new OLLAOnClickListener( _handler.getRetryAnalyticsAction() ) {
			@Override
			public void onClickImpl ( View v, OLLAUIActionListenerCallback callback )
			{
				// Retry goes back through startCamera, so the handler's prerequisite checks in
				// performCameraAction run again.
				_wrapper.startCamera( _activity, _handler );
				callback.onUIActionCompleted();
			}
		});
	}
	
	/**
	 * Tries to start the camera
	 * 
	 * @param _activity
	 * @param _handler
	 */
	public synchronized void startCamera ( @NonNull final Activity _activity, @NonNull final QRCodeReaderViewWrapperHandler _handler )
	{
		// Nothing starts unless the handler runs this Runnable. The lock is held only while
		// performCameraAction runs; the Runnable may run later, outside it.
		_handler.performCameraAction( new Runnable() {
			@Override
			public void run ()
			{
				// This covers the first start and any start after mUI was cleared. It drops
				// whatever the wrapper holds before inflating.
				if ( mUI == null ) {
					removeAllViews();
					mUI = new QRCodeReaderViewWrapperUI( QRCodeReaderViewWrapper.this );
				}
				
				// The button stays visible but disabled while starting, so it cannot trigger a
				// second start.
				mUI.actionButton.setVisibility( VISIBLE );
				mUI.actionButton.setEnabled( false );
				mUI.actionButton.setText( _handler.getStartingCameraText() );
				postStartCamera( _activity, QRCodeReaderViewWrapper.this, _handler, mUI );
			}
		});
	}
	
	/**
	 * Stops the camera
	 */
	public synchronized void stopCamera ()
	{
		if ( this.mUI == null ) {
			// With no UI instance, the camera has not been started, so there is nothing to stop.
			return; // if no UI instance, camera is not started
		}
		
		this.mUI.qrCodeReaderView.stopCamera();
	}
	
	/**
	 * This class contains all the important UI components
	 * It is the only member of the wrapper
	 */
	private final static class QRCodeReaderViewWrapperUI
	{
		/**
		 * The root view, as defined in the layout file
		 */
		@NonNull
		private final FrameLayout rootView;
		
		/**
		 * The retry button on top of the qrcode reader view, displayed when the camera is not loaded
		 */
		@NonNull
		final TextView actionButton;
		
		/**
		 * True when the camera is successfully started
		 */
		private boolean cameraSuccessfullyStarted = false;
		
		/**
		 * The QRCodeReaderView, inflated when needed
		 */
		@Nullable
		QRCodeReaderView qrCodeReaderView = null;
		
		/**
		 * Constructor
		 * @param mainView
		 */
		QRCodeReaderViewWrapperUI ( @NonNull FrameLayout mainView )
		{
			// With a non-null root, inflate attaches the layout and returns that root. rootView is
			// therefore the wrapper itself, not the layout's top view.
			this.rootView = (FrameLayout)View.inflate( mainView.getContext(), R.layout.component_qrcodereaderview_wrapper, mainView );
			this.actionButton = (TextView)mainView.findViewById( R.id.component_qrcodereaderview_wrapper_actionbutton );
		}
		
		/**
		 * Initializes a new QR code reader view inside the root view
		 *
		 * @param _handler
		 * @param _surfaceCreationFailedRunnable
		 */
		void initializeQRCodeReaderView (
				@NonNull final QRCodeReaderViewWrapperHandler _handler,
				@NonNull final Runnable _surfaceCreationFailedRunnable
		)
		{
			// The camera is opened when the surface is created, after initializeQRCodeReaderView
			// has returned, so failures are caught here instead of by the caller.
			this.qrCodeReaderView = new QRCodeReaderView( this.rootView.getContext() ) {
				@Override
				public void surfaceCreated ( SurfaceHolder surfaceHolder )
				{
					try {
						super.surfaceCreated( surfaceHolder );
					}catch ( Throwable t ) {
						t.printStackTrace();
						// Note: the camera may fail to start while the surface is created
						QRCodeReaderViewWrapperUI.this.cameraSuccessfullyStarted = false;
						_surfaceCreationFailedRunnable.run();
					}
				}
			};

			// remove all children other than actionButton
			while ( this.rootView.getChildCount() > 1 ) {
				this.rootView.removeViewAt( 0 );
			}
			// Index 0 puts the reader below the action button in drawing order.
			this.rootView.addView( this.qrCodeReaderView, 0, new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
			
			this.qrCodeReaderView.setTorchEnabled( false );
			// Autofocus is retriggered every 10 ms.
			this.qrCodeReaderView.setAutofocusInterval( 10L ); // Times in ms
			this.qrCodeReaderView.setOnQRCodeReadListener( new QRCodeReaderView.OnQRCodeReadListener() {
				@Override
				public void onQRCodeRead ( String text, PointF[] points )
				{
					// Only the decoded text is forwarded; the point positions are dropped.
					_handler.qrCodeRead( text );
				}
			});
			
			// Set once the view is configured; a later surfaceCreated failure sets it back to
			// false.
			this.cameraSuccessfullyStarted = true;
		}
		
		/**
		 * @return true when the camera is successfully started
		 */
		boolean isCameraSuccessfullyStarted ()
		{
			return this.cameraSuccessfullyStarted;
		}
		
	}
}
