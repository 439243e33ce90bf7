package com.ixnovo.extra;

import android.app.Activity;
import android.content.Intent;

import standin.camera.BarcodeCamera;

/**
 * Reads a barcode with the camera and hands it back in the "barcode" extra with result code 612.
 * Back leaves without a code.
 */
public class BarcodeScanActivity extends Activity implements BarcodeCamera.PreviewCallback {

	public static final int RESULT_BARCODE = 612;

	private BarcodeCamera mCamera;

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = BarcodeCamera.open();
		mCamera.startPreview(this);
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(BarcodeCamera.Frame frame) {
		String code = frame.getCode();
		if (code != null && !code.isEmpty() && !isFinishing()) {
			Intent data = new Intent();
			data.putExtra("barcode", code);
			setResult(RESULT_BARCODE, data);
			finish();
		}
	}
}
