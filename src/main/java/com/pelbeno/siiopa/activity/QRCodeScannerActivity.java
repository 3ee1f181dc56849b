/*
 * Scans QR codes with the camera and returns the decoded text to the caller. onResume starts the
 * scanner only when camera permission is granted, and creates a ZXingScannerView as the content
 * view if the layout gave none. Pause, stop and destroy each stop the camera preview and the
 * camera. A decoded non-empty code is returned with RESULT_OK under the "data" extra; back, or
 * declining to ask for permission again, returns RESULT_CANCELED.
 */
package com.pelbeno.siiopa.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.order.OrderView;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.StringUtils;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeScannerActivity extends BaseViewActivity implements ZXingScannerView.ResultHandler {

	/**
	 * Request code that onRequestPermissionsResult matches.
	 */
	private static final int REQUEST_CAMERA = 1;
	private ZXingScannerView mScannerView;
	/**
	 * Camera facing used for every start; it is static, so all instances share it.
	 */
	private static int camId = Camera.CameraInfo.CAMERA_FACING_BACK;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		// Takes the scanner from the layout; if there is none, startCamera creates one.
		mScannerView = (ZXingScannerView) findViewById(R.id.zxscan);

		// Permission is only requested here; the camera itself starts in onResume.
		if (!hasCameraAccessPermission()) {
			requestForCameraAccessPermission();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		QRCodeScannerActivity.this.finish();
	}

	private boolean hasCameraAccessPermission() {
		return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Requests the Camera Permission.
	 */
	private void requestForCameraAccessPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
				REQUEST_CAMERA);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Start camera on resume
		startCamera();
	}

	private void startCamera() {
		// Without permission nothing starts, and the scanner stays idle until a later onResume
		// after the permission is granted.
		if (hasCameraAccessPermission()) {
			// Create a new instance of the scanner view.
			if (mScannerView == null) {
				mScannerView = new ZXingScannerView(this);
				setContentView(mScannerView);
			}

			// Turn the flash off.
			mScannerView.setFlash(false);

			// Set the result handler to current activity.
			mScannerView.setResultHandler(this);

			// Start the camera preview.
			mScannerView.startCamera(camId);
		}
	}

	@Override
	public void onDestroy() {
		mScannerView.stopCameraPreview();
		mScannerView.stopCamera();
		mScannerView.destroyDrawingCache();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mScannerView.stopCameraPreview();
		mScannerView.stopCamera();
		super.onPause();
	}

	@Override
	public void onStop() {
		mScannerView.stopCameraPreview();
		mScannerView.stopCamera();
		super.onStop();
	}

	private void qrCodeSelected(String code) {
		// Empty codes are ignored and the activity stays open.
		if (StringUtils.isEmpty(code))
			return;

		Intent intent = new Intent(this, OrderView.class);
		intent.putExtra("data", code);
		setResult(RESULT_OK, intent);
		QRCodeScannerActivity.this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleResult(Result rawResult) {
		qrCodeSelected(rawResult.getText());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results for other request codes are ignored.
		if (requestCode != REQUEST_CAMERA) {
			return;
		}

		// Camera permission was denied: ask the user whether to request it again.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			PosMessageDialog.showSiiopaYesNoDialog(this, getString(R.string.Msg_To_Check_Camera_Permission)
					+ "\n" + getString(R.string.Confirm_Deny_Permission), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Button btn = (Button) v;

					// The No button requests the permission again; any other button cancels and
					// closes the scanner.
					if (btn.getText().equals(getString(R.string.No))) {
						requestForCameraAccessPermission();
					} else {
						QRCodeScannerActivity.this.setResult(RESULT_CANCELED);
						QRCodeScannerActivity.this.finish();
					}
				}
			});
		}
	}

	@Override
	public int getContentViewId() {
		return R.layout.qrcode_scanner_view;
	}
}
