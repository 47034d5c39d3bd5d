/*
 * Shows a driver's licence, ID card and head photos and lets the user replace rejected ones.
 * initData reads the driver id and the tab activity's picker dialog, then fetches the stored
 * pictures. setPics puts them on the three buttons with status 1 (passed) or -1 (rejected).
 * Pressing the button runs check: it counts local images that have no server id yet and uploads
 * them in parallel. MyFileUpload counts the uploads down to zero, and then finishUp sends the
 * picture ids through modDriverHttp. The ConnectServer type tag tells doSucess and doFail which
 * request answered.
 */
package cn.wl01.car.module.carordriver.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseFragment;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.DriverCarCardGetRequest;
import cn.wl01.car.common.http.request.DriverCardPicsModRequest;
import cn.wl01.car.common.util.ActivitysUtil;
import cn.wl01.car.common.widget.GalleryDialog;
import cn.wl01.car.common.widget.PictureButton;
import cn.wl01.car.engine.FileUploadManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.DriveCardPics;
import cn.wl01.car.entity.PictureItem;
import cn.wl01.car.entity.SysFile;
import cn.wl01.car.module.carordriver.DriverCarCardTabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 司机车辆卡证
 *
 */
public class DriverCarCardFragment extends BaseFragment {
	/**
	 * Tags given to ConnectServer so doSucess and doFail know which request replied.
	 */
	private final int CALLBACK_GET_PICID = 0;
	private final int CALLBACK_MOD_DRIVER = 1;
	private String driver_id = "";
	private Button btn_next;
	private PictureButton iv_card1, iv_card3, iv_card4;
	/**
	 * Whether the head photo id may be sent. The head card's status is not checked like the other
	 * two, so a successful modify clears this and a new head photo upload sets it again.
	 */
	private boolean is_mod = true;
	private GalleryDialog dialog;
	/**
	 * Number of uploads still outstanding. checkPicId(false) counts them, each MyFileUpload
	 * callback takes one off, and finishUp runs at zero.
	 */
	private int currentSize = 0;
	/**
	 * Buttons whose upload failed in the current round; the list is cleared only at the start of
	 * check.
	 */
	private List<PictureButton> missFiles = new ArrayList<PictureButton>();

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_driver_carcard2,
				container, false);
		btn_next = (Button) view.findViewById(R.id.btn_mod);
		iv_card1 = (PictureButton) view.findViewById(R.id.iv_card1);
		iv_card3 = (PictureButton) view.findViewById(R.id.iv_card3);
		iv_card4 = (PictureButton) view.findViewById(R.id.iv_card4);
		iv_card1.setOnClickListener(this);
		iv_card3.setOnClickListener(this);
		iv_card4.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData() {
		Bundle bdata = act.getIntent().getExtras();
		if (bdata != null) {
			driver_id = bdata.getString("driverId");
		}

		// All three cards reuse the tab activity's static picker dialog.
		dialog = DriverCarCardTabActivity.dialog;
		getHttp();
	}

	/**
	 * 获取司机库卡证的图片Id
	 */
	private void getHttp() {
		DriverCarCardGetRequest request = new DriverCarCardGetRequest(driver_id);
		ClientAPI.requestAPIServer(act, request.getMap(),
				new ConnectServer(CALLBACK_GET_PICID));
	}

	/**
	 * 修改司机库的图片
	 */
	private void modDriverHttp() {
		DriveCardPics pics = checkDriverdPic();
		if (pics != null) {
			DriverCardPicsModRequest request = new DriverCardPicsModRequest(
					myuser.getUserInfo().getVhcId() + "", driver_id, pics);
			ClientAPI.requestAPIServer(act, request.getMap(),
					new ConnectServer(CALLBACK_MOD_DRIVER));
		} else {
			showToastLong("您还没有修改");
		}

	}

	/**
	 * 检查修改成功和失败的图片
	 */
	private DriveCardPics checkDriverdPic() {
		// A card counts only if it is rejected (status -1 or -2) and its latest upload succeeded
		// (int state 1); the head photo is gated by is_mod instead of status. Returns null when
		// nothing qualifies, so the caller shows the not-modified toast.
		DriveCardPics pics = new DriveCardPics();
		boolean changed = false;
		if (iv_card1.getStatus() == -1 || iv_card1.getStatus() == -2) {
			if (iv_card1.getIntState() == 1) {
				pics.setDriverLicenceId(iv_card1.getPicId());
				changed = true;
			}
		}
		if (iv_card3.getStatus() == -1 || iv_card3.getStatus() == -2) {
			if (iv_card3.getIntState() == 1) {
				pics.setDriverIdcardId(iv_card3.getPicId());
				changed = true;
			}
		}
		if (iv_card4.getIntState() == 1 && is_mod) {
			pics.setDriverHeaderId(iv_card4.getPicId());
			changed = true;
		}
		if (changed) {
			return pics;
		} else {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 图片1
		case R.id.iv_card1:
			// A rejected card opens the editable picker, a card already modified (status 0) opens
			// it with false, and a passed card (status 1) ignores the click.
			if (iv_card1.getStatus() == -1 || iv_card1.getStatus() == -2) {
				ActivitysUtil.setPicture(dialog, iv_card1, R.drawable.jiashi,
						R.string.car_jiashi);
			} else if (iv_card1.getStatus() == 0) {
				ActivitysUtil.setPicture(dialog, iv_card1, R.drawable.jiashi,
						R.string.car_jiashi, false);
			}
			break;
		case R.id.iv_card3:
			if (iv_card3.getStatus() == -1 || iv_card3.getStatus() == -2) {
				ActivitysUtil.setPicture(dialog, iv_card3, R.drawable.shenfen,
						R.string.car_shenfen);
			} else if (iv_card3.getStatus() == 0) {
				ActivitysUtil.setPicture(dialog, iv_card3, R.drawable.shenfen,
						R.string.car_shenfen, false);
			}
			break;
		case R.id.iv_card4:
			// The head photo can be replaced whatever its status.
			ActivitysUtil.setPicture(dialog, iv_card4, R.drawable.geren,
					R.string.car_man_tx);
			break;
		case R.id.btn_mod:
			check();
			break;
		default:
			break;
		}
	}

	private void check() {
		// The first pass only counts images picked locally but not uploaded. If there are none,
		// the known ids are sent at once; otherwise the second pass starts the uploads and sending
		// waits for finishUp. For example, with a new licence and a new head photo, currentSize
		// becomes 2, two uploads start, and the second callback brings it to 0.
		checkPicId(false);
		if (currentSize == 0) {
			modDriverHttp();
		} else {
			checkPicId(true);
		}
	}

	private void checkPicId(boolean isUP) {
		if (!isUP) {
			missFiles.clear();
			currentSize = 0;
		} else {
			popDialog.show(getActivity(), 1, getString(R.string.waiting_up));
		}

		// A card needs an upload when it has a local path (value) but no server id, where an empty
		// or "0" id means none.
		if (!"".equals(iv_card1.getValue())) {
			if ("".equals(iv_card1.getPicId())
					|| "0".equals(iv_card1.getPicId())) {
				if (isUP) {
					FileUploadManager.uploadWithWatermark(act, iv_card1,
							iv_card1.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}

		if (!"".equals(iv_card3.getValue())) {
			if ("".equals(iv_card3.getPicId())
					|| "0".equals(iv_card3.getPicId())) {
				if (isUP) {
					FileUploadManager.uploadWithWatermark(act, iv_card3,
							iv_card3.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}
		if (!"".equals(iv_card4.getValue())) {
			if ("".equals(iv_card4.getPicId())
					|| "0".equals(iv_card4.getPicId())) {
				if (isUP) {
					// A fresh head photo allows its id to be sent again after an earlier
					// successful modify cleared is_mod.
					is_mod = true;
					FileUploadManager.uploadWithoutWatermark(act, iv_card4,
							iv_card4.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}

	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		int type = 0;

		ConnectServer(int callback) {
			this.type = callback;
		}

		@Override
		public void onStart() {
			// Disables the button while a request is in flight; success and failure both enable it
			// again.
			btn_next.setEnabled(false);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onSuccess(String response) {
			btn_next.setEnabled(true);
			// Hides the progress dialog that checkPicId(true) showed for the uploads.
			popDialog.hide();
			BaseResponse reobj = new BaseResponse(response);
			// Success needs both the flag and an OK code; anything else goes to doFail.
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				doSucess(type, reobj);
			} else {
				doFail(type, reobj);
			}

		}

		@Override
		public void onFailure(int statusCode, String error) {
			btn_next.setEnabled(true);
			// A network failure becomes an empty response carrying the timeout text, so it takes
			// the same doFail path.
			BaseResponse temp = new BaseResponse("");
			temp.setDescription(getString(R.string.net_timeout_error));
			doFail(type, temp);
		}
	}

	private void doSucess(int type, BaseResponse reobj) {
		switch (type) {
		case CALLBACK_GET_PICID:
			setPics((ArrayList<PictureItem>) reobj.getObjList(PictureItem.class));
			btn_next.setEnabled(true);
			break;
		case CALLBACK_MOD_DRIVER:
			setSucessPics();
			// Stops the head photo id from being sent again until a new one is uploaded.
			is_mod = false;
			showToastLong("修改成功");
			break;
		default:
			break;
		}
	}

	private void setSucessPics() {
		// Cards uploaded this round move to status 0, which also keeps checkDriverdPic from
		// sending them again, and their text and hint lose the rejected marker.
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
		case CALLBACK_GET_PICID:
			showToastLong(getString(R.string.net_timeout_error));
			// Keeps the modify button disabled when loading fails, even though onSuccess or
			// onFailure had just enabled it.
			btn_next.setEnabled(false);
			break;
		case CALLBACK_MOD_DRIVER:
			showToastLong(getString(R.string.net_timeout_error));
			break;
		default:
			break;
		}
	}

	private void setPics(ArrayList<PictureItem> listCards) {
		if (listCards != null) {
			for (PictureItem pic : listCards) {

				// Codes other than these three are ignored. Items with an empty guid are skipped,
				// and so is every item once the fragment is detached, because getString needs an
				// attached activity.
				if (pic.getCode().equals("DRIVER_LICENCE")
						&& !TextUtils.isEmpty(pic.getGuid())
						&& getActivity() != null) {
					setPic(iv_card1, pic,
							getString(R.string.register_identity_btn_license));
				} else if (pic.getCode().equals("DRIVER_IDCARD")
						&& !TextUtils.isEmpty(pic.getGuid())
						&& getActivity() != null) {
					setPic(iv_card3, pic,
							getString(R.string.register_upaccount_identity_front));
				} else if (pic.getCode().equals("DRIVER_HEADER")
						&& !TextUtils.isEmpty(pic.getGuid())
						&& getActivity() != null) {
					setPic(iv_card4, pic,
							getString(R.string.register_driver_tx));
				}
			}
		}
	}

	public void getEmpty(PictureButton iv_card) {
		iv_card.getStatus();
	}

	/**
	 * 设置图片状态
	 *
	 * @param iv_card
	 * @param pic
	 * @param text
	 */
	public void setPic(PictureButton iv_card, PictureItem pic, String text) {
		// A passed file gets status 1 and the pass mark, except on the head photo. A rejected file
		// gets status -1 and the not-pass suffix on its text. Either way the id is stored as a
		// string and the image loads from the download URL plus the guid.
		if (pic.getFileStatus()) {
			iv_card.setPicId(pic.getFileId() + "");
			iv_card.setText(text);
			iv_card.setTishi(iv_card.getText());
			iv_card.setStatus(1);
			if (!iv_card.equals(iv_card4)) {
				iv_card.setPass();
			}
		} else {
			iv_card.setPicId(pic.getFileId() + "");
			iv_card.setStatus(-1);
			iv_card.setText(text + getString(R.string.check_not_pass));
			iv_card.setTishi(iv_card.getText());
		}
		iv_card.setPicture(ClientAPI.URL_IMG_DOWN
				+ pic.getGuid());
	}

	private class MyFileUpload implements FileUploadManager.FileUploadCallBack {

		@Override
		public void onSuccess(Object key, SysFile file) {
			// Counts down before the null check so every callback moves toward zero, even one
			// without a key.
			currentSize--;
			PictureButton pbtn = (PictureButton) key;
			if (pbtn != null) {
				pbtn.setSucessPicture();
				pbtn.setPicId(file.getId());
				// Int state 1 marks a successful upload, which checkDriverdPic and setSucessPics
				// look for.
				pbtn.setIntState(1);
			}

			if (currentSize == 0) {
				finishUp();
			}
		}

		@Override
		public void onFailure(Object key, String msg) {
			currentSize--;
			if (key != null) {
				missFiles.add((PictureButton) key);
				PictureButton pbtn = (PictureButton) key;
				if (pbtn != null) {
					// Int state 2 marks a failed upload so its card is not sent.
					pbtn.setIntState(2);
				}
			}
			if (currentSize == 0) {
				finishUp();
			}
		}
	}

	private void finishUp() {
		popDialog.hide();
		// The ids are sent only when every upload succeeded; otherwise nothing is sent and the
		// user is told which cards to upload again.
		if (missFiles.size() == 0) {
			modDriverHttp();
		} else {
			String temp = "";
			if (missFiles != null) {
				for (PictureButton obj : missFiles) {
					obj.setMissPicture();
					temp += obj.getText() + "、";
				}
			}
			// Drops the trailing separator, e.g. texts A and B build "A、B、", which becomes "A、B".
			if (temp.length() > 1) {
				temp = temp.substring(0, temp.length() - 1);
			}
			// getString can throw once the fragment is no longer attached, so the toast is wrapped
			// and the exception ends the method quietly.
			try {
				showToastLong(temp
						+ getString(R.string.register_upaccount_up_again));
			} catch (Exception e) {
				return;
			}
		}
	}
}
