/*
 * Lets the user view and replace five vehicle document photos, then submit the changed ones to the
 * server. initData loads the current files, and setPics marks each button accepted or rejected and
 * decides whether the submit button is enabled. On submit, checkPicId counts chosen images that
 * have no file id yet and uploads them. Each MyFileUpload callback decrements the shared counter
 * currentSize, and when it reaches zero finishUp either reports the failed uploads or calls
 * modCarHttp. ConnectServer routes each HTTP reply to doSucess or doFail by its request type.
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

/***
 * 修改车卡
 */

public class MSeniorCarCardFragment extends BaseFragment {
	
	/**
	 * Buttons iv_card2 to iv_card6 hold the files with codes MANCAR, VHC_PURCHASE_TAX, SWEEP,
	 * ROAD_LICENCE and INSURANCE, in that order, as matched in setPics and checkCardPic.
	 */
	private PictureButton iv_card2,
	iv_card3,
	iv_card4,
	iv_card5,
	iv_card6;
	private Button btn_mod;

	/**
	 * Request type tags passed to ConnectServer; they pick the branch taken in onStart, doSucess
	 * and doFail.
	 */
	private final int CALLBACK_GET_PICID = 0;
	private final int CALLBACK_MOD_CAR = 1;
	private final int CALLBACK_MOD_DRIVER = 2;
	/**
	 * Enables the submit button; shown code only ever sets it to true, in setPic and getEmpty.
	 */
	private boolean is_mod = false;
	private ArrayList<PictureItem> listCards;

	private GalleryDialog dialog;
	
	/**
	 * Reset at the start of each submit and set by setSucessPics, so modDriverHttp can choose
	 * between the success and nothing-changed toasts.
	 */
	private boolean mod_car_suceed = false;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(
				R.layout.fragment_senior_carcard, container,
				false);	
		iv_card2 = (PictureButton) v.findViewById(R.id.iv_card2);
		iv_card3 = (PictureButton) v.findViewById(R.id.iv_card3);
		iv_card4 = (PictureButton) v.findViewById(R.id.iv_card4);
		iv_card5 = (PictureButton) v.findViewById(R.id.iv_card5);
		iv_card6 = (PictureButton) v.findViewById(R.id.iv_card6);
		btn_mod = (Button) v.findViewById(R.id.btn_mod);
		return v;
	}

	@Override
	public void initData() {
		iv_card2.setOnClickListener( this );
		iv_card3.setOnClickListener( this );
		iv_card4.setOnClickListener( this );
		iv_card5.setOnClickListener( this );
		iv_card6.setOnClickListener( this );
		btn_mod.setOnClickListener( this );
		// The gallery dialog is read from a static field of ModCarCardsActivity, so that field
		// must be set before initData runs.
		dialog = ModCarCardsActivity.dialog;
		// Fetching starts only after the listeners are attached; the reply fills the buttons
		// through doSucess and setPics.
		getHttp();
	}
	
	private void getHttp(){
		// Appending "" turns the vehicle id into the string form the request takes.
		CarCardGetRequest request = new CarCardGetRequest(myuser.getUserInfo().getVhcId()+"");
		ClientAPI.requestAPIServer(getActivity(), request.getMap(),
				new ConnectServer(CALLBACK_GET_PICID));
	}
	
	private void modCarHttp(){
		CarCardPics pics = checkCardPic();
		// Cleared before each submit so an earlier success does not make a no-change submit report
		// success.
		mod_car_suceed = false;
		if (pics != null) {
			CarCardPicsModRequest request = new CarCardPicsModRequest(
					myuser.getUserInfo().getVhcId()+"", pics);
			ClientAPI.requestAPIServer(getActivity(), request.getMap(),
					new ConnectServer(CALLBACK_MOD_CAR));
		} else {
			// With no car photo changed, the chain skips to the driver step, which then shows the
			// final toast.
			modDriverHttp();
		}
	}
	
	private void modDriverHttp(){
		// checkDriverdPic returns null, so this method only picks the closing toast.
		DriveCardPics pics = checkDriverdPic();
		if (pics != null) {
			DriverCardPicsModRequest request = new DriverCardPicsModRequest(
					myuser.getUserInfo().getVhcId()+"", myuser.getcDriver().getDriverId(), pics);
			ClientAPI.requestAPIServer(getActivity(), request.getMap(),
					new ConnectServer(CALLBACK_MOD_DRIVER));
		} else {
			if(mod_car_suceed){
				showToastLong("修改成功");
			}else{
				showToastLong("您还没有修改过"); 
			}
		}
	}
	
	/**
	 * Only buttons with status -1 or -2 that now hold an uploaded file (int state 1) are sent. For
	 * example, if only iv_card4 was replaced, the result carries just the sweep id; with nothing
	 * replaced it returns null.
	 */
	private CarCardPics checkCardPic() {
		CarCardPics pics = new CarCardPics();
		boolean changed = false;
		if (iv_card2.getStatus() == -1 || iv_card2.getStatus() == -2) {
			if (iv_card2.getIntState() == 1) {
				pics.setMancarId(iv_card2.getPicId());
				changed = true;
			}
		}
		if (iv_card3.getStatus() == -1 || iv_card3.getStatus() == -2) {
			if (iv_card3.getIntState() == 1) {
				pics.setVhcPurchaseTaxId(iv_card3.getPicId());
				changed = true;
			}
		}
		if (iv_card4.getStatus() == -1 || iv_card4.getStatus() == -2) {
			if (iv_card4.getIntState() == 1) {
				pics.setSweepId(iv_card4.getPicId());
				changed = true;
			}
		}
		if (iv_card5.getStatus() == -1 || iv_card5.getStatus() == -2) {
			if (iv_card5.getIntState() == 1) {
				pics.setRoadLicenceId(iv_card5.getPicId());
				changed = true;
			}
		}
		if (iv_card6.getStatus() == -1 || iv_card6.getStatus() == -2) {
			if (iv_card6.getIntState() == 1) {
				pics.setInsuranceId(iv_card6.getPicId());
				changed = true;
			}
		}
		if (!changed) {
			pics = null;
		}
		return pics;
	}
	
	// No driver card pictures are edited here, so this always yields null
	private DriveCardPics checkDriverdPic() {
		DriveCardPics pics = new DriveCardPics();
		boolean changed = false;
		if (!changed) {
			pics = null;
		}
		return pics;
	}
	
	private void setPics(){
		if(listCards != null){
			for(PictureItem pic : listCards){
				// The getActivity() check guards getString, which needs the fragment to be
				// attached. If a code appears twice, the later item overwrites the button.
				if(pic.getCode().equals("MANCAR") && getActivity() != null){
					setPic(iv_card2,pic,getString(R.string.register_upaccount_man_car));
				}
				if(pic.getCode().equals("VHC_PURCHASE_TAX") && getActivity() != null){
					setPic(iv_card3,pic,getString(R.string.register_upaccount_car_tax));
				}
				if(pic.getCode().equals("SWEEP") && getActivity() != null){
					setPic(iv_card4,pic,getString(R.string.register_upaccount_car_board));
				}
				if(pic.getCode().equals("ROAD_LICENCE") && getActivity() != null){
					setPic(iv_card5,pic,getString(R.string.register_carcard_transport));
				}
				if(pic.getCode().equals("INSURANCE") && getActivity() != null){
					setPic(iv_card6,pic,getString(R.string.register_carcard_insurance));
				}
			}
		}
		// Runs after the loop, so a button is only counted as missing once every returned file has
		// been applied.
		getEmpty(iv_card2);
		getEmpty(iv_card3);
		getEmpty(iv_card4);
		getEmpty(iv_card5);
		getEmpty(iv_card6);
		btn_mod.setEnabled(is_mod);
	}
	
	public void setPic(PictureButton iv_card,PictureItem pic,String text) {
		// An accepted file gets status 1. A rejected one gets status -1, a (不合格) suffix on its
		// label and enables submission, so the user can replace it.
		if (pic.getFileStatus()) {
			iv_card.setPicId(pic.getFileId()+"");
			iv_card.setText(text);
			iv_card.setStatus(1);
		} else {
			iv_card.setPicId(pic.getFileId()+"");
			iv_card.setStatus(-1);
			iv_card.setText(text+"(不合格)");
			is_mod = true;
		}
		// The image URL is the download base URL followed by the file guid.
		iv_card.setPicture(ClientAPI.URL_IMG_DOWN
				+ pic.getGuid());
	}
	
	public void getEmpty(PictureButton iv_card) {
		// Any button whose status is neither 1 nor -1, such as one that got no file from the
		// reply, also enables submission.
		if (iv_card.getStatus() != 1 && iv_card.getStatus() != -1) {
			is_mod = true;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_card6:
			// Status -1 or -2 takes the four-argument form of setPicture; any other status passes
			// an extra false.
			if (iv_card6.getStatus() == -1 || iv_card6.getStatus() == -2) {
				ActivitysUtil.setPicture(dialog, iv_card6,
						R.drawable.baoxian, R.string.car_baoxian);
			} else {
				ActivitysUtil.setPicture(dialog, iv_card6,
						R.drawable.baoxian, R.string.car_baoxian, false);
			}
			break;
		case R.id.iv_card5:
			if (iv_card5.getStatus() == -1 || iv_card5.getStatus() == -2) {
				ActivitysUtil.setPicture(dialog, iv_card5,
						R.drawable.yunshu, R.string.car_yunshu);
			} else {
				ActivitysUtil.setPicture(dialog, iv_card5,
						R.drawable.yunshu, R.string.car_yunshu, false);
			}
			break;
		case R.id.iv_card4:
			if (iv_card4.getStatus() == -1 || iv_card4.getStatus() == -2) {
				ActivitysUtil.setPicture(dialog, iv_card4,
						R.drawable.cheban, R.string.car_cheban);
			} else {
				ActivitysUtil.setPicture(dialog, iv_card4,
						R.drawable.cheban, R.string.car_cheban, false);
			}
			break;
		case R.id.iv_card3:
			if (iv_card3.getStatus() == -1 || iv_card3.getStatus() == -2) {
				ActivitysUtil.setPicture(dialog, iv_card3,
						R.drawable.gouzhi, R.string.car_chelianggouzhi);
			} else {
				ActivitysUtil.setPicture(dialog, iv_card3,
						R.drawable.gouzhi, R.string.car_chelianggouzhi, false);
			}
			break;
		case R.id.iv_card2:
			if (iv_card2.getStatus() == -1 || iv_card2.getStatus() == -2) {
				ActivitysUtil.setPicture(dialog, iv_card2,
						R.drawable.renche, R.string.car_renche);
			} else {
				ActivitysUtil.setPicture(dialog, iv_card2,
						R.drawable.renche, R.string.car_renche, false);
			}
			break;
		case R.id.btn_mod:
			// The first pass only counts pending uploads and always returns true. With zero
			// pending, the request is sent at once. Otherwise the second pass uploads the same
			// buttons, and finishUp continues once the last callback arrives.
			if(checkPicId(false)){
				if(currentSize == 0){
					modCarHttp();
				}else{
					checkPicId(true);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Buttons whose upload failed in the current batch; cleared by the counting pass.
	 */
	private List<PictureButton> missFiles = new ArrayList<PictureButton>();
	/**
	 * Number of uploads still outstanding. The counting pass sets it, and each upload callback
	 * decrements it.
	 */
	private int currentSize = 0;

	/**
	 * A button is pending when it has a chosen local image (non-empty value) and its file id is ""
	 * or "0". For example, three such buttons give currentSize 3, and finishUp runs after the
	 * third callback. Both passes must select the same buttons, or the counter never reaches zero.
	 */
	private boolean checkPicId(boolean isUP) {
		if(!isUP){
			missFiles.clear();
			currentSize = 0;
		}else{
			popDialog.show(getActivity(), 1, getString(R.string.waiting_up));
		}
		if (!"".equals(iv_card2.getValue())) {
			if ("".equals(iv_card2.getPicId())
					|| "0".equals(iv_card2.getPicId())) {
				if (isUP) {
					FileUploadManager.uploadWithWatermark(getActivity(), iv_card2,
							iv_card2.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}
		if (!"".equals(iv_card3.getValue())) {
			if ("".equals(iv_card3.getPicId())
					|| "0".equals(iv_card3.getPicId())) {
				if (isUP) {
					FileUploadManager.uploadWithWatermark(getActivity(), iv_card3,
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
					FileUploadManager.uploadWithWatermark(getActivity(), iv_card4,
							iv_card4.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}
		if (!"".equals(iv_card5.getValue())) {
			if ("".equals(iv_card5.getPicId())
					|| "0".equals(iv_card5.getPicId())) {
				if (isUP) {
					FileUploadManager.uploadWithWatermark(getActivity(), iv_card5,
							iv_card5.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}
		if (!"".equals(iv_card6.getValue())) {
			if ("".equals(iv_card6.getPicId())
					|| "0".equals(iv_card6.getPicId())) {
				if (isUP) {
					FileUploadManager.uploadWithWatermark(getActivity(), iv_card6,
							iv_card6.getValue(), new MyFileUpload());
				} else {
					currentSize++;
				}
			}
		}
		return true;
	}
	
	private void finishUp() {	
		popDialog.hide();	
		// Only a batch with no failed upload goes on to submit the changes.
		if(missFiles.size() == 0){
			modCarHttp();
		}else{
			String temp = "";
			if(missFiles != null){
				for(PictureButton obj : missFiles){
					obj.setMissPicture();
					// Failed labels are joined with "、"; for labels A and B this builds "A、B、",
					// and the trim below leaves "A、B".
					temp = temp + obj.getText() + "、";
				}
			}
			if(temp.length() > 1){
				temp = temp.substring(0, temp.length() - 1);
			}
			try {
				// The empty catch keeps a toast failure, such as getString on a detached fragment,
				// from crashing the upload callback.
				showToastLong(temp + getString(R.string.register_upaccount_up_again));
			} catch (Exception e) {
			}
		}
	}	
	
	private class MyFileUpload implements FileUploadManager.FileUploadCallBack {
		@Override
		public void onSuccess(Object key, SysFile file) {
			currentSize--;
			// The upload key is the PictureButton passed to uploadWithWatermark, so the new file
			// id lands on that button.
			PictureButton pbtn = (PictureButton)key;
			if(pbtn != null){
				pbtn.setSucessPicture();
				pbtn.setPicId(file.getId());
				// Int state 1 marks a freshly uploaded file, which checkCardPic and setSucessPics
				// look for.
				pbtn.setIntState(1);
			}			
			if(currentSize == 0){
				finishUp();
			}			
		}
		@Override
		public void onFailure(Object key,String msg) {
			currentSize--;
			if(key != null){
				missFiles.add((PictureButton)key);	
				PictureButton pbtn = (PictureButton)key;
				if(pbtn != null){
					// Int state 2 keeps a failed button out of the submitted set.
					pbtn.setIntState(2);
				}
			}			
			if(currentSize == 0){
				finishUp();
			}			
		}		
	}

	private void doSucess(int type,BaseResponse reobj) {
		switch (type) {
		case CALLBACK_GET_PICID:
			// The file list from the reply replaces listCards, and setPics then redraws all five
			// buttons from it.
			listCards = (ArrayList<PictureItem>) reobj.getObjList(PictureItem.class);
			setPics();
			break;
		case CALLBACK_MOD_CAR:
			setSucessPics(true);
			// After the car photos are saved, the chain goes on to the driver step, which shows
			// the closing toast.
			modDriverHttp();
			break;
		case CALLBACK_MOD_DRIVER:
			setSucessPics(false);
			showToastLong("修改成功");
			break;
		}	
	}
	
	/**
	 * Every freshly uploaded button becomes accepted (status 1) and loses the (不合格) suffix on both
	 * its text and its hint; the hint reads the already-stripped text, so it gets the same value.
	 */
	private void setSucessPics(boolean yes){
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
		if (iv_card5.getIntState() == 1) {
			iv_card5.setStatus(1);
			iv_card5.setText(iv_card5.getText().replace("(不合格)", ""));
			iv_card5.setTishi(iv_card5.getText().replace("(不合格)", ""));
		}
		if (iv_card6.getIntState() == 1) {
			iv_card6.setStatus(1);
			iv_card6.setText(iv_card6.getText().replace("(不合格)", ""));
			iv_card6.setTishi(iv_card6.getText().replace("(不合格)", ""));
		}
	}

	private void doFail(int type,BaseResponse reobj) {
		switch (type) {
		case CALLBACK_GET_PICID:
			// Only the initial fetch shows the server's description; the modify requests always
			// show the generic network error.
			if (reobj != null && !TextUtils.isEmpty(reobj.getDescription())) {
				showToastLong(reobj.getDescription());
			} else {
				showToastLong(getString(R.string.net_timeout_error));
			}
			break;
		case CALLBACK_MOD_CAR:
			showToastLong(getString(R.string.net_timeout_error));
			break;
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
			// The initial fetch shows a plain loading dialog, while modify requests show the
			// upload-waiting message.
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
			// A reply counts as success only when its flag is true and its code equals
			// HttpStatus.OK; anything else goes to doFail with the parsed reply.
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				doSucess(type,reobj);
			} else {
				doFail(type,reobj);
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			// Transport failures are wrapped in an empty response carrying the timeout text, so
			// doFail handles them the same way as server errors.
			BaseResponse temp = new BaseResponse("");
			temp.setDescription(getString(R.string.net_timeout_error));
			doFail(type,temp);
		}
	}
}
