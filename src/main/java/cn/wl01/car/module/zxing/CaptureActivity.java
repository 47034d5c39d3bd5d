/*
 * Decodes a QR code from a picture the user picks. initData creates the QRHelper and opens the
 * picker at once, and the pick button reopens it. onActivityResult loads the chosen image at
 * reduced size, shows it, passes it to QRHelper.parseQR and sets the activity result: RESULT_OK
 * with the text under "result", or RESULT_CANCELED when the image cannot be read or holds no code.
 * The result is set but the screen stays open, so the user can pick again before leaving with the
 * back button.
 */
package cn.wl01.car.module.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.module.zxing.utils.QRHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * 扫一扫：从设备选一张图片，用QRHelper读出里面二维码的文字，显示出来，
 * 并作为结果("result")返回给打开它的界面
 */
public class CaptureActivity extends BaseActivity {
	/**
	 * Request code checked in onActivityResult to recognise the picker's reply.
	 */
	private static final int REQUEST_PICK = 1;
	/** 解码前把图片缩到边长不超过这个像素 */
	private static final int MAX_SIZE = 1024;

	private ImageView iv_capture;
	private TextView tv_capture_result;
	private QRHelper qrHelper;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.capture_title));
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		findViewById(R.id.btn_capture_pick).setOnClickListener(this);
		iv_capture = (ImageView) findViewById(R.id.iv_capture);
		tv_capture_result = (TextView) findViewById(R.id.tv_capture_result);
	}

	@Override
	public void initData() {
		// qrHelper must exist before the picker replies, so it is created before pickImage is
		// called.
		qrHelper = new QRHelper();
		pickImage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_capture_pick:
			pickImage();
			break;
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a reply without a URI, is ignored and leaves any earlier result in
		// place.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			Bitmap bitmap = loadBitmap(data.getData());
			if (bitmap == null) {
				// An unreadable image resets the result to cancelled, the same as when no code is
				// found.
				setResult(RESULT_CANCELED, null);
				showToastShort(getString(R.string.capture_none));
				return;
			}
			iv_capture.setImageBitmap(bitmap);
			String result = qrHelper.parseQR(bitmap);
			if (result == null) {
				tv_capture_result.setText("");
				setResult(RESULT_CANCELED, null); // 不带回上次识别的结果
				showToastShort(getString(R.string.capture_none));
			} else {
				tv_capture_result.setText(result);
				Intent intent = new Intent();
				intent.putExtra("result", result);
				setResult(RESULT_OK, intent);
			}
		}
	}

	/**
	 * 读出图片，大图按2的倍数缩小；读不出时为null
	 */
	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size and decodes no pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The sample doubles until both sides divided by it are at most MAX_SIZE; e.g.
			// 3000x2000 goes 1 -> 2 (1500x1000) -> 4 (750x500), so the sample is 4. If the size
			// could not be read, the loop ends at 1.
			int sample = 1;
			while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			// decodeStream can still return null for data it cannot decode, which the caller
			// treats as a read failure.
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			// Failure to open or close the stream also yields null.
			return null;
		}
	}
}
