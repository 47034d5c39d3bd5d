/*
 * Picks a picture for one PictureButton at a time through a dialog at the screen bottom. show
 * records the button, then either opens the dialog or, in read-only mode, goes straight to
 * PhotoSelectActivity. The camera option writes to a new file under the public pictures directory
 * and remembers its path; the album option opens GalleryActivity. The host activity must route
 * onActivityResult back by request code, reading getCurrentPhotoPath for camera results and
 * passing the chosen path to setImageView, which updates whichever button show recorded last.
 */
package cn.wl01.car.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.module.photo.GalleryActivity;
import cn.wl01.car.module.photo.PhotoSelectActivity;

import java.io.File;

/**
 * 给一个PictureButton选图片的底部对话框：拍照(请求码201)或从相册选(请求码202)。
 * 结果回到activity的onActivityResult，由它调用getCurrentPhotoPath和setImageView把图片放回按钮。
 */
public class GalleryDialog implements View.OnClickListener {
	private static final int REQUEST_CAMERA = 201;
	private static final int REQUEST_ALBUM = 202;

	private Activity mActivity;
	private Dialog mDialog;
	private TextView tv_tishi;
	private ImageView iv_example;
	/**
	 * 正在选图片的按钮
	 */
	private PictureButton mButton;
	/**
	 * 拍照时照片要存的路径
	 */
	private String mCurrentPhotoPath = "";

	public GalleryDialog(Activity activity) {
		this.mActivity = activity;
		// The translucent style, transparent background, bottom gravity and full width together
		// make the dialog appear as a sheet along the screen bottom.
		mDialog = new Dialog(activity, R.style.TranslucentDialog);
		mDialog.setContentView(R.layout.widget_gallery_dialog);
		Window window = mDialog.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		tv_tishi = (TextView) mDialog.findViewById(R.id.gdlg_tishi);
		iv_example = (ImageView) mDialog.findViewById(R.id.gdlg_example);
		mDialog.findViewById(R.id.gdlg_camera).setOnClickListener(this);
		mDialog.findViewById(R.id.gdlg_album).setOnClickListener(this);
		mDialog.findViewById(R.id.gdlg_cancel).setOnClickListener(this);
	}

	/**
	 * 为pbtn选图片。exampleId是示例图，tishiId是提示文字，0表示没有。
	 * canEdit为false时只能查看：直接打开按钮现有的图片，不给删除。
	 */
	public void show(PictureButton pbtn, int exampleId, int tishiId, boolean canEdit) {
		// Recorded before either branch, so setImageView also knows its target after read-only
		// viewing.
		this.mButton = pbtn;
		if (!canEdit) {
			Intent intent = new Intent(mActivity, PhotoSelectActivity.class);
			intent.putExtra("pickphoto_local_tag", pbtn.getValue());
			intent.putExtra("pickphoto_showdel", false);
			// Read-only viewing reuses the album request code, so its result is handled the same
			// way as an album pick.
			mActivity.startActivityForResult(intent, REQUEST_ALBUM);
			return;
		}
		// 0 means no resource, because a valid resource id is never 0.
		if (exampleId != 0) {
			iv_example.setImageResource(exampleId);
			iv_example.setVisibility(View.VISIBLE);
		} else {
			iv_example.setVisibility(View.GONE);
		}
		if (tishiId != 0) {
			tv_tishi.setText(tishiId);
			tv_tishi.setVisibility(View.VISIBLE);
		} else {
			tv_tishi.setVisibility(View.GONE);
		}
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Dismisses for every button, so cancel needs no case of its own.
		mDialog.dismiss();
		switch (v.getId()) {
		case R.id.gdlg_camera:
			takePhoto();
			break;
		case R.id.gdlg_album:
			mActivity.startActivityForResult(new Intent(mActivity, GalleryActivity.class), REQUEST_ALBUM);
			break;
		default:
			break;
		}
	}

	/**
	 * 照片存到相册目录下的新文件，路径留给getCurrentPhotoPath
	 */
	private void takePhoto() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Creates the pictures directory if it is not there yet.
		dir.mkdirs();
		// A millisecond timestamp in the name keeps successive photos in separate files.
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		// The path is saved before the camera starts, so the result handler does not depend on the
		// result intent to locate the photo.
		mCurrentPhotoPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		mActivity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 最近一次拍照的照片路径
	 */
	public String getCurrentPhotoPath() {
		return mCurrentPhotoPath;
	}

	/**
	 * 把选到的图片放到正在选图片的按钮上；""表示删除图片。换了图片后文件id清空，等待重新上传。
	 */
	public void setImageView(String path) {
		// Does nothing until show has recorded a button.
		if (mButton == null) {
			return;
		}
		if (path == null) {
			path = "";
		}
		// Picking the same path again keeps the existing picture id, so the image is not marked
		// for upload again.
		if (!path.equals(mButton.getValue())) {
			mButton.setPicture(path);
			// Clearing the id marks the new image as not yet uploaded.
			mButton.setPicId("");
		}
	}
}
