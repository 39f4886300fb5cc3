/*
 * Asks the system camera for a photo, reads a QR code from the returned bitmap with ZXing and
 * hands the text back to the caller. onCreate starts the camera once, and onActivityResult takes
 * the bitmap and passes it to decodeQr. The exit paths shown all set a result before finishing:
 * RESULT_OK with "result" after a photo, and RESULT_CANCELED when no camera exists, the photo is
 * declined or the back row is pressed.
 */
package com.alvizo.abt.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvizo.abt.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：用相机拍下二维码，解出其中的文字，放在 extra "result" 里返回（没有二维码时为 ""）
 */
public class CaptureActivity extends ActionBarActivity {
	@ViewInject(R.id.ll_back)
	LinearLayout llBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_qr);
		ViewUtils.inject(this);
		// Runs only on a fresh start; after the activity is recreated the camera request is
		// already under way, and starting it again would open a second camera.
		if (savedInstanceState == null) {
			openCamera();
		}
	}

	/**
	 * 打开相机拍照，照片由相机在返回的 "data" 里给出
	 */
	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// Request code 1 is matched in onActivityResult, which ignores results with any other
			// code.
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			if (data != null && data.getExtras() != null) {
				// Without EXTRA_OUTPUT the camera returns only a small thumbnail in "data", so
				// decoding works on that low-resolution image.
				bitmap = (Bitmap) data.getExtras().get("data");
			}
			Intent intent = new Intent();
			intent.putExtra("result", decodeQr(bitmap));
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * 解析图片中的二维码，没有找到时返回 ""
	 */
	public String decodeQr(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Copies every ARGB pixel row by row, with a stride equal to the width, into one array;
		// for example a 200×150 bitmap gives 30000 ints, which RGBLuminanceSource turns into grey
		// levels.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			// ReaderException covers a missing code as well as checksum and format failures, so
			// each of these becomes "".
			return "";
		}
	}

	@OnClick(R.id.ll_back)
	public void back(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
