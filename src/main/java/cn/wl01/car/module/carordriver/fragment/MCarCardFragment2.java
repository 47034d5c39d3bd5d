/*
 * Shows six vehicle document pictures for the current vehicle, lets the user replace the ones the
 * server rejected, uploads the new images and submits their file ids. initData fetches the stored
 * pictures; doSucess passes them to setPics, which fills each PictureButton and enables btn_mod
 * when any card is not passed. Tapping btn_mod counts pending uploads, starts them, and each
 * MyFileUpload callback decrements currentSize until finishUp runs. finishUp either reports failed
 * uploads or sends the car picture request. A successful car request then chains into
 * modDriverHttp. All requests report back through ConnectServer, tagged with one of the CALLBACK
 * constants.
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

/**
 * 车辆信息  卡片信息
 * 
 */
public class MCarCardFragment2 extends BaseFragment {

	private PictureButton iv_card1;
	private PictureButton iv_card2;
	private PictureButton iv_card3;
	private PictureButton iv_card4;
	private PictureButton iv_card5;
	private PictureButton iv_card6;
	private Button btn_mod;


	/**
	 * Picture records from the last successful CALLBACK_GET_PICID response; null until that
	 * response arrives.
	 */
	private ArrayList<PictureItem> listCards;
	/**
	 * Tags passed to ConnectServer so doSucess and doFail know which request answered.
	 */
	private final int CALLBACK_GET_PICID = 0;
	private final int CALLBACK_MOD_CAR = 1;
	private final int CALLBACK_MOD_DRIVER = 2;
	/**
	 * Picture chooser shared with the host activity through its static field, read once in
	 * initData.
	 */
	private GalleryDialog dialog;
	/**
	 * Set by setPic and getEmpty whenever a card is not in passed status 1; setPics copies it into
	 * btn_mod's enabled state and never clears it.
	 */
	private boolean is_mod = false;
	/**
	 * Reset at the start of each submission and set by setSucessPics, so modDriverHttp can tell
	 * whether the car request in this round succeeded.
	 */
	private boolean mod_car_suceed = false;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View layout = inflater.inflate(R.layout.fragment_mod_carcard2,
				container, false);
		// All six cards are looked up by id here and later wired to this fragment's onClick in
		// initData.
		iv_card1 = (PictureButton) layout.findViewById(R.id.iv_card1);
		iv_card2 = (PictureButton) layout.findViewById(R.id.iv_card2);
		iv_card3 = (PictureButton) layout.findViewById(R.id.iv_card3);
		iv_card4 = (PictureButton) layout.findViewById(R.id.iv_card4);
		iv_card5 = (PictureButton) layout.findViewById(R.id.iv_card5);
		iv_card6 = (PictureButton) layout.findViewById(R.id.iv_card6);
		btn_mod = (Button) layout.findViewById(R.id.btn_mod);
		return layout;
	}

	@Override
	public void initData() {
		iv_card1.setOnClickListener(this);
		iv_card2.setOnClickListener(this);
		iv_card3.setOnClickListener(this);
		iv_card4.setOnClickListener(this);
		iv_card5.setOnClickListener(this);
		iv_card6.setOnClickListener(this);
		btn_mod.setOnClickListener(this);
		// The dialog must be taken before any card is tapped, since onClick passes it to
		// ActivitysUtil.setPicture.
		dialog = ModCarCardsActivity.dialog;
		getHttp();
	}

	private void getHttp() {
		// Without a logged-in user there is no vehicle id, so nothing is loaded and btn_mod keeps
		// whatever state the layout gave it.
		if (myuser == null || myuser.getUserInfo() == null) {
			return;
		}
		CarCardGetRequest request = new CarCardGetRequest(
				myuser.getUserInfo().getVhcId() + "");
		ClientAPI.requestAPIServer(getActivity(), request.getMap(),
				new ConnectServer(CALLBACK_GET_PICID));
	}

	private void modCarHttp() {
		// checkCardPic returns null when no card was re-uploaded, which skips the car request and
		// goes straight to the driver step.
		CarCardPics pic = checkCardPic();
		mod_car_suceed = false;
		if(pic!=null){
			CarCardPicsModRequest request = new CarCardPicsModRequest(myuser
					.getUserInfo().getVhcId() + "", pic);
			ClientAPI.requestAPIServer(getActivity(), request.getMap(),
					new ConnectServer(CALLBACK_MOD_CAR));
			
		}else{
			modDriverHttp();
		}
		
	}
	/**
	 * Runs after a successful car request or in place of it; with no driver pictures, the toast
	 * depends on whether the car request succeeded in this round.
	 */
	private void modDriverHttp() {
		DriveCardPics pic = checkDriverdPic();
		if(pic!=null){
			DriverCardPicsModRequest request = new DriverCardPicsModRequest(myuser
					.getUserInfo().getVhcId() + "",myuser.getcDriver().getDriverId(), pic);
			ClientAPI.requestAPIServer(getActivity(), request.getMap(),
					new ConnectServer(CALLBACK_MOD_DRIVER));
			
		}else{
			if(mod_car_suceed){
				showToastLong("修改成功");
			}else {
				
				showToastLong("您还没有修改过");
			}
		}
	}

	/**
	 * A card is included only if its status is -1 or -2 (editable) and its IntState is 1, which
	 * MyFileUpload.onSuccess sets after a completed upload. For example, if only card 3 was
	 * re-uploaded, only the purchase-tax id is set. If no card matches, the method returns null.
	 */
	private CarCardPics checkCardPic() {
		boolean ismod = false;
		CarCardPics pics = new CarCardPics();
		if ((iv_card1.getStatus() == -1 || iv_card1.getStatus() == -2)
				&& iv_card1.getIntState() == 1) {
			pics.setVhcLicenceId(iv_card1.getPicId());
			ismod = true;
		}
		if ((iv_card2.getStatus() == -1 || iv_card2.getStatus() == -2)
				&& iv_card2.getIntState() == 1) {
			pics.setMancarId(iv_card2.getPicId());
			ismod = true;
		}
		if ((iv_card3.getStatus() == -1 || iv_card3.getStatus() == -2)
				&& iv_card3.getIntState() == 1) {
			pics.setVhcPurchaseTaxId(iv_card3.getPicId());
			ismod = true;
		}
		if ((iv_card4.getStatus() == -1 || iv_card4.getStatus() == -2)
				&& iv_card4.getIntState() == 1) {
			pics.setSweepId(iv_card4.getPicId());
			ismod = true;
		}
		if ((iv_card5.getStatus() == -1 || iv_card5.getStatus() == -2)
				&& iv_card5.getIntState() == 1) {
			pics.setRoadLicenceId(iv_card5.getPicId());
			ismod = true;
		}
		if ((iv_card6.getStatus() == -1 || iv_card6.getStatus() == -2)
				&& iv_card6.getIntState() == 1) {
			pics.setInsuranceId(iv_card6.getPicId());
			ismod = true;
		}
		if (!ismod) {
			pics = null;
		}
		return pics;
	}
	private DriveCardPics checkDriverdPic() {
		boolean ismod = false;
		DriveCardPics pics = new DriveCardPics();
		if (!ismod) {
			pics = null;
		}
		return pics;
	}

	/**
	 * Cards are matched to server records by code string, not by list order. The getActivity()
	 * checks skip filling a card once the fragment is detached.
	 */
	private void setPics() {
		if (listCards != null) {
			for (PictureItem item : listCards) {
				if (item.getCode().equals("VHC_LICENCE")
						&& getActivity() != null) {
					setPic(iv_card1, item, getActivity().getString(
							R.string.register_carcard_carrun));
				}
				if (item.getCode().equals("MANCAR")
						&& getActivity() != null) {
					setPic(iv_card2, item, getString(R.string.register_upaccount_man_car));
				}
				if (item.getCode().equals("VHC_PURCHASE_TAX")
						&& getActivity() != null) {
					setPic(iv_card3, item, getString(
							R.string.register_upaccount_car_tax));
				}
				if (item.getCode().equals("SWEEP")
						&& getActivity() != null) {
					setPic(iv_card4, item, getString(R.string.register_upaccount_car_board));
				}
				if (item.getCode().equals("ROAD_LICENCE")
						&& getActivity() != null) {
					setPic(iv_card5, item, getString(R.string.register_carcard_transport));
				}
				if (item.getCode().equals("INSURANCE")
						&& getActivity() != null) {
					setPic(iv_card6, item, getString(R.string.register_carcard_insurance));
				}
			}
		}
		// Runs after the loop so that a card with no matching record, or one still not in status
		// 1, also enables btn_mod.
		getEmpty(iv_card2);
		getEmpty(iv_card1);
		getEmpty(iv_card3);
		getEmpty(iv_card4);
		getEmpty(iv_card5);
		getEmpty(iv_card6);
		btn_mod.setEnabled(is_mod);
	}

	/**
	 * A record whose file status is false marks the card as -1, adds the rejected suffix to its
	 * label and enables btn_mod. In both cases the server file id is kept on the card and the
	 * image is loaded from the download URL plus the record's guid.
	 */
	public void setPic(PictureButton iv_card, PictureItem item, String name) {
		if (item.getFileStatus()) {
			iv_card.setPicId(item.getFileId() + "");
			iv_card.setText(name);
			iv_card.setStatus(1);
			iv_card.setPass();
		} else {
			iv_card.setPicId(item.getFileId() + "");
			iv_card.setStatus(-1);
			iv_card.setText(name + "(不合格)");
			is_mod = true;
		}
		iv_card.setPicture(ClientAPI.URL_IMG_DOWN + item.getGuid());
	}


	public void getEmpty(PictureButton iv_card){
		if (iv_card.getStatus() != 1) {
			is_mod = true;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Status -1 or -2 opens the chooser with the four-argument call; status 0 uses the variant
		// with a trailing false. Any other status, including passed 1, ignores the tap.
		case R.id.iv_card1:
			if (iv_card1.getStatus() == -1 || iv_card1.getStatus() == -2) {
				ActivitysUtil.setPicture(dialog, iv_card1, R.drawable.xingshi,
						R.string.car_xingshi);
			} else if (iv_card1.getStatus() == 0) {
				ActivitysUtil.setPicture(dialog, iv_card1, R.drawable.xingshi,
						R.string.car_xingshi, false);
			}
			break;
		case R.id.iv_card2:
			if (iv_card2.getStatus() == -1 || iv_card2.getStatus() == -2) {

				ActivitysUtil
						.setPicture(dialog, iv_card2, R.drawable.renche, R.string.car_renche);
			} else if (iv_card2.getStatus() == 0) {
				ActivitysUtil.setPicture(dialog, iv_card2, R.drawable.renche,
						R.string.car_renche, false);
			}
			break;
		case R.id.iv_card3:
			if (iv_card3.getStatus() == -1 || iv_card3.getStatus() == -2) {

				ActivitysUtil.setPicture(dialog, iv_card3, R.drawable.gouzhi,
						R.string.car_chelianggouzhi);
			} else if (iv_card3.getStatus() == 0) {
				ActivitysUtil.setPicture(dialog, iv_card3, R.drawable.gouzhi,
						R.string.car_chelianggouzhi, false);
			}
			break;
		case R.id.iv_card4:
			if (iv_card4.getStatus() == -1 || iv_card4.getStatus() == -2) {

				ActivitysUtil
						.setPicture(dialog, iv_card4, R.drawable.cheban, R.string.car_cheban);
			} else if (iv_card4.getStatus() == 0) {
				ActivitysUtil.setPicture(dialog, iv_card4, R.drawable.cheban,
						R.string.car_cheban, false);
			}
			break;
		case R.id.iv_card5:
			if (iv_card5.getStatus() == -1 || iv_card5.getStatus() == -2) {

				ActivitysUtil.setPicture(dialog, iv_card5, R.drawable.yunshu,
						R.string.car_yunshu);
			} else if (iv_card5.getStatus() == 0) {
				ActivitysUtil.setPicture(dialog, iv_card5, R.drawable.yunshu,
						R.string.car_yunshu, false);
			}
			break;
		case R.id.iv_card6:
			if (iv_card6.getStatus() == -1 || iv_card6.getStatus() == -2) {

				ActivitysUtil.setPicture(dialog, iv_card6, R.drawable.baoxian,
						R.string.car_baoxian);
			} else if (iv_card6.getStatus() == 0) {
				ActivitysUtil.setPicture(dialog, iv_card6, R.drawable.baoxian,
						R.string.car_baoxian, false);
			}
			break;
		case R.id.btn_mod:
			// checkPicId returns true on every path, so only currentSize decides the branch. Zero
			// pending uploads submits ids at once; otherwise a second pass starts the uploads, and
			// finishUp continues the flow.
			if (checkPicId(false)) {
				if (currentSize == 0) {
					modCarHttp();
				} else {
					checkPicId(true);
				}
			}
			break;
		}
	}

	/**
	 * Cards whose upload failed in the current round; filled by MyFileUpload.onFailure and read by
	 * finishUp.
	 */
	private List<PictureButton> missFiles = new ArrayList<PictureButton>();
	/**
	 * Number of uploads still outstanding. The counting pass sets it and each upload callback
	 * decrements it, so it reaches 0 exactly when the last callback for that round arrives.
	 */
	private int currentSize = 0;

	/**
	 * A card needs uploading when it has a chosen local picture (non-empty value) but no server id
	 * ("" or "0"). With isUP false the method resets state and only counts such cards. With isUP
	 * true it starts one upload per such card. Counting must happen first, because callbacks
	 * decrement the count.
	 */
	private boolean checkPicId(boolean isUP) {
		if (!isUP) {
			missFiles.clear();
			currentSize = 0;
		} else {
			// The progress dialog stays open across all uploads; finishUp hides it.
			popDialog.show(getActivity(), 1, getString(R.string.waiting_up));
		}
		if (!"".equals(iv_card1.getValue())
				&& ("".equals(iv_card1.getPicId()) || "0".equals(iv_card1
						.getPicId()))) {
			if (isUP) {
				FileUploadManager.uploadWithWatermark(getActivity(), iv_card1,
						iv_card1.getValue(), new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		if (!"".equals(iv_card2.getValue())
				&& ("".equals(iv_card2.getPicId()) || "0".equals(iv_card2
						.getPicId()))) {
			if (isUP) {
				FileUploadManager.uploadWithWatermark(getActivity(), iv_card2,
						iv_card2.getValue(), new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		if (!"".equals(iv_card3.getValue())
				&& ("".equals(iv_card3.getPicId()) || "0".equals(iv_card3
						.getPicId()))) {
			if (isUP) {
				FileUploadManager.uploadWithWatermark(getActivity(), iv_card3,
						iv_card3.getValue(), new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		if (!"".equals(iv_card4.getValue())
				&& ("".equals(iv_card4.getPicId()) || "0".equals(iv_card4
						.getPicId()))) {
			if (isUP) {
				FileUploadManager.uploadWithWatermark(getActivity(), iv_card4,
						iv_card4.getValue(), new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		if (!"".equals(iv_card5.getValue())
				&& ("".equals(iv_card5.getPicId()) || "0".equals(iv_card5
						.getPicId()))) {
			if (isUP) {
				FileUploadManager.uploadWithWatermark(getActivity(), iv_card5,
						iv_card5.getValue(), new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		if (!"".equals(iv_card6.getValue())
				&& ("".equals(iv_card6.getPicId()) || "0".equals(iv_card6
						.getPicId()))) {
			if (isUP) {
				FileUploadManager.uploadWithWatermark(getActivity(), iv_card6,
						iv_card6.getValue(), new MyFileUpload());
			} else {
				currentSize++;
			}
		}
		return true;

	}

	/**
	 * If every upload succeeded, the new ids are submitted. Otherwise each failed card is marked
	 * and its label is joined with "、". For example, labels A and B give "A、B、", trimmed to "A、B"
	 * before the retry message.
	 */
	private void finishUp() {
		popDialog.hide();
		if (missFiles.size() == 0) {
			modCarHttp();
		} else {
			String temp = "";
			if (missFiles != null) {
				for (PictureButton object : missFiles) {
					object.setMissPicture();
					temp += object.getText() + "、";
				}
			}
			if (temp.length() > 1) {
				temp = temp.substring(0, temp.length() - 1);
			}
			try {
				// The catch keeps getString from throwing out of the callback if the fragment is
				// no longer attached.
				showToastLong(temp + getString(R.string.register_upaccount_up_again));
			} catch (Exception e) {
			}
		}
	}

	private void doSucess(int type, BaseResponse reobj) {
		switch (type) {
		case CALLBACK_GET_PICID:
			// Replaces any earlier list and redraws all cards from the new records.
			listCards = (ArrayList<PictureItem>) reobj
					.getObjList(PictureItem.class);
			setPics();
			break;
		case CALLBACK_MOD_CAR:
			// After the car ids are saved, the driver step runs; its outcome toast relies on
			// mod_car_suceed, which is set here.
			setSucessPics(true);
			modDriverHttp();
			break;
		case CALLBACK_MOD_DRIVER:
			setSucessPics(false);
			showToastLong("修改成功");
			break;
		}
	}

	/**
	 * Only cards uploaded in this session (IntState 1) are moved to status 0 and lose the rejected
	 * suffix. Status 0 then makes onClick open the chooser with its false variant, and
	 * checkCardPic stops resubmitting them.
	 */
	private void setSucessPics(boolean car) {
		mod_car_suceed = true;
		if (iv_card1.getIntState() == 1) {
			iv_card1.setStatus(0);
			iv_card1.setText(iv_card1.getText().replace("(不合格)", ""));
			iv_card1.setTishi(iv_card1.getText().replace("(不合格)", ""));
		}
		if (iv_card2.getIntState() == 1) {
			iv_card2.setStatus(0);
			iv_card2.setText(iv_card2.getText().replace("(不合格)", ""));
			iv_card2.setTishi(iv_card2.getText().replace("(不合格)", ""));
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
		if (iv_card5.getIntState() == 1) {
			iv_card5.setStatus(0);
			iv_card5.setText(iv_card5.getText().replace("(不合格)", ""));
			iv_card5.setTishi(iv_card5.getText().replace("(不合格)", ""));
		}
		if (iv_card6.getIntState() == 1) {
			iv_card6.setStatus(0);
			iv_card6.setText(iv_card6.getText().replace("(不合格)", ""));
			iv_card6.setTishi(iv_card6.getText().replace("(不合格)", ""));
		}
		
	}

	private void doFail(int type, BaseResponse reobj) {
		switch (type) {
		case CALLBACK_GET_PICID:
			if (reobj != null && !TextUtils.isEmpty(reobj.getDescription())) {
				showToastLong(reobj.getDescription());
			} else {
				showToastLong(getString(R.string.net_timeout_error));
			}
			// If loading fails, submitting is blocked, because no card state was filled from the
			// server.
			btn_mod.setEnabled(false);
			break;
		case CALLBACK_MOD_CAR:
			showToastLong(getString(R.string.net_timeout_error));
			break;
		case CALLBACK_MOD_DRIVER:
			showToastLong(getString(R.string.net_timeout_error));
			break;
		}
	}

	/**
	 * Each upload gets its own instance; the key returned is the PictureButton passed to
	 * uploadWithWatermark.
	 */
	private class MyFileUpload implements FileUploadManager.FileUploadCallBack {
		@Override
		public void onSuccess(Object key, SysFile response) {
			currentSize--;
			PictureButton pbtn = (PictureButton) key;
			if (pbtn != null) {
				pbtn.setSucessPicture();
				// Storing the server id makes checkPicId skip this card next time and lets
				// checkCardPic send it.
				pbtn.setPicId(response.getId());
				pbtn.setIntState(1);
			}
			if (currentSize == 0) {
				finishUp();
			}
		}

		@Override
		public void onFailure(Object key, String msg) {
			// Failures still decrement the counter so finishUp runs once every upload has
			// answered. IntState 2 keeps the card out of checkCardPic.
			currentSize--;
			if (key != null) {
				missFiles.add((PictureButton) key);
				PictureButton pbtn = (PictureButton) key;
				if (pbtn != null) {
					pbtn.setIntState(2);
				}
			}
			if (currentSize == 0) {
				finishUp();
			}
		}
	}

	/**
	 * One instance per request; type selects the dialog text in onStart and the branch in doSucess
	 * or doFail.
	 */
	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		int type = 0;

		ConnectServer(int type) {
			this.type = type;
		}

		@Override
		public void onStart() {
			if (type == CALLBACK_GET_PICID) {
				popDialog.show(getActivity(), 1);
			} else {
				popDialog.show(getActivity(), 1,
						getString(R.string.waiting_up));
			}
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			// A reply counts as success only when its flag is true and its code equals
			// HttpStatus.OK; anything else, including a parsed error reply, goes to doFail.
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				doSucess(type, reobj);
			} else {
				doFail(type, reobj);
			}
		}

		@Override
		public void onFailure(int statusCode, String responseString) {
			// Transport failures are turned into a response carrying the timeout message, so
			// doFail always receives a non-null object from this path.
			BaseResponse temp = new BaseResponse("");
			temp.setDescription(getString(R.string.net_timeout_error));
			doFail(type, temp);
		}
	}
}
