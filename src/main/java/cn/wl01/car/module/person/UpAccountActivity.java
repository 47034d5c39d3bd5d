/*
 * Collects three vehicle photos, uploads the ones without a file id, and saves the resulting ids
 * as the car's documents. A tap on a card opens the shared GalleryDialog, whose camera and picker
 * results come back through onActivityResult. check counts the cards needing upload into
 * pendingUploads and then starts each upload; MyFileUpload decrements the count and records
 * failures in missFiles, and the last callback calls finishUp, which either saves through
 * modCarHttp or marks the failed cards. ConnectServer opens the submitted screen when the save
 * succeeds.
 */
package cn.wl01.car.module.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.CarCardPicsModRequest;
import cn.wl01.car.common.util.ActivitysUtil;
import cn.wl01.car.common.widget.GalleryDialog;
import cn.wl01.car.common.widget.PictureButton;
import cn.wl01.car.engine.FileUploadManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.CarCardPics;
import cn.wl01.car.entity.SysFile;
import cn.wl01.car.module.photo.PickPhotoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户升级：上传人车合影、车辆购置税证、车板照，存为车辆的证件后，
 * 到提交完毕界面(showType为2)发出升级申请
 */
public class UpAccountActivity extends BaseActivity {
	private PictureButton iv_card1;// 人车合影
	private PictureButton iv_card2;// 购置税证
	private PictureButton iv_card3;// 车板照
	private Button btn_next;
	/**
	 * Created once in initData and shared by all three cards.
	 */
	private GalleryDialog dialog;

	/** 还没回来的上传数 */
	private int pendingUploads = 0;
	/** 这一次上传失败的证件 */
	private List<PictureButton> missFiles = new ArrayList<PictureButton>();

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_up_account);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.upaccount_title));
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		iv_card1 = (PictureButton) findViewById(R.id.iv_card1);
		iv_card2 = (PictureButton) findViewById(R.id.iv_card2);
		iv_card3 = (PictureButton) findViewById(R.id.iv_card3);
		btn_next = (Button) findViewById(R.id.btn_next);
		iv_card1.setText(getString(R.string.register_upaccount_man_car));
		iv_card2.setText(getString(R.string.register_upaccount_car_tax));
		iv_card3.setText(getString(R.string.register_upaccount_car_board));
		iv_card1.setOnClickListener(this);
		iv_card2.setOnClickListener(this);
		iv_card3.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void initData() {
		dialog = new GalleryDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_card1:
			ActivitysUtil.setPicture(dialog, iv_card1, R.drawable.renche, R.string.car_renche);
			break;
		case R.id.iv_card2:
			ActivitysUtil.setPicture(dialog, iv_card2, R.drawable.gouzhi, R.string.car_chelianggouzhi);
			break;
		case R.id.iv_card3:
			ActivitysUtil.setPicture(dialog, iv_card3, R.drawable.cheban, R.string.car_cheban);
			break;
		case R.id.btn_next:
			// All three photos are required before any upload starts.
			if ("".equals(iv_card1.getValue()) || "".equals(iv_card2.getValue())
					|| "".equals(iv_card3.getValue())) {
				showToastShort(getString(R.string.upaccount_empty));
			} else {
				check();
			}
			break;
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 201:
			// 拍照：没拍成时删掉为拍照建的临时文件
			String mCurrentPhotoPath = dialog.getCurrentPhotoPath();
			if (resultCode == RESULT_OK) {
				PickPhotoUtil.galleryAddPic(this, mCurrentPhotoPath);
				dialog.setImageView(mCurrentPhotoPath);
			} else {
				PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);
			}
			break;
		case 202:
			// Only these two result codes act; any other result leaves the image as it was.
			if (resultCode == 2023) {// 删除
				dialog.setImageView("");
			} else if (resultCode == 2021 && data != null) {
				dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 先数出要上传的证件再开始上传，全部回来后在finishUp里继续；都已上传过时直接保存
	 */
	private void check() {
		// Reset on each run, so failures from an earlier attempt are not reported again.
		missFiles.clear();
		pendingUploads = 0;
		PictureButton[] cards = { iv_card1, iv_card2, iv_card3 };
		for (PictureButton card : cards) {
			if (needUp(card)) {
				pendingUploads++;
			}
		}
		// Every photo already has an id, e.g. after uploads that succeeded but a save the server
		// refused, so only the save is repeated.
		if (pendingUploads == 0) {
			modCarHttp();
			return;
		}
		popDialog.show(this, 1, getString(R.string.waiting_up));
		// Counting is finished before the first upload starts; a callback arriving in between
		// could otherwise see zero and call finishUp while uploads are still running.
		for (PictureButton card : cards) {
			if (needUp(card)) {
				FileUploadManager.uploadWithWatermark(this, card, card.getValue(), new MyFileUpload());
			}
		}
	}

	/**
	 * 有本地图片且还没有文件id
	 */
	private boolean needUp(PictureButton card) {
		// A card whose id is empty or "0" counts as not uploaded; after a success setPicId fills
		// it, so a retry re-sends only the failed cards: if card 2 alone failed, the next tap
		// uploads card 2 alone.
		return !"".equals(card.getValue())
				&& (TextUtils.isEmpty(card.getPicId()) || "0".equals(card.getPicId()));
	}

	/**
	 * 有上传失败的证件时提示重新上传，否则保存证件
	 */
	private void finishUp() {
		popDialog.hide();
		if (missFiles.size() == 0) {
			modCarHttp();
		} else {
			String temp = "";
			for (PictureButton obj : missFiles) {
				obj.setMissPicture();
				temp = temp + obj.getText() + "、";
			}
			// Each name is followed by 、; the substring drops the last one, and missFiles is
			// non-empty here, so the string has at least that one character.
			showToastLong(temp.substring(0, temp.length() - 1)
					+ getString(R.string.register_upaccount_up_again));
		}
	}

	private void modCarHttp() {
		CarCardPics pics = new CarCardPics();
		pics.setMancarId(iv_card1.getPicId());
		pics.setVhcPurchaseTaxId(iv_card2.getPicId());
		pics.setSweepId(iv_card3.getPicId());
		// The ids are sent under the logged-in user's vehicle id, each as the card holds it.
		CarCardPicsModRequest request = new CarCardPicsModRequest(myuser.getUserInfo().getVhcId() + "", pics);
		ClientAPI.requestAPIServer(this, request.getMap(), new ConnectServer());
	}

	private class MyFileUpload implements FileUploadManager.FileUploadCallBack {
		@Override
		public void onSuccess(Object key, SysFile file) {
			// Success and failure both decrement before the zero check, so finishUp runs once,
			// when the last upload answers either way.
			pendingUploads--;
			PictureButton pbtn = (PictureButton) key;
			pbtn.setSucessPicture();
			pbtn.setPicId(file.getId());
			if (pendingUploads == 0) {
				finishUp();
			}
		}

		@Override
		public void onFailure(Object key, String msg) {
			pendingUploads--;
			missFiles.add((PictureButton) key);
			if (pendingUploads == 0) {
				finishUp();
			}
		}
	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		@Override
		public void onStart() {
			popDialog.show(UpAccountActivity.this, 1, getString(R.string.waiting_up));
			// Next stays disabled while the save is pending, so it cannot be sent twice; onFinish
			// enables it again.
			btn_next.setEnabled(false);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
			btn_next.setEnabled(true);
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				Bundle data = new Bundle();
				data.putInt("showType", 2);
				data.putString("carNo", myuser.getUserInfo().getName());
				startActivity(RegistSubmitActivity.class, data);
				// Finished after starting the next screen, so back does not return here.
				iActManage.finishActivity(UpAccountActivity.this);
			} else {
				showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss), reobj.getDescription());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			showTiShiDialog(getString(R.string.register_dlg_tishi_title_miss),
					getString(R.string.net_timeout_error));
		}
	}
}
