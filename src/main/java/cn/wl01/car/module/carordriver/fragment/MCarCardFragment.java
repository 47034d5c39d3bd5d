/*
 * Loads the vehicle's three document pictures from the server, shows each on a PictureButton with
 * its review state, and lets the user upload replacements and submit them. The query starts in
 * initData; ConnectServer routes each reply by type to doSucess or doFail, and setPics fills the
 * buttons. Pressing btn_mod first counts the pictures that were picked but not yet uploaded, then
 * uploads them. MyFileUpload counts down the pending uploads, and at zero finishUp either submits
 * the changes or lists the failures. A successful vehicle-card submit then leads to the
 * driver-card step.
 */
package cn.wl01.car.module.carordriver.fragment;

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
import cn.wl01.car.common.http.request.CarCardGetRequest;
import cn.wl01.car.common.http.request.CarCardPicsModRequest;
import cn.wl01.car.common.http.request.DriverCardPicsModRequest;
import cn.wl01.car.common.util.ActivitysUtil;
import cn.wl01.car.common.widget.GalleryDialog;
import cn.wl01.car.common.widget.PictureButton;
import cn.wl01.car.engine.FileUploadManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.CarCardPics;
import cn.wl01.car.entity.DriveCardPics;
import cn.wl01.car.entity.PictureItem;
import cn.wl01.car.entity.SysFile;
import cn.wl01.car.module.carordriver.ModCarCardsActivity;

import java.util.ArrayList;
import java.util.List;

public class MCarCardFragment extends BaseFragment {
	/**
	 * Request type codes held by ConnectServer, so that doSucess and doFail know which request
	 * answered.
	 */
	private final int CALLBACK_GET_PICID = 0;
	private final int CALLBACK_MOD_CAR = 1;
	private final int CALLBACK_MOD_DRIVER = 2;

	private Button btn_mod;
	private GalleryDialog dialog;

	/**
	 * Filled only when the picture query succeeds; while it is null, setPics skips straight to the
	 * empty checks.
	 */
	private ArrayList<PictureItem> listCards;

	private PictureButton iv_card2;
	private PictureButton iv_card3;
	private PictureButton iv_card4;

	/**
	 * Set true once any card is rejected or not accepted; it ends up as btn_mod's enabled state
	 * and is never reset in this class.
	 */
	private boolean is_mod = false;
	/**
	 * Set by setSucessPics and cleared at the start of modCarHttp, so modDriverHttp's message
	 * reflects only the current round.
	 */
	private boolean mod_car_suceed = false;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_mod_carcard, container, false);
		iv_card2 = (PictureButton) view.findViewById(R.id.iv_card2);
		iv_card3 = (PictureButton) view.findViewById(R.id.iv_card3);
		iv_card4 = (PictureButton) view.findViewById(R.id.iv_card4);
		btn_mod = (Button) view.findViewById(R.id.btn_mod);
		return view;
	}

	@Override
	public void initData() {
		iv_card2.setOnClickListener(this);
		iv_card3.setOnClickListener(this);
		iv_card4.setOnClickListener(this);
		btn_mod.setOnClickListener(this);
		// The dialog comes from a static field of ModCarCardsActivity, so every click handler
		// shares the activity's instance.
		dialog = ModCarCardsActivity.dialog;
		getHttp();
	}

	private void getHttp() {
		// 查询车辆卡种类
		if (myuser != null && myuser.getUserInfo() != null) {
			// The query goes out only when the user and user info exist; otherwise no buttons are
			// filled and btn_mod keeps its layout state.
			CarCardGetRequest req = new CarCardGetRequest("" + myuser.getUserInfo().getVhcId());
			ClientAPI.requestAPIServer(getActivity(), req.getMap(), new ConnectServer(CALLBACK_GET_PICID));
		}
	}

	/** 修改车辆卡 */
	private void modCarHttp() {
		// A null result means no vehicle card qualifies, so the flow skips straight to the driver
		// step.
		CarCardPics cardpic = checkCardPic();
		mod_car_suceed = false;
		if (cardpic != null) {
			CarCardPicsModRequest req = new CarCardPicsModRequest("" + myuser.getUserInfo().getVhcId(), cardpic);
			ClientAPI.requestAPIServer(getActivity(), req.getMap(), new ConnectServer(CALLBACK_MOD_CAR));
		} else {
			modDriverHttp();
		}
	}

	/** 修改司机卡 */
	private void modDriverHttp() {
		DriveCardPics driverpic = checkDriverdPic();
		if (driverpic != null) {
			DriverCardPicsModRequest req = new DriverCardPicsModRequest("" + myuser.getUserInfo().getVhcId(), myuser.getcDriver().getDriverId(), driverpic);
			ClientAPI.requestAPIServer(getActivity(), req.getMap(), new ConnectServer(CALLBACK_MOD_DRIVER));
		} else {
			// Chooses the message by whether the vehicle-card submit succeeded in this round.
			if (mod_car_suceed)
				showToastLong("修改成功");
			else
				showToastLong("您还没有修改过");
		}
	}

	/**
	 * A card is included only when its status is -1 or -2 and its intState is 1, which
	 * MyFileUpload sets after a successful upload. Example: card3 has status -1 and a new upload,
	 * so only its road licence id is set. If no card qualifies, the result is null.
	 */
	private CarCardPics checkCardPic() {
		CarCardPics pic = new CarCardPics();
		boolean checkflag = false;
		if ((iv_card2.getStatus() == -1 || iv_card2.getStatus() == -2) && iv_card2.getIntState() == 1) {
			pic.setVhcLicenceId(iv_card2.getPicId());
			checkflag = true;
		}
		if ((iv_card3.getStatus() == -1 || iv_card3.getStatus() == -2) && iv_card3.getIntState() == 1) {
			pic.setRoadLicenceId(iv_card3.getPicId());
			checkflag = true;
		}
		if ((iv_card4.getStatus() == -1 || iv_card4.getStatus() == -2) && iv_card4.getIntState() == 1) {
			pic.setInsuranceId(iv_card4.getPicId());
			checkflag = true;
		}
		if (!checkflag) {
			pic = null;
		}
		return pic;
	}

	/**
	 * Follows the same rule as checkCardPic: a null result means there is nothing to submit for
	 * the driver.
	 */
	private DriveCardPics checkDriverdPic() {
		DriveCardPics pic = new DriveCardPics();
		boolean checkflag = false;
		if (!checkflag) {
			pic = null;
		}
		return pic;
	}

	/**
	 * Maps each server code to its button. Afterwards getEmpty marks is_mod for any button whose
	 * status is not 1, including one the loop did not fill.
	 */
	private void setPics() {
		if (listCards != null) {
			for (PictureItem entity : listCards) {
				// The getActivity check covers a reply that arrives after the fragment has
				// detached, since the label string comes from the activity.
				if (entity.getCode().equals("VHC_LICENCE") && getActivity() != null) {
					setPic(iv_card2, entity, getActivity().getString(R.string.register_carcard_carrun));
				}
				if (entity.getCode().equals("ROAD_LICENCE") && getActivity() != null) {
					setPic(iv_card3, entity, getActivity().getString(R.string.register_carcard_transport));
				}
				if (entity.getCode().equals("INSURANCE") && getActivity() != null) {
					setPic(iv_card4, entity, getActivity().getString(R.string.register_carcard_insurance));
				}

			}
		}
		getEmpty(iv_card3);
		getEmpty(iv_card2);
		getEmpty(iv_card4);
		btn_mod.setEnabled(is_mod);
	}

	public void setPic(PictureButton iv_card, PictureItem item, String str) {
		// An accepted file gets status 1. A rejected one gets -1 and a "(不合格)" suffix, which
		// setSucessPics later strips.
		if (item.getFileStatus()) {
			iv_card.setPicId(item.getFileId() + "");
			iv_card.setText(str);
			iv_card.setStatus(1);
		} else {
			iv_card.setPicId(item.getFileId() + "");
			iv_card.setStatus(-1);
			iv_card.setText(str + "(不合格)");
			is_mod = true;
		}
		// The image URL is the download prefix followed by the file's guid.
		iv_card.setPicture(ClientAPI.URL_IMG_DOWN + item.getGuid());
	}

	/**
	 * This method can only switch is_mod on, never off.
	 */
	public void getEmpty(PictureButton iv_card) {
		if (iv_card.getStatus() != 1) {
			is_mod = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_card3:
			// Cards with status -1 or -2 use the four-argument call; all other cards also pass
			// false.
			if (iv_card3.getStatus() == -1 || iv_card3.getStatus() == -2) {
				ActivitysUtil.setPicture(dialog, iv_card3, R.drawable.yunshu, R.string.car_yunshu);
			} else {
				ActivitysUtil.setPicture(dialog, iv_card3, R.drawable.yunshu, R.string.car_yunshu, false);
			}
			break;
		case R.id.iv_card4:

			if (iv_card4.getStatus() == -1 || iv_card4.getStatus() == -2) {
				ActivitysUtil.setPicture(dialog, iv_card4, R.drawable.baoxian, R.string.car_baoxian);
			} else {
				ActivitysUtil.setPicture(dialog, iv_card4, R.drawable.baoxian, R.string.car_baoxian, false);
			}

			break;
		case R.id.iv_card2:

			if (iv_card2.getStatus() == -1 || iv_card2.getStatus() == -2) {
				ActivitysUtil.setPicture(dialog, iv_card2, R.drawable.xingshi, R.string.car_xingshi);
			} else {
				ActivitysUtil.setPicture(dialog, iv_card2, R.drawable.xingshi, R.string.car_xingshi, false);
			}
			break;
		case R.id.btn_mod:
			// 修改
			if (checkPicId(false)) {
				// Zero means every chosen picture already has an id, so the request is submitted
				// without uploading.
				if (currentSize == 0) {
					modCarHttp();
				} else {
					checkPicId(true);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the buttons whose upload failed in the current round; finishUp reports them and blocks
	 * submission.
	 */
	private List<PictureButton> missFiles = new ArrayList<PictureButton>();
	/**
	 * The number of uploads not yet answered; each callback decrements it, and reaching zero
	 * triggers finishUp.
	 */
	private int currentSize = 0;

	/**
	 * A button needs an upload when it has a local value and its picId is "" or "0". Example:
	 * cards 2 and 4 picked gives currentSize 2, then two uploads, and the second callback calls
	 * finishUp. The counting pass must run first; otherwise the first callback drives the count to
	 * -1 and finishUp never runs.
	 */
	private boolean checkPicId(boolean isUP) {
		if (!isUP) {
			missFiles.clear();
			currentSize = 0;
		} else {
			popDialog.show(getActivity(), 1, getString(R.string.waiting_up));
		}
		if (!"".equals(iv_card2.getValue())) {
			if ("".equals(iv_card2.getPicId()) || "0".equals(iv_card2.getPicId())) {
				if (isUP) {
					FileUploadManager.uploadWithWatermark(getActivity(), iv_card2, iv_card2.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}
		if (!"".equals(iv_card3.getValue())) {
			if ("".equals(iv_card3.getPicId()) || "0".equals(iv_card3.getPicId())) {
				if (isUP) {
					FileUploadManager.uploadWithWatermark(getActivity(), iv_card3, iv_card3.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}
		if (!"".equals(iv_card4.getValue())) {
			if ("".equals(iv_card4.getPicId()) || "0".equals(iv_card4.getPicId())) {
				if (isUP) {
					FileUploadManager.uploadWithWatermark(getActivity(), iv_card4, iv_card4.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}
		return true;
	}

	/**
	 * Submission happens only when every upload in the round succeeded.
	 */
	private void finishUp() {
		popDialog.hide();
		if (missFiles.size() == 0) {
			modCarHttp();
		} else {
			String temp = "";
			if (missFiles != null) {
				for (PictureButton obj : missFiles) {
					obj.setMissPicture();
					temp = temp + obj.getText() + "、";
				}
			}
			// Removes the trailing "、" from the joined names, so "A、B、" becomes "A、B".
			if (temp.length() > 1) {
				temp = temp.substring(0, temp.length() - 1);
			}
			// The exception is swallowed; getString throws if the fragment has detached before the
			// last upload answers.
			try {
				showToastLong(temp + getString(R.string.register_upaccount_up_again));
			} catch (Exception e) {
			}
		}
	}

	private class MyFileUpload implements FileUploadManager.FileUploadCallBack {
		@Override
		public void onSuccess(Object key, SysFile file) {
			currentSize--;
			// The key is the PictureButton passed to uploadWithWatermark.
			PictureButton pbtn = (PictureButton) key;
			if (pbtn != null) {
				pbtn.setSucessPicture();
				// Storing the id stops checkPicId from uploading this button again, and intState 1
				// makes checkCardPic include it.
				pbtn.setPicId(file.getId());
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
					// intState 2 keeps the button out of checkCardPic, and it stays in missFiles
					// for the report.
					pbtn.setIntState(2);
				}
			}
			if (currentSize == 0) {
				finishUp();
			}
		}
	}

	/** 处理成功的结果 */
	private void doSucess(int type, BaseResponse reobj) {
		switch (type) {
		case CALLBACK_GET_PICID:
			listCards = (ArrayList<PictureItem>) reobj.getObjList(PictureItem.class);
			setPics();
			break;
		// 修改车辆卡
		case CALLBACK_MOD_CAR:
			// Marks the uploaded cards accepted before continuing with the driver step.
			setSucessPics(true);
			modDriverHttp();
			break;
		// 修改司机卡
		case CALLBACK_MOD_DRIVER:
			setSucessPics(false);
			showToastLong("修改成功");
			break;
		}
	}

	/**
	 * Each button with intState 1 becomes status 1 and loses its "(不合格)" suffix, so checkCardPic
	 * will not send it again.
	 */
	private void setSucessPics(boolean flag) {
		mod_car_suceed = true;
		if (iv_card2.getIntState() == 1) {
			iv_card2.setStatus(1);
			iv_card2.setText(iv_card2.getText().replace("(不合格)", ""));
			iv_card2.setTishi(iv_card2.getText().replace("(不合格)", ""));
		}
		if (iv_card3.getIntState() == 1) {
			iv_card3.setStatus(1);
			iv_card3.setText(iv_card3.getText().replace("(不合格)", ""));
			iv_card3.setTishi(iv_card3.getText().replace("(不合格)", ""));
		}
		if (iv_card4.getIntState() == 1) {
			iv_card4.setStatus(1);
			iv_card4.setText(iv_card4.getText().replace("(不合格)", ""));
			iv_card4.setTishi(iv_card4.getText().replace("(不合格)", ""));
		}

	}

	/**
	 * Only the query shows the server's description; both modify requests always show the timeout
	 * text.
	 */
	private void doFail(int type, BaseResponse reobj) {
		switch (type) {
		case CALLBACK_GET_PICID:
			if (reobj != null && !TextUtils.isEmpty(reobj.getDescription())) {
				showToastLong(reobj.getDescription());
			} else {
				showToastLong(getString(R.string.net_timeout_error));
			}
			break;
		// 修改车辆卡
		case CALLBACK_MOD_CAR:
			showToastLong(getString(R.string.net_timeout_error));
			break;
		// 修改司机卡
		case CALLBACK_MOD_DRIVER:
			showToastLong(getString(R.string.net_timeout_error));
			break;
		}
	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		int type = 0;

		ConnectServer(int type) {
			this.type = type;
		}

		@Override
		public void onStart() {
			// The query shows a plain progress dialog; modify requests show the uploading text.
			if (type == CALLBACK_GET_PICID) {
				popDialog.show(getActivity(), 1);
			} else {
				popDialog.show(getActivity(), 1, getString(R.string.waiting_up));
			}
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			// A reply counts as success only when both its flag and its code are OK; otherwise the
			// parsed response goes to doFail.
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				doSucess(type, reobj);
			} else {
				doFail(type, reobj);
			}
		}

		@Override
		public void onFailure(int errorNo, String strMsg) {
			// A transport failure builds an empty response carrying the timeout text, so doFail
			// receives a non-null object.
			BaseResponse temp = new BaseResponse("");
			temp.setDescription(getString(R.string.net_timeout_error));
			doFail(type, temp);
		}

	}
}
