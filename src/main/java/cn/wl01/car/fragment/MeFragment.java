/*
 * Shows the signed-in driver's profile tab: name, company prefix, member level, verification badge
 * and head picture, with entries that open the card, research, city, traffic and settings screens.
 * initView binds the views, and initData registers this fragment as click listener and draws the
 * header from the cached user. Each onStart requests the user's full info. A successful answer is
 * stored, the driver is refreshed and the header redrawn; only then is the driver's picture list
 * requested, and its DRIVER_HEADER entry replaces the head image. Both requests share
 * ConnectServer, told apart by its isTx flag.
 */
package cn.wl01.car.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseFragment;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.AllMsgGetRequest;
import cn.wl01.car.common.http.request.DriverCarCardGetRequest;
import cn.wl01.car.common.widget.CircleImageView;
import cn.wl01.car.db.sharedpreferences.KVActivitys;
import cn.wl01.car.engine.ImageManager;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.CarDriver;
import cn.wl01.car.entity.PictureItem;
import cn.wl01.car.entity.UserInfo;
import cn.wl01.car.module.carordriver.DriverCityActivity;
import cn.wl01.car.module.carordriver.DriverReseachActivity;
import cn.wl01.car.module.carordriver.ModCarCardsActivity;
import cn.wl01.car.module.setting.SettingActivity;
import cn.wl01.car.module.setting.TrafficActivity;

import java.util.ArrayList;

public class MeFragment extends BaseFragment {

	private View rl_me_driver,rl_me_men,rl_set,rl_me_runcity,rl_listmsg,rl_tx,rl_traffic;
	private TextView tv_myname,tv_myleavel,tv_car_no;
	private LinearLayout ll_car_no;
	private ImageView iv_attestation;
	private CircleImageView circlev_tx;
	private KVActivitys kvAct;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_me, container, false);
		rl_me_driver = v.findViewById(R.id.rl_me_driver);
		rl_me_men = v.findViewById(R.id.rl_me_men);
		rl_set = v.findViewById(R.id.rl_set);
		rl_me_runcity = v.findViewById(R.id.rl_me_runcity);
		ll_car_no = (LinearLayout) v.findViewById(R.id.ll_car_no);
		iv_attestation = (ImageView) v.findViewById(R.id.iv_attestation);
		rl_tx = v.findViewById(R.id.rl_tx);
		rl_traffic = v.findViewById(R.id.rl_traffic);

		tv_myname = (TextView) v.findViewById(R.id.tv_myname);
		tv_car_no = (TextView) v.findViewById(R.id.tv_car_no);
		tv_myleavel = (TextView) v.findViewById(R.id.tv_myleavel);
		circlev_tx = (CircleImageView) v.findViewById(R.id.circlev_tx);
		return v;
	}

	@Override
	public void initData() {
		// Listeners are set here rather than in initView. setMyMsg draws from whatever user is
		// cached before any server answer arrives.
		kvAct = new KVActivitys(act);
		rl_me_driver.setOnClickListener(this);
		rl_me_men.setOnClickListener(this);
		rl_set.setOnClickListener(this);
		rl_me_runcity.setOnClickListener(this);
		rl_tx.setOnClickListener(this);
		rl_traffic.setOnClickListener(this);
		setMyMsg();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the tab refreshes the header from the server;
		// nothing is sent when no user info is cached.
		getAllMsgHttp();
	}

	/**
	 * Needs a driver on the cached user; the true flag routes the reply to doCallMyTx.
	 */
	private void getMyTxHttp() {
		if(myuser != null && myuser.getcDriver() != null){
			DriverCarCardGetRequest request = new DriverCarCardGetRequest(myuser.getcDriver().getDriverId());
			ClientAPI.requestAPIServer(getActivity(), request.getMap(), new ConnectServer(true));
		}
	}

	private void getAllMsgHttp() {
		if (myuser != null && myuser.getUserInfo() != null) {
			// Sends the user id as a string; the reply goes through the flagless ConnectServer to
			// doCallMyMsg.
			AllMsgGetRequest request = new AllMsgGetRequest(myuser.getUserInfo().getUserId() + "");
			ClientAPI.requestAPIServer(getActivity(), request.getMap(), new ConnectServer());
		}
	}

	/**
	 * When a driver is present, getUserInfo() must also be non-null, because it is read here
	 * without a check.
	 */
	private void setMyMsg() {
		if(myuser != null && myuser.getcDriver() != null){
			ImageManager.displayImage(ClientAPI.URL_IMG_DOWN + myuser.getUserInfo().getGuid(),circlev_tx);
		
			// temp first holds the company prefix: mt_name "A" with name "B" shows "A:B", and an
			// empty mt_name shows just "B". The same variable is then reused for the level text.
			String temp = TextUtils.isEmpty(myuser.getUserInfo().getMt_name()) ? "" : myuser.getUserInfo().getMt_name() + ":";
			tv_myname.setText(TextUtils.isEmpty(myuser.getcDriver().getDriverName()) ? "无昵称" : myuser.getcDriver().getDriverName());
			tv_car_no.setText(temp + myuser.getUserInfo().getName());
			
			// The badge is hidden first so that only the two approved levels, 2 and 5, show it.
			// Levels 1 and 4 are refused requests, and every other value, 0 and 3 included, reads
			// as under review.
			iv_attestation.setVisibility(View.GONE);
			switch (myuser.getUserInfo().getStatus()) {
			case 1:
				temp = "等级:普通会员申请失败";
				break;
			case 2:
				temp = "等级:普通会员";
				iv_attestation.setVisibility(View.VISIBLE);
				break;
			case 4:
				temp = "等级:高级会员申请失败";
				break;
			case 5:
				temp = "等级:高级会员";
				iv_attestation.setVisibility(View.VISIBLE);
				break;
			default:
				temp = "等级:审核中";
				break;
			}
			tv_myleavel.setText(temp);

			ll_car_no.setVisibility(View.VISIBLE);
			tv_myleavel.setVisibility(View.VISIBLE);
			// Mutates the existing layout params: the top margin is the 14px dimension when the
			// car line is shown and zero when it is hidden.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_myname.getLayoutParams();
			lp.topMargin = act.getResources().getDimensionPixelSize(R.dimen.pgl_dimen_14px_dp);
		} else {
			ll_car_no.setVisibility(View.GONE);
			tv_myleavel.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_myname.getLayoutParams();
			lp.topMargin = 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Without a user this only asks for login; with a user it does nothing.
		case R.id.rl_tx:
			if(myuser == null){
				needLogin();
			}
			break;
		case R.id.rl_me_driver:
			if(myuser == null){
				needLogin();
			} else {
				startActivity(ModCarCardsActivity.class);
			}
			break;
		case R.id.rl_me_men:
			if(myuser == null){
				needLogin();
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("status", 1);
				startActivity(DriverReseachActivity.class, bundle);
			}
			break;
		case R.id.rl_me_runcity:
			if(myuser == null){
				needLogin();
			} else {
				startActivity(DriverCityActivity.class);
			}
			break;
		// This is the only entry that opens without a login check.
		case R.id.rl_traffic:
			startActivity(TrafficActivity.class);
			break;
		case R.id.rl_set:
			if(myuser == null){
				needLogin();
			} else {
				startActivity(SettingActivity.class);
			}
			break;
		}

	}

	/**
	 * Stores the fetched info first, then calls myuser.setcDriver(), and redraws last so setMyMsg
	 * reads both updates; then fetches the driver's head picture.
	 */
	private void doCallMyMsg(BaseResponse userResponse) {
		UserInfo info = userResponse.getObj(UserInfo.class);
		MyUserManager.getInstance(getActivity()).setUserInfo(info);
		myuser.setcDriver();
		setMyMsg();
		getMyTxHttp();
	}

	/**
	 * Each picture whose code is DRIVER_HEADER and whose guid is non-empty stores that guid on the
	 * cached driver, persists it, and shows it with the head drawable as placeholder. If several
	 * pictures match, the last one is displayed. A null list leaves the header unchanged.
	 */
	private void doCallMyTx(ArrayList<PictureItem> listCards) {
		if (listCards != null) {
			for (PictureItem pic : listCards) {
				if(pic.getCode().equals("DRIVER_HEADER") && !TextUtils.isEmpty(pic.getGuid())){
					CarDriver driver = myuser.getcDriver();
					driver.setGuid(pic.getGuid());
					MyUserManager.getInstance(getActivity()).setCarDriver(driver);
					ImageManager.showImage(getActivity(), ClientAPI.URL_IMG_DOWN + pic.getGuid(), circlev_tx , R.drawable.head);
				}
			}
		}
	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		/** true: the answer is the driver's card pictures, else the UserInfo */
		private boolean isTx;

		/**
		 * The no-argument form leaves isTx false, so the reply is treated as UserInfo.
		 */
		ConnectServer() { }

		ConnectServer(boolean isTx) {
			this.isTx = isTx;
		}

		@Override
		public void onStart() { }
		@Override
		public void onFinish() { }

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			// Only flag set with code 200 is used. Other codes and failures are ignored, and the
			// header keeps its old values.
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				if (isTx) {
					doCallMyTx((ArrayList<PictureItem>) reobj.getObjList(PictureItem.class));
				} else {
					doCallMyMsg(reobj);
				}
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			
		}
	}

}
