/*
 * Drives the registration step where the user attaches five certificate and profile photos,
 * uploads any that have no server id yet, and then submits the registration. Picture paths are
 * persisted under the "regist_carcard" group and server ids under "regist_submit" through
 * SavaFillMsgDao; both are read on a worker thread and applied to the buttons when handler message
 * 0 arrives. On submit, btnClick may warn about empty required pictures, check counts and then
 * starts the uploads, and the last upload callback calls finishUp, which runs goRegist. goRegist
 * rebuilds registParems from the stored "regist_submit" entries off the UI thread and posts
 * message 1, which sends the registration request; a successful response saves login data and
 * opens RegistSubmitActivity.
 */
package cn.wl01.car.module.person;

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
import cn.wl01.car.common.util.ActivitysUtil;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.widget.GalleryDialog;
import cn.wl01.car.common.widget.PictureButton;
import cn.wl01.car.db.dao.SavaFillMsgDao;
import cn.wl01.car.db.sharedpreferences.KVActivitys;
import cn.wl01.car.engine.FileUploadManager;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.SysFile;
import cn.wl01.car.entity.UserInfo;
import cn.wl01.car.module.photo.PickPhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 注册-证件上传
 * 
 */
public class RegistCarCardActivity extends BaseActivity {
	/**
	 * Group key under which the five picture paths are saved and restored.
	 */
	private final String CARNOREGIST = "regist_carcard";
	private Button bn_back;
	private Button btn_next;
	private PictureButton iv_card1, iv_card2, iv_card3, iv_card4, iv_card5;
	private SavaFillMsgDao sdbObject;
	private HashMap<String, String> dbMap;
	private GalleryDialog dialog;
	private KVActivitys kvobj;
	/**
	 * Request parameters, rebuilt from the store in goRegist before each request; saveLogin later
	 * reads "carNo" from this map.
	 */
	private Map<String,Object> registParems = new HashMap<String,Object>();
	/**
	 * Server picture ids loaded in initData, keyed like the names used in savePicId.
	 */
	private HashMap<String, String> picMap;
	/**
	 * Labels of the buttons whose upload failed, joined with "、", shown in a toast after a
	 * successful registration.
	 */
	private String strMissMsg = "";
	/**
	 * Message 0 applies loaded data, 1 sends the registration request, 2 shows msg.obj as text,
	 * and 3 expects a Bundle holding "code" and "response".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				popDialog.hide();
				// Runs here rather than in the loader thread because dbMap and picMap are filled
				// off the UI thread and the buttons must be updated on the handler's thread.
				getSaveData();
				break;
			case 1:
				// registParems has been filled by the goRegist worker before message 1 is posted,
				// so the request sees the complete map.
				ClientAPI.registerCar(RegistCarCardActivity.this, registParems,
																			new ConnectServer());
				break;
			case 2:
				popDialog.hide();
				showToastShort(msg.obj.toString());
				break;
			case 3:
				popDialog.hide();
				Bundle bdata = (Bundle) msg.obj;
				if (bdata != null) {
					showToastShort(bdata.getInt("code", 0) + "----"
							+ bdata.getString("response"));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_registr_carcard);
	}

	@Override
	public void initUI() {
		bn_back = (Button) findViewById(R.id.tv_title_bar_cancel);
		btn_next = (Button) findViewById(R.id.btn_next);
		iv_card1 = (PictureButton) findViewById(R.id.iv_card1);
		iv_card2 = (PictureButton) findViewById(R.id.iv_card2);
		iv_card3 = (PictureButton) findViewById(R.id.iv_card3);
		iv_card4 = (PictureButton) findViewById(R.id.iv_card4);
		iv_card5 = (PictureButton) findViewById(R.id.iv_card5);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("证照登记");
		iv_card1.setOnClickListener(this);
		iv_card2.setOnClickListener(this);
		iv_card3.setOnClickListener(this);
		iv_card4.setOnClickListener(this);
		iv_card5.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		bn_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		sdbObject = new SavaFillMsgDao(mApplication);
		kvobj = new KVActivitys(this);
		// This loading dialog is hidden when message 0 is handled, after both maps have been read.
		popDialog.show(this, 1);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both reads happen on a background thread; the results are handed back only
				// through message 0.
				dbMap = sdbObject.getWidgetValue(CARNOREGIST);
				picMap = sdbObject.getWidgetValue("regist_submit");
				sendEmptyMessage(0);
			}
		}).start();
		dialog = new GalleryDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			btnClick();
			break;
		case R.id.iv_card1:
			// Each picture button passes its placeholder drawable and label to the shared
			// GalleryDialog; the chosen path comes back through onActivityResult with request code
			// 201 or 202.
			ActivitysUtil.setPicture(dialog, iv_card1, R.drawable.jiashi,
					R.string.car_jiashi);
			break;
		case R.id.iv_card3:
			ActivitysUtil.setPicture(dialog, iv_card3, R.drawable.yunshu,
					R.string.car_yunshu);

			break;
		case R.id.iv_card4:
			ActivitysUtil.setPicture(dialog, iv_card4, R.drawable.baoxian,
					R.string.car_baoxian);
			break;
		case R.id.iv_card2:
			ActivitysUtil.setPicture(dialog, iv_card2, R.drawable.xingshi,
					R.string.car_xingshi);

			break;
		case R.id.iv_card5:
			ActivitysUtil.setPicture(dialog, iv_card5, R.drawable.geren,
					R.string.car_man_tx);
			break;
		case R.id.tv_title_bar_cancel:
			saveData();
			// There is no break here, so control falls into default, which does nothing.
			iActManage.finishActivity(IActivityManager.getCurrentAct());
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 201:
			// For request 201 the path comes from the dialog: on RESULT_OK the file is added to
			// the gallery and shown, otherwise the temporary file is deleted.
			String mCurrentPhotoPath = dialog.getCurrentPhotoPath();
			if (resultCode == RESULT_OK) {
				PickPhotoUtil.galleryAddPic(this, mCurrentPhotoPath);
				dialog.setImageView(mCurrentPhotoPath);
			} else {
				PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);
			}
			break;
		case 202:
			// For request 202, result 2023 clears the picture and result 2021 sets the path
			// carried in the "pickphoto_local_tag" extra.
			if (resultCode == 2023) {// 删除
				dialog.setImageView("");
			} else if (resultCode == 2021
					&& data != null) {
				dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
			}
			break;
		default:
			break;
		}
	}

	// 提交信息并上传图片
	private void btnClick() {
		// Only cards 1, 2 and 5 trigger the warning; cards 3 and 4 may stay empty. Confirming the
		// dialog still proceeds to check.
		boolean is_show = false;
		if ("".equals(iv_card1.getValue())) {
			is_show = true;
		}

		if ("".equals(iv_card2.getValue())) {
			is_show = true;
		}

		if ("".equals(iv_card5.getValue())) {
			is_show = true;
		}

		if (is_show) {
			showConfirmDialog(
					getString(R.string.register_carcard_empty_dlg_title),
					getString(R.string.register_carcard_empty_dlg_msg),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {// 确认
							hideDialog();
							check();
						}
					});
		} else {
			check();
		}

	}

	/**
	 * The counting pass runs first, so pendingUploads holds the full number of uploads before
	 * any callback can decrement it. If uploads started before counting, an early callback could
	 * reach zero and finish too soon. When nothing is pending, registration starts directly.
	 */
	private void check() {
		checkPicId(false);
		if (pendingUploads == 0) {
			goRegist();
		} else {
			checkPicId(true);
		}
	}

	// 检查图片并上传
	private int pendingUploads = 0;
	private List<PictureButton> missFiles = new ArrayList<PictureButton>();

	/**
	 * With isUP false this is a counting pass that resets missFiles and pendingUploads; with isUP
	 * true it starts the uploads. A picture needs uploading when it has a value and its id is ""
	 * or "0". Example: card1 has a path with id "0", card2 has a path with id "57", the rest are
	 * empty, so the count is 1 and only card1 is uploaded.
	 */
	private void checkPicId(boolean isUP) {// 检查图片是否需要上传
		if (!isUP) {
			missFiles.clear();
			pendingUploads = 0;
		} else {
			popDialog.show(this, 1, getString(R.string.waiting_up));
		}

		// 驾驶证
		if (!"".equals(iv_card1.getValue())
				&& ("".equals(iv_card1.getPicId()) || "0".equals(iv_card1
						.getPicId()))) {
			if (isUP) {
				FileUploadManager.uploadWithWatermark(this, iv_card1, iv_card1.getValue(),
						new MyFileUpload());
			} else {
				pendingUploads++;
			}
		}
		// 行驶证
		if (!"".equals(iv_card2.getValue())
				&& ("".equals(iv_card2.getPicId()) || "0".equals(iv_card2
						.getPicId()))) {
			if (isUP) {
				FileUploadManager.uploadWithWatermark(this, iv_card2, iv_card2.getValue(),
						new MyFileUpload());
			} else {
				pendingUploads++;
			}
		}
		// 道路运输证
		if (!"".equals(iv_card3.getValue())
				&& ("".equals(iv_card3.getPicId()) || "0".equals(iv_card3
						.getPicId()))) {
			if (isUP) {
				FileUploadManager.uploadWithWatermark(this, iv_card3, iv_card3.getValue(),
						new MyFileUpload());
			} else {
				pendingUploads++;
			}
		}
		// 保险单
		if (!"".equals(iv_card4.getValue())
				&& ("".equals(iv_card4.getPicId()) || "0".equals(iv_card4
						.getPicId()))) {
			if (isUP) {
				FileUploadManager.uploadWithWatermark(this, iv_card4, iv_card4.getValue(),
						new MyFileUpload());
			} else {
				pendingUploads++;
			}
		}
		// 个人头像
		if (!"".equals(iv_card5.getValue())
				&& ("".equals(iv_card5.getPicId()) || "0".equals(iv_card5
						.getPicId()))) {
			if (isUP) {
				// The head picture goes through uploadWithoutWatermark, while the other cards use
				// uploadWithWatermark.
				FileUploadManager.uploadWithoutWatermark(this, iv_card5, iv_card5.getValue(),
						new MyFileUpload());

			} else {
				pendingUploads++;
			}
		}
	}

	/**
	 * Each callback decrements pendingUploads. Whichever one brings it to zero, whether success or
	 * failure, calls finishUp.
	 */
	private class MyFileUpload implements FileUploadManager.FileUploadCallBack {// 上传结果回调
		@Override
		public void onSuccess(Object key, SysFile file) {
			pendingUploads--;
			// The key is the PictureButton passed as the second argument to the upload call.
			PictureButton pbtn = (PictureButton) key;
			if (pbtn != null) {
				pbtn.setSucessPicture();
				// Storing the returned id means a later check skips this picture, since its id is
				// no longer "" or "0".
				pbtn.setPicId(file.getId());
			}
			if (pendingUploads == 0) {
				finishUp();
			}
		}

		@Override
		public void onFailure(Object key, String msg) {
			pendingUploads--;
			if (key != null) {
				// Failed buttons are collected so finishUp can mark them and name them in
				// strMissMsg.
				missFiles.add((PictureButton) key);
			}
			if (pendingUploads == 0) {
				finishUp();
			}
		}
	}

	private void finishUp() {// 全部上传结束后
		kvobj.setRegLast(System.currentTimeMillis());
		popDialog.hide();
		// Ids are written to the store only when every upload succeeded; when any failed, goRegist
		// still runs, using whatever ids were stored before.
		if (missFiles.size() == 0) {
			savePicId();
		} else {
			String temp = "";
			if (missFiles != null) {
				for (PictureButton obj : missFiles) {
					obj.setMissPicture();
					temp = temp + obj.getText() + "、";
				}
			}

			// Example: failed buttons labelled A and B give "A、B、", and dropping the last
			// character yields "A、B".
			if (temp.length() > 1) {
				strMissMsg = temp.substring(0, temp.length() - 1);
			}
		}
		goRegist();
	}

	// 注册
	private void goRegist() {
		popDialog.show(this, 1);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Clearing first means keys deleted from the store by setSPid do not linger in the
				// request.
				registParems.clear();
				HashMap<String, String> map = sdbObject
						.getWidgetValue("regist_submit");
				Iterator<Map.Entry<String, String>> iter = map.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					registParems.put(entry.getKey(), entry.getValue());
				}
				sendEmptyMessage(1);
			}
		}).start();

	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {

		@Override
		public void onStart() {
			// The next button stays disabled while the request runs, so it cannot be tapped again
			// until onFinish.
			btn_next.setEnabled(false);
		}

		@Override
		public void onFinish() {
			btn_next.setEnabled(true);
		}

		@Override
		public void onSuccess(String response) {
			popDialog.hide();
			// 返回的json对象反序列化
			BaseResponse reobj = new BaseResponse(response);
			// Registration counts as successful only when the flag is true and the code equals
			// HttpStatus.OK.
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				saveLogin(reobj);// 注册成功后保存登录信息
				if (missFiles.size() > 0) {
					showToastLong(strMissMsg
							+ getString(R.string.register_upaccount_up_again2));
					try {
						// Pauses 300 ms on the callback's thread before the next screen is
						// started.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				startActivity(RegistSubmitActivity.class);

			} else {
				// A non-empty server description is shown; otherwise the generic timeout text is
				// used.
				if (reobj != null
						&& !TextUtils.isEmpty(reobj.getDescription())) {
					showTiShiDialog(
							getString(R.string.register_dlg_tishi_title_miss),
							reobj.getDescription());
				} else {
					showTiShiDialog(
							getString(R.string.register_dlg_tishi_title_miss),
							getString(R.string.net_timeout_error));
				}
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			showTiShiDialog(
					getString(R.string.register_dlg_tishi_title_miss),
					getString(R.string.net_timeout_error));
			popDialog.hide();
		}
	}

	private void savePicId() {// 保存图片ID
		setSPid("driverImgId", iv_card1.getPicId());
		setSPid("drivingLicenseImgId", iv_card2.getPicId());
		setSPid("roadTransportImgId", iv_card3.getPicId());
		setSPid("insuranceImgId", iv_card4.getPicId());
		setSPid("headImgId", iv_card5.getPicId());
	}

	private void setSPid(String name, String value) {
		// Null, "0" or "" mean there is no uploaded file, so the key is removed instead of saved.
		if (value != null && !"0".equals(value)&& !"".equals(value)) {
			sdbObject.save("regist_submit", name, value);
		} else {
			sdbObject.delWidget("regist_submit", name);
		}
	}

	private void saveData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread and saves paths as well as ids, so a later visit
				// restores both through initData.
				sdbObject.save(CARNOREGIST, "iv_card1", iv_card1.getValue());
				sdbObject.save(CARNOREGIST, "iv_card2", iv_card2.getValue());
				sdbObject.save(CARNOREGIST, "iv_card3", iv_card3.getValue());
				sdbObject.save(CARNOREGIST, "iv_card4", iv_card4.getValue());
				sdbObject.save(CARNOREGIST, "iv_card5", iv_card5.getValue());
				savePicId();
			}
		}).start();
	}

	private void getSaveData() {
		// Each button receives the value for its key; a key missing from the map yields null.
		if (dbMap != null && dbMap.size() != 0) {
			iv_card1.setPicture(dbMap.get("iv_card1"));
			iv_card2.setPicture(dbMap.get("iv_card2"));
			iv_card3.setPicture(dbMap.get("iv_card3"));
			iv_card4.setPicture(dbMap.get("iv_card4"));
			iv_card5.setPicture(dbMap.get("iv_card5"));
		}
		if (picMap != null && picMap.size() != 0) {
			iv_card1.setPicId(picMap.get("driverImgId"));
			iv_card2.setPicId(picMap.get("drivingLicenseImgId"));
			iv_card3.setPicId(picMap.get("roadTransportImgId"));
			iv_card4.setPicId(picMap.get("insuranceImgId"));
			iv_card5.setPicId(picMap.get("headImgId"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Saving happens before the default back handling, which still runs because super is
			// returned.
			saveData();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Used by the worker threads to post messages to the handler.
	 */
	public void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	private void saveLogin(BaseResponse userResponse) {
		MyUserManager.getInstance(this).setUserInfo(
				userResponse.getObj(UserInfo.class));
		myuser = MyUserManager.getInstance(this).getUser();
		myuser.setcDriver();
		// Takes the car number from the request parameters that were sent, converting it with
		// toString.
		kvUser.saveCarNo(registParems.get("carNo").toString());
		kvUser.setVhcId(myuser.getUserInfo().getVhcId());
		// Removes the stored "regist" entries once the login data is saved.
		sdbObject.delWidgets("regist");
	}
}
