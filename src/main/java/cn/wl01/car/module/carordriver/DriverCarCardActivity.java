/*
 * Collects three driver document photos (licence, ID card, head photo) and submits their uploaded
 * file ids to the server. When no driverId extra arrives, it runs as registration: picture paths
 * and ids are kept as a local draft in SavaFillMsgDao under two group keys, and are restored on
 * open and saved on back. With a driverId, it loads the driver's pictures from the server and
 * submits only changed ones as a modification. Submitting first counts and uploads photos that
 * lack an id. The upload callbacks then count down to finishUp, which registers or modifies.
 * Worker threads hand results to the UI thread through the Handler.
 */
package cn.wl01.car.module.carordriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.DriverCarCardGetRequest;
import cn.wl01.car.common.http.request.DriverCarCardRequest;
import cn.wl01.car.common.http.request.DriverCardPicsModRequest;
import cn.wl01.car.common.util.ActivitysUtil;
import cn.wl01.car.common.widget.GalleryDialog;
import cn.wl01.car.common.widget.PictureButton;
import cn.wl01.car.db.dao.SavaFillMsgDao;
import cn.wl01.car.db.sharedpreferences.KVUsers;
import cn.wl01.car.engine.FileUploadManager;
import cn.wl01.car.engine.VhcStatusManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.DriveCardPics;
import cn.wl01.car.entity.PictureItem;
import cn.wl01.car.entity.SysFile;
import cn.wl01.car.module.photo.PickPhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DriverCarCardActivity extends BaseActivity {
	/**
	 * These values serve both as Handler message codes and as ConnectServer types that pick the
	 * branch in doSucess and doFail.
	 */
	private final int CALLBACK_GET_PICID = 0;
	private final int CALLBACK_MOD_DRIVER = 1;
	private final int CALLBACK_REGIST_DRIVER = 2;
	/**
	 * DAO group keys: one holds local picture paths, the other uploaded file ids, each keyed by
	 * widget name such as "iv_card1".
	 */
	private final String CARNOREGIST = "regist_driver_carcard";
	private final String CARNOREGISTID = "regist_driver_carcard_id";
	private PictureButton iv_card1, iv_card3, iv_card4;
	private Button btn_next, bn_back;
	private String mobile = "";
	private GalleryDialog dialog;
	private String driver_id = "";// 司机id
	/**
	 * Set true when server data loads or any card is not approved; it also lets the head photo be
	 * submitted whatever its status.
	 */
	private boolean is_mod = false;// 是否是修改信息
	// ------数据库
	private HashMap<String, String> mapPath;
	private HashMap<String, String> mapId;
	private SavaFillMsgDao sdbObject;
	private KVUsers kv;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_driver_carcard2);
	}

	@Override
	public void initUI() {
		// Without a logged-in user the login prompt is shown and the screen closes, leaving the
		// views unbound.
		if (myuser == null) {
			needLogin();
			finish();
		} else {
			bn_back = (Button) findViewById(R.id.tv_title_bar_cancel);
			btn_next = (Button) findViewById(R.id.btn_mod);
			iv_card1 = (PictureButton) findViewById(R.id.iv_card1);
			iv_card3 = (PictureButton) findViewById(R.id.iv_card3);
			iv_card4 = (PictureButton) findViewById(R.id.iv_card4);
			((TextView) findViewById(R.id.tv_title_bar_title)).setText("司机证件照");
			iv_card1.setOnClickListener(this);
			iv_card3.setOnClickListener(this);
			iv_card4.setOnClickListener(this);
			btn_next.setOnClickListener(this);
			bn_back.setOnClickListener(this);
		}
	}

	@Override
	public void initData() {
		sdbObject = new SavaFillMsgDao(mApplication);
		kv = new KVUsers(this);
		// Missing extras leave driver_id empty, which selects the registration (local draft) mode
		// everywhere below.
		Bundle bdata = getIntent().getExtras();
		if (bdata != null) {
			mobile = bdata.getString("mobile");
			driver_id = bdata.getString("driverId");// 司机id
		}
		dialog = new GalleryDialog(this);
		// Must run after sdbObject and dialog are created, since both modes use them.
		getData();
	}

	private void getData() {// 从本地获取数据
		// The DAO is read off the UI thread; the message lets the handler hide the progress dialog
		// and fill the views on the UI thread.
		if (TextUtils.isEmpty(driver_id)) {
			popDialog.show(this, 1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					mapPath = sdbObject.getWidgetValue(CARNOREGIST);
					mapId = sdbObject.getWidgetValue(CARNOREGISTID);
					sendEmptyMessage(CALLBACK_GET_PICID);
				}
			}).start();
		} else {// 请求服务器
			getHttp();
		}
	}

	private void getHttp() {// 获取司机图片
		// The response comes back to ConnectServer as CALLBACK_GET_PICID, which fills the cards
		// through setPics.
		DriverCarCardGetRequest request = new DriverCarCardGetRequest(driver_id);
		ClientAPI.requestAPIServer(this, request.getMap(), new ConnectServer(
				CALLBACK_GET_PICID));
	}

	private void modDriverHttp() {// 请求服务器修改司机图片
		// Null means no card qualifies, so no request is sent.
		DriveCardPics pics = checkDriverdPic();// 拿到要修改的司机及其id
		if (pics != null) {
			DriverCardPicsModRequest request = new DriverCardPicsModRequest(
					myuser.getUserInfo().getVhcId() + "", driver_id, pics);
			ClientAPI.requestAPIServer(this, request.getMap(),
					new ConnectServer(CALLBACK_MOD_DRIVER));
		} else {
			showToastLong("您还没有修改");
		}

	}

	/**
	 * Reads the three ids from mapId, so mapId must already be loaded from the draft or re-read by
	 * saveData(true).
	 */
	private void registDriverHttp() {
		DriverCarCardRequest request = new DriverCarCardRequest(myuser
				.getUserInfo().getUserId()
				+ "", mobile, mapId.get("iv_card1"),
				mapId.get("iv_card3"), mapId.get("iv_card4"));
		ClientAPI.requestAPIServer(this, request.getMap(), new ConnectServer(
				CALLBACK_REGIST_DRIVER));
	}

	/**
	 * @description 记录修改的司机及其id
	 */
	private DriveCardPics checkDriverdPic() {
		// A card counts as changed only if its status is -1 or -2 and its int state is 1, which
		// MyFileUpload sets after a successful upload. Example: licence rejected (-1) and
		// re-uploaded gives its id; ID card approved (1) is left out.
		DriveCardPics pics = new DriveCardPics();
		boolean changed = false;// 是否有修改
		if ((iv_card1.getStatus() == -1 || iv_card1.getStatus() == -2)
				&& iv_card1.getIntState() == 1) {
			pics.setDriverLicenceId(iv_card1.getPicId());
			changed = true;
		}
		if ((iv_card3.getStatus() == -1 || iv_card3.getStatus() == -2)
				&& iv_card3.getIntState() == 1) {
			pics.setDriverIdcardId(iv_card3.getPicId());
			changed = true;
		}
		if ((iv_card4.getStatus() == -1 || iv_card4.getStatus() == -2 || is_mod)
				&& iv_card4.getIntState() == 1) {
			pics.setDriverHeaderId(iv_card4.getPicId());
			changed = true;
		}
		if (!changed)
			pics = null;
		return pics;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_card1:
			// Status 1 (approved) matches neither branch, so an approved card cannot be changed;
			// status 0 calls the overload with a false flag.
			if (iv_card1.getStatus() == -1 || iv_card1.getStatus() == -2) // 如果不合格直接跳转到相机
				ActivitysUtil.setPicture(dialog, iv_card1, R.drawable.jiashi,
						R.string.car_jiashi);
			else if (iv_card1.getStatus() == 0)// 有文字时
				ActivitysUtil.setPicture(dialog, iv_card1, R.drawable.jiashi,
						R.string.car_jiashi, false);
			break;
		case R.id.iv_card3:
			if (iv_card3.getStatus() == -1 || iv_card3.getStatus() == -2) // 如果不合格直接跳转到相机
				ActivitysUtil.setPicture(dialog, iv_card3, R.drawable.shenfen,
						R.string.car_shenfen);
			else if (iv_card3.getStatus() == 0)
				ActivitysUtil.setPicture(dialog, iv_card3, R.drawable.shenfen,
						R.string.car_shenfen, false);
			break;
		case R.id.iv_card4:
			ActivitysUtil
					.setPicture(dialog, iv_card4, R.drawable.geren,
							R.string.car_man_tx);// 个人正面照不管
																// 合不合格直接跳转到相机
			break;
		case R.id.btn_mod:
			check();
			break;
		case R.id.tv_title_bar_cancel:
			// Saves the draft before leaving, matching the hardware back key in onKeyDown.
			saveData(false);
			cancelActivity();
			break;
		}
	}

	private void cancelActivity() {
		// When the vehicle status reports city status 0, its activity is opened before this one
		// closes.
		if (VhcStatusManager.getVs() != null
				&& VhcStatusManager.getVs().getCity_status() == 0) {
			VhcStatusManager.openActivity(this);
			iActManage.finishActivity(this);
		} else {
			iActManage.finishActivity(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Both request codes report to GalleryDialog, which holds the card being edited; a
		// cancelled capture deletes its temporary file.
		case 201:// 拍照
			String mCurrentPhotoPath = dialog.getCurrentPhotoPath();// 获取当前图片路径
			if (resultCode == Activity.RESULT_OK) {// 表示拍照成功
				PickPhotoUtil.galleryAddPic(this, mCurrentPhotoPath);
				dialog.setImageView(mCurrentPhotoPath);
			} else {// 表示拍照失败
				PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);
			}
			break;
		case 202:// 选择本地图片
			if (data != null) {
				dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
			} else// 当未选择照片则将图片置为空
				dialog.setImageView("");
			break;
		}
	}

	/**
	 * Shared by the upload callbacks: missFiles collects failed cards and currentSize counts
	 * uploads still pending.
	 */
	private List<PictureButton> missFiles = new ArrayList<PictureButton>();
	private int currentSize = 0;

	/**
	 * A counting pass runs first; with nothing to upload, registration goes through the handler
	 * and modification straight to the request.
	 */
	private void check() {
		checkPicId(false);
		if (currentSize == 0) {
			if (TextUtils.isEmpty(driver_id)) {
				sendEmptyMessage(CALLBACK_MOD_DRIVER);
			} else {
				modDriverHttp();
			}
		} else {
			checkPicId(true);
		}
	}

	/**
	 * Both passes select the same cards, those with a path but an id that is empty or "0", so the
	 * counter reaches zero only when every started upload has reported. Example: licence and head
	 * photo new gives currentSize 2, and two callbacks bring it to 0.
	 */
	private void checkPicId(boolean isUP) {
		if (!isUP) {
			missFiles.clear();
			currentSize = 0;
		} else {
			popDialog.show(DriverCarCardActivity.this, 1,
					getString(R.string.waiting_up));
		}
		// 驾驶证 (正面)
		if (!"".equals(iv_card1.getValue())) {
			if ("".equals(iv_card1.getPicId()) || "0".equals(iv_card1.getPicId())) {
				if (isUP) {
					// Licence and ID card are uploaded with a watermark, the head photo without.
					FileUploadManager
							.uploadWithWatermark(this, iv_card1, iv_card1.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}

		// 身份证 (正面)
		if (!"".equals(iv_card3.getValue())) {
			if ("".equals(iv_card3.getPicId()) || "0".equals(iv_card3.getPicId())) {
				if (isUP) {
					FileUploadManager
							.uploadWithWatermark(this, iv_card3, iv_card3.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}

		// 司机头像
		if (!"".equals(iv_card4.getValue())) {
			if ("".equals(iv_card4.getPicId()) || "0".equals(iv_card4.getPicId())) {
				if (isUP) {
					FileUploadManager
							.uploadWithoutWatermark(this, iv_card4, iv_card4.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveData(false);
		}
		// The event still goes to the superclass, so back keeps its default handling after saving.
		return super.onKeyDown(keyCode, event);
	}

	public void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	/**
	 * Built as the activity is created, so messages are handled on the main thread where the views
	 * can be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CALLBACK_GET_PICID:
				popDialog.hide();
				getSaveData();
				break;
			// As a message, this code sends the registration request, not a modification.
			case CALLBACK_MOD_DRIVER:// 提交注册司机
				registDriverHttp();
				break;
			}
		};
	};

	/**
	 * Drafts are kept only in the registration flow, where driver_id is empty. When register is true,
	 * the ids are written first and mapId is re-read from the database. Registration then runs on
	 * the handler thread with the ids just saved.
	 */
	private void saveData(final boolean register) {
		if (TextUtils.isEmpty(driver_id)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					setSPid(true, "iv_card1", iv_card1.getValue());
					setSPid(true, "iv_card3", iv_card3.getValue());
					setSPid(true, "iv_card4", iv_card4.getValue());
					setSPid(false, "iv_card1", iv_card1.getPicId());
					setSPid(false, "iv_card3", iv_card3.getPicId());
					setSPid(false, "iv_card4", iv_card4.getPicId());
					if (register) {
						// Reloaded after writing so the registration request uses the ids from
						// uploads in this session.
						mapId = sdbObject.getWidgetValue(CARNOREGISTID);
						sendEmptyMessage(CALLBACK_MOD_DRIVER);
					}
				}
			}).start();
		}
	}

	private void setSPid(boolean isPath, String name, String value) {
		String pre = "";
		if (isPath)
			pre = CARNOREGIST;
		else
			pre = CARNOREGISTID;
		// Null, "0" or empty removes the entry instead of saving it, so a cleared card leaves no
		// stale draft value.
		if (value == null || "0".equals(value) || "".equals(value))
			sdbObject.delWidget(pre, name);
		else
			sdbObject.save(pre, name, value);
	}

	private void getSaveData() {// 获取本地保存
		// Empty maps leave the cards as they are; a key absent from a non-empty map passes null to
		// the card.
		if (mapPath != null && mapPath.size() != 0) {
			iv_card1.setPicture(mapPath.get("iv_card1"));
			iv_card3.setPicture(mapPath.get("iv_card3"));
			iv_card4.setPicture(mapPath.get("iv_card4"));
		}
		if (mapId != null && mapId.size() != 0) {
			iv_card1.setPicId(mapId.get("iv_card1"));
			iv_card3.setPicId(mapId.get("iv_card3"));
			iv_card4.setPicId(mapId.get("iv_card4"));
		}
	}

	private void doSucess(int type, BaseResponse reobj) {
		switch (type) {
		case CALLBACK_REGIST_DRIVER:// 注册司机添加证件照
			// The data is boolean text; anything but "true" goes to the registration failure
			// branch.
			if (Boolean.parseBoolean(reobj.getData().toString())) {
				// 颜色设置 --图标设置
				setSucessPics();
				btn_next.setEnabled(false);
				// Both draft groups are cleared so a later registration starts empty.
				sdbObject.delWidgets(CARNOREGISTID);
				sdbObject.delWidgets(CARNOREGIST);

				// 弹出可认证对话框
				showTiShiDialog(
						0,
						getString(R.string.register_carcard_empty_dlg_title),
						getString(R.string.register_driver_suceed_msg),
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Closes this screen and the two earlier steps, then reopens
								// DriverReseachActivity with status 1.
								iActManage.finishActivity(DriverCarCardActivity.this);
								iActManage.finishActivity(DriverPhoneValActivity.class);
								iActManage.finishActivity(DriverReseachActivity.class);
								 Bundle bundle=new Bundle();
								 bundle.putInt("status", 1);
								 startActivity(DriverReseachActivity.class, bundle);
							}
						});

			} else {
				doFail(type, reobj);
			}
			break;
		case CALLBACK_GET_PICID:// 获取司机信息
			setPics((ArrayList<PictureItem>) reobj.getObjList(PictureItem.class));
			// 设置可点击
			btn_next.setEnabled(true);
			is_mod = true;
			break;
		case CALLBACK_MOD_DRIVER:// 修改司机图表
			setSucessPics();
			showToastLong("修改成功");
			break;
		}
	}

	/**
	 * Only cards uploaded in this session (int state 1) get status 0 and lose the "(不合格)" marker
	 * in text and tip.
	 */
	private void setSucessPics() {
		// 颜色设置 --图标设置
		if (iv_card1.getIntState() == 1) {
			iv_card1.setStatus(0);
			iv_card1.setText(iv_card1.getText().replace("(不合格)", ""));
			iv_card1.setTishi(iv_card1.getText().replace("(不合格)", ""));
		}
		if (iv_card3.getIntState() == 1) {
			iv_card3.setStatus(0);
			iv_card3.setText(iv_card3.getText().replace("(不合格)", ""));
			iv_card3.setTishi(iv_card3.getText().replace("(不合格)", ""));
		}
		if (iv_card4.getIntState() == 1) {
			iv_card4.setStatus(0);
			iv_card4.setText(iv_card4.getText().replace("(不合格)", ""));
			iv_card4.setTishi(iv_card4.getText().replace("(不合格)", ""));
		}
	}

	private void doFail(int type, BaseResponse reobj) {
		switch (type) {
		case CALLBACK_GET_PICID:// 获取司机信息
			// A load failure disables submit and clears is_mod, since there is nothing to modify
			// against.
			if (!TextUtils.isEmpty(reobj.getDescription()))
				showToastLong(reobj.getDescription());
			else
				showToastLong(getString(R.string.net_timeout_error));
			btn_next.setEnabled(false);
			is_mod = false;
			break;
		case CALLBACK_REGIST_DRIVER:// 添加司机信息
			if (reobj.getCode() == HttpStatus.DriverCarCard.CHECK_SMS_WRONG) {
				showToastShort(getString(R.string.register_sms_miss_check));
			} else if (reobj.getCode() == HttpStatus.DriverCarCard.NOT_USER) {
				showToastShort(getString(R.string.modpwd_set_account_null));
			} else {
				showTiShiDialog(
						getString(R.string.register_dlg_tishi_title_miss),
						getString(R.string.net_timeout_error));
			}
			break;
		case CALLBACK_MOD_DRIVER:// 修改司机信息
			showToastLong(getString(R.string.net_timeout_error));
			break;
		}
	}

	/**
	 * Each item is matched to a card by code and a non-empty guid; other codes are ignored. After
	 * matching, any card not at status 1 sets is_mod, which then sets the submit button.
	 */
	private void setPics(ArrayList<PictureItem> listCards) {
		if (listCards != null) {
			for (PictureItem pic : listCards) {
				if (pic.getCode().equals("DRIVER_LICENCE")
						&& !TextUtils.isEmpty(pic.getGuid())) {// 驾照正面
					setPic(iv_card1, pic,
							getString(R.string.register_identity_btn_license));
					continue;
				}
				if (pic.getCode().equals("DRIVER_IDCARD")
						&& !TextUtils.isEmpty(pic.getGuid())) {// 身份照
					setPic(iv_card3, pic,
							getString(R.string.register_upaccount_identity_front));
					continue;
				}
				if (pic.getCode().equals("DRIVER_HEADER")
						&& !TextUtils.isEmpty(pic.getGuid())) {// 头像
					setPic(iv_card4, pic,
							getString(R.string.register_driver_tx));
					continue;
				}
			}
		}
		getEmpty(iv_card1);
		getEmpty(iv_card3);
		getEmpty(iv_card4);
		btn_next.setEnabled(is_mod);
	}

	public void getEmpty(PictureButton iv_card) {
		if (iv_card.getStatus() != 1) {
			is_mod = true;
		}
	}

	public void setPic(PictureButton iv_card, PictureItem pic, String text) {

		// Approved gives status 1 and plain text; rejected gives status -1, the not-passed suffix
		// and is_mod true. Both keep the server file id and load the image from the download base
		// plus guid.
		if (pic.getFileStatus()) {// 通过审核
			iv_card.setPicId(pic.getFileId() + "");
			iv_card.setText(text);
			iv_card.setTishi(iv_card.getText());
			iv_card.setStatus(1);
		} else {// 没通过审核
			iv_card.setPicId(pic.getFileId() + "");
			iv_card.setStatus(-1);
			iv_card.setText(text
					+ getString(R.string.check_not_pass));
			iv_card.setTishi(iv_card.getText());
			is_mod = true;
		}
		iv_card.setPicture(ClientAPI.URL_IMG_DOWN + pic.getGuid());
	}

	/**
	 * type picks the branch in doSucess and doFail; success needs both the flag and code
	 * HttpStatus.OK.
	 */
	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		int type = 0;

		ConnectServer(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onStart() {
			// Submit stays disabled while a request is in flight and is enabled again by onSuccess
			// or onFailure.
			btn_next.setEnabled(false);

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onSuccess(String response) {
			btn_next.setEnabled(true);
			popDialog.hide();
			BaseResponse reobj = new BaseResponse(response);
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				doSucess(type, reobj);
			} else {
				doFail(type, reobj);
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			btn_next.setEnabled(true);
			popDialog.hide();
			// An empty response carrying the timeout text lets network errors share the doFail
			// path.
			BaseResponse temp = new BaseResponse("");
			temp.setDescription(getString(R.string.net_timeout_error));
			doFail(type, temp);
		}
	}

	/**
	 * Every callback decrements the counter and the last one calls finishUp; success marks int
	 * state 1 with the new id, failure marks 2 and records the card.
	 */
	private class MyFileUpload implements FileUploadManager.FileUploadCallBack {
		@Override
		public void onSuccess(Object key, SysFile file) {
			currentSize--;// 已经上传成功一个
			PictureButton pbtn = (PictureButton) key;
			if (pbtn != null) {
				pbtn.setSucessPicture();
				pbtn.setPicId(file.getId());
				pbtn.setIntState(1);
			}
			if (currentSize == 0)// 上传完成
				finishUp();
		}

		@Override
		public void onFailure(Object key, String msg) {
			currentSize--;// 已经失败一个
			if (key != null) {
				missFiles.add((PictureButton) key);
				PictureButton pbtn = (PictureButton) key;
				if (pbtn != null) {
					pbtn.setIntState(2);
				}
			}
			if (currentSize == 0)// 上传完成
				finishUp();
		}
	}

	private void finishUp() {
		popDialog.hide();
		// With no failures, registration saves the draft with register true, which then sends the
		// request; modification calls the server directly.
		if (missFiles.size() == 0) {
			// 上传完成
			if (TextUtils.isEmpty(driver_id)) {
				saveData(true);
			} else {
				modDriverHttp();
			}
		} else {
			String temp = "";
			if (missFiles != null) {
				for (PictureButton obj : missFiles) {
					obj.setMissPicture();
					// Failed names are joined with "、"; the trailing one is cut below, for example
					// "A、B、" becomes "A、B".
					temp += obj.getText() + "、";
				}
			}
			if (temp.length() > 1) {
				temp = temp.substring(0, temp.length() - 1);
			}
			showToastLong(temp + getString(R.string.register_upaccount_up_again));
		}
	}
}
