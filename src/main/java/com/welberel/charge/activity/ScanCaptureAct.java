/*
 * Scans a QR code from the camera preview and finishes with the decoded text. The camera and the
 * preview surface can become ready in either order. onResume opens the camera, the SurfaceHolder
 * callbacks track hasSurface, and startPreview runs from whichever of openCamera or surfaceCreated
 * finds both ready. Each preview frame goes through decode. The first success sets decoded,
 * returns the text as the activity result and finishes.
 */
package com.welberel.charge.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.example.chargetwo.util.UIUtil;
import com.echongdian.charge.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码: camera preview frames (NV21) are decoded with zxing; the text is returned as the
 * extra SCAN_RESULT with RESULT_OK.
 */
public class ScanCaptureAct extends BaseActivity implements SurfaceHolder.Callback {
	private static final String SCAN_RESULT = "SCAN_RESULT";
	private static final String TAG = "ScanCaptureAct";

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	/** 已解出结果, 后面的帧不再处理 */
	private boolean decoded;
	/**
	 * One reader is reused for every frame. Its hints must be set in onCreate before any frame
	 * reaches decode.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			// Frames keep arriving until onPause closes the camera. Without this flag, a second
			// match could set the result and call finish again.
			if (decoded) {
				return;
			}
			// 帧的宽高按相机当前的预览尺寸
			Camera.Size size = cam.getParameters().getPreviewSize();
			String text = decode(data, size.width, size.height);
			if (text != null) {
				decoded = true;
				Intent intent = new Intent();
				intent.putExtra(SCAN_RESULT, text);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_scan_capture);
		super.onCreate(savedInstanceState);
		setTitle();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only QR codes are tried. TRY_HARDER uses the slower, more thorough search, and UTF-8 is
		// used for text that declares no charset.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scan_capture_preview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	public void setTitle() {
		((TextView) findViewById(R.id.title)).setText(R.string.scan_capture_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	/**
	 * 打开相机并设置预览回调; 预览在 surface 可用时开始
	 */
	private void openCamera() {
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Camera.open() returns null when the device has no back-facing camera and throws a
		// RuntimeException when the camera cannot be opened. Both cases end here with camera still
		// null.
		if (camera == null) {
			UIUtil.toastShort("相机打开失败,请检查相机是否可正常使用");
			finish();
			return;
		}
		// 竖屏显示
		camera.setDisplayOrientation(90);
		// The 90-degree turn above affects only the on-screen preview. Frames handed to
		// previewCallback keep the sensor's orientation.
		camera.setPreviewCallback(previewCallback);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			// The holder must be attached before startPreview. An IOException is only logged,
			// which leaves the screen without a preview.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "预览失败", e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed before release so that no frame arrives for a released
			// camera. The field is set to null so that openCamera and surfaceCreated see the
			// camera as closed.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 解析一帧 NV21 数据 (前 width*height 字节为亮度), 没有二维码时返回 null
	 */
	private String decode(byte[] data, int width, int height) {
		// The crop covers the whole frame (left 0, top 0, full width and height), and the image is
		// not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			// decodeWithState keeps using the hints from setHints instead of setting them up again
			// for each call. A frame with no code throws a ReaderException, which is mapped to
			// null.
			Result result = reader.decodeWithState(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Clears the reader's per-decode state after every frame, whether it matched or not,
			// so partial results from one frame do not carry into the next.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The preview starts here only if onResume has already opened the camera. Otherwise
		// openCamera starts it once the camera exists.
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 预览尺寸由相机决定, surface 尺寸变化不需处理
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not stopped here; onPause releases it.
		hasSurface = false;
	}
}
