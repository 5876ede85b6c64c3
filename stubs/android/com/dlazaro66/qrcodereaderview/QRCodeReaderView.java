package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for David Lázaro's QRCodeReaderView (com.dlazaro66.qrcodereaderview.QRCodeReaderView): the camera
 * preview that decodes QR codes. There is no camera here: the text of a QR code shown to it is given to
 * readQRCode, and while its preview runs (from its creation or surfaceCreated until stopCamera or
 * surfaceDestroyed) it hands that text to its listener.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback {

	public interface OnQRCodeReadListener {
		/** @param points where the code's finder patterns are in the preview: none without a camera image */
		void onQRCodeRead(String text, PointF[] points);
	}

	private OnQRCodeReadListener onQRCodeReadListener = null;
	private boolean previewRunning = true;
	private boolean torchEnabled = false;
	private long autofocusIntervalMillis = 0;

	public QRCodeReaderView(Context context) {
		super(context);
		this.getHolder().addCallback(this);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener _listener) {
		this.onQRCodeReadListener = _listener;
	}

	public void setTorchEnabled(boolean _enabled) {
		// Only stored; the library's view switches the camera torch on or off.
		this.torchEnabled = _enabled;
	}

	public void setAutofocusInterval(long _intervalMillis) {
		this.autofocusIntervalMillis = _intervalMillis;
	}

	/** Stops the preview: no code is read until the surface is created again */
	public void stopCamera() {
		this.previewRunning = false;
	}

	/** The camera sees a QR code holding _text */
	public void readQRCode(String _text) {
		if (this.previewRunning && this.onQRCodeReadListener != null) {
			this.onQRCodeReadListener.onQRCodeRead(_text, new PointF[0]);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.previewRunning = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.previewRunning = false;
	}
}
