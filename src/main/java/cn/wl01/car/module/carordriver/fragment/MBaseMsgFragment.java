/*
 * Lets the logged-in user edit their vehicle's type, board type, board length, width and height
 * (picked from dictionary lists) and its maximum load weight and volume. initData fills the
 * pickers from BaseInfoManager, preselects the user's current values, and snapshots them into
 * base_msg through getToStore. Every picker selection and text edit calls checkWrite, which
 * compares the inputs against that snapshot to enable or disable the modify button. Pressing the
 * button asks for confirmation, validates with check and sends a CarBaseMsgModRequest. On success,
 * ConnectServer re-snapshots the inputs and writes them into the stored UserInfo. initView must
 * run before initData because initData uses the views bound there.
 */
package cn.wl01.car.module.carordriver.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseFragment;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.CarBaseMsgModRequest;
import cn.wl01.car.common.util.StringUtils;
import cn.wl01.car.common.widget.LayoutButton;
import cn.wl01.car.engine.BaseInfoManager;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.CarBaseMsg;
import cn.wl01.car.entity.Dict;
import cn.wl01.car.entity.UserInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MBaseMsgFragment extends BaseFragment {
	private Button btn_mod;
	private LayoutButton lbtn_car_type, lbtn_car_board_type, lbtn_car_board_length,
			lbtn_car_board_width, lbtn_car_board_height;
	private EditText edt_carmsg_weight, edt_carmsg_volume;

	/**
	 * Baseline that checkWrite compares against; it is replaced at the end of getCarData and again
	 * after a successful save.
	 */
	private CarBaseMsg base_msg = new CarBaseMsg();
	/**
	 * Pattern "#0.00" always gives two decimals, so 5 becomes "5.00" and 12.5 becomes "12.50".
	 */
	private DecimalFormat dformat;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_mod_basemsg, container, false);
		lbtn_car_type = (LayoutButton)view.findViewById(R.id.lbtn_car_type);
		lbtn_car_board_type = (LayoutButton)view.findViewById(R.id.lbtn_car_board_type);
		lbtn_car_board_length = (LayoutButton)view.findViewById(R.id.lbtn_car_board_length);
		lbtn_car_board_width = (LayoutButton)view.findViewById(R.id.lbtn_car_board_width);
		lbtn_car_board_height = (LayoutButton)view.findViewById(R.id.lbtn_car_board_height);

		edt_carmsg_weight = (EditText)view.findViewById(R.id.edt_carmsg_weight);
		edt_carmsg_volume = (EditText)view.findViewById(R.id.edt_carmsg_volume);
		btn_mod = (Button)view.findViewById(R.id.btn_mod);
		return view;
	}

	@Override
	public void initData() {
		// dformat must exist before setIniData, because getCarData formats the weight and volume
		// with it.
		dformat = new DecimalFormat("#0.00");
		btn_mod.setEnabled(false);
		setIniData();
		btn_mod.setOnClickListener(this);
		// Only the board-type picker passes true, so only its selection can show or hide the
		// height picker.
		lbtn_car_type.setSelectListener(new LBTNChange(false));
		lbtn_car_board_type.setSelectListener(new LBTNChange(true));
		lbtn_car_board_length.setSelectListener(new LBTNChange(false));
		lbtn_car_board_width.setSelectListener(new LBTNChange(false));
		lbtn_car_board_height.setSelectListener(new LBTNChange(false));
		// Text listeners are attached after setIniData has filled the fields, so loading the
		// stored values fires no toasts and no checkWrite.
		edt_carmsg_weight.addTextChangedListener(new EditTextListen(edt_carmsg_weight));
		edt_carmsg_volume.addTextChangedListener(new EditTextListen(edt_carmsg_volume));
	}

	/**
	 * The local list carries over between pickers. If dictMap is null, every picker gets the same
	 * empty list. If a key is missing, Map.get returns null and that null is passed to setData.
	 */
	public void setIniData() {
		Map<String, List<Dict>> dictMap = BaseInfoManager.getCarType(getActivity());
		List<Dict> list = new ArrayList<Dict>();
		if(dictMap != null) {
			list = dictMap.get("VHC_CATEGORY");
		}
		lbtn_car_type.setData(list);
		if(dictMap != null) {
			list = dictMap.get("VHC_BOARD");
		}
		lbtn_car_board_type.setData(list);
		if(dictMap != null) {
			list = dictMap.get("VHC_LENGTH");
		}
		// The last three pickers also get a display suffix for their values.
		lbtn_car_board_length.setData(list, "米");
		if(dictMap != null) {
			list = dictMap.get("VHC_WIDTH");
		}
		lbtn_car_board_width.setData(list, "米");
		if(dictMap != null) {
			list = dictMap.get("VHC_HEIGHT");
		}
		lbtn_car_board_height.setData(list, "米");
		getCarData(dictMap);
	}

	/**
	 * Without user info this returns before any value is set, leaving the fields blank and
	 * base_msg as the empty object built at construction.
	 */
	private void getCarData(Map<String, List<Dict>> dictMap) {
		List<Dict> list = new ArrayList<Dict>();
		if(myuser.getUserInfo() == null) {
			return;
		}
		if(dictMap != null) {
			list = dictMap.get("VHC_CATEGORY");
			if(list != null) {
				// The int id becomes the picker's string id through +"", so id 3 is stored as "3".
				// The display name comes from getValue.
				lbtn_car_type.setValue(getValue(list, myuser.getUserInfo().getCarTypeId()));
				lbtn_car_type.setValueId(myuser.getUserInfo().getCarTypeId()+"");
			}
			list = dictMap.get("VHC_BOARD");
			if(list != null) {
				lbtn_car_board_type.setValue(getValue(list, myuser.getUserInfo().getBoardTypeId()));
				lbtn_car_board_type.setValueId(myuser.getUserInfo().getBoardTypeId()+"");
			}
			list = dictMap.get("VHC_LENGTH");
			if(list != null) {
				lbtn_car_board_length.setValue(getValue(list, myuser.getUserInfo().getBoardLengthId()),"米");
				lbtn_car_board_length.setValueId(myuser.getUserInfo().getBoardLengthId() + "");
			}
			list = dictMap.get("VHC_WIDTH");
			if(list != null) {
				lbtn_car_board_width.setValue(getValue(list, myuser.getUserInfo().getBoardWidthId()), "米");
				lbtn_car_board_width.setValueId(myuser.getUserInfo().getBoardWidthId()+"");
			}
			list = dictMap.get("VHC_HEIGHT");
			if(list != null) {
				lbtn_car_board_height.setValue(getValue(list, myuser.getUserInfo().getCarBoxHeightId()), "米");
				lbtn_car_board_height.setValueId(myuser.getUserInfo().getCarBoxHeightId() + "");
			}
		}
		// Formatting with dformat makes the field text equal what getToStore produces, so
		// checkWrite sees no change right after loading.
		String value = dformat.format(myuser.getUserInfo().getMaxWeight());
		edt_carmsg_weight.setText(value);
		value = dformat.format(myuser.getUserInfo().getMaxVolume());
		edt_carmsg_volume.setText(value);
		// This must run before the snapshot: for a board type without "厢", the height id becomes
		// "0" and the snapshot records "0".
		setBoardHeight();
		base_msg = getToStore();
	}

	/**
	 * Builds a message from the current picker ids and field texts. Numeric text is reparsed and
	 * reformatted, so "7" is stored as "7.00", and empty text is stored as "".
	 */
	private CarBaseMsg getToStore() {
		CarBaseMsg msg = new CarBaseMsg();
		msg.setCarBoardLenthId(lbtn_car_board_length.getValueId());
		msg.setCarBoardTypeId(lbtn_car_board_type.getValueId());
		msg.setCarBoardWidth(lbtn_car_board_width.getValueId());
		msg.setCarBoxHeight(lbtn_car_board_height.getValueId());
		msg.setCarTypeId(lbtn_car_type.getValueId());
		String value = "";
		if(!TextUtils.isEmpty(edt_carmsg_volume.getText().toString())) {
			value = dformat.format(Double.parseDouble(edt_carmsg_volume.getText().toString())) ;
		}
		msg.setMaxLoadVolume(value);
		value = "";
		if(!TextUtils.isEmpty(edt_carmsg_weight.getText().toString())) {
			value = dformat.format(Double.parseDouble(edt_carmsg_weight.getText().toString())) ;
		}
		msg.setMaxLoadWeight(value);
		return msg;
	}

	// Enables the modify button when any field differs from the stored values or is out of range
	private void checkWrite() {
		boolean enable = false;
		if(TextUtils.isEmpty(base_msg.getCarTypeId()) || !lbtn_car_type.getValueId().equals(base_msg.getCarTypeId())) {
			enable = true;
			btn_mod.setEnabled(enable);
		} else if(TextUtils.isEmpty(base_msg.getCarBoardTypeId()) || !lbtn_car_board_type.getValueId().equals(base_msg.getCarBoardTypeId())) {
			enable = true;
			btn_mod.setEnabled(enable);
		} else if(TextUtils.isEmpty(base_msg.getCarBoardLenthId()) || !lbtn_car_board_length.getValueId().equals(base_msg.getCarBoardLenthId())) {
			enable = true;
			btn_mod.setEnabled(enable);
		} else if(TextUtils.isEmpty(base_msg.getCarBoardWidth()) || !lbtn_car_board_width.getValueId().equals(base_msg.getCarBoardWidth())) {
			enable = true;
			btn_mod.setEnabled(enable);
		} else if((lbtn_car_board_type.getValue().contains("厢") && TextUtils.isEmpty(base_msg.getCarBoxHeight())) || !lbtn_car_board_height.getValueId().equals(base_msg.getCarBoxHeight())) {
			enable = true;
			btn_mod.setEnabled(enable);
		} else if(TextUtils.isEmpty(edt_carmsg_weight.getText().toString()) || !edt_carmsg_weight.getText().toString().equals(base_msg.getMaxLoadWeight())) {
			enable = true;
			btn_mod.setEnabled(enable);
		}else if(!StringUtils.checkRange(edt_carmsg_weight.getText().toString())) {
			enable = true;
			btn_mod.setEnabled(enable);
		}else if(TextUtils.isEmpty(edt_carmsg_volume.getText().toString()) || !edt_carmsg_volume.getText().toString().equals(base_msg.getMaxLoadVolume())) {
			enable = true;
			btn_mod.setEnabled(enable);
		}else if(!StringUtils.checkRange(edt_carmsg_volume.getText().toString())) {
			enable = true;
			btn_mod.setEnabled(enable);
		}else {
			btn_mod.setEnabled(enable);
		}

	}

	/**
	 * Linear search by id. It returns "" when the list is null or no entry matches, so an unknown
	 * id shows as blank.
	 */
	private String getValue(List<Dict> list, int id) {
		if(list != null) {
			for(Dict dict: list) {
				if(id == dict.getId()) {
					return dict.getName();
				}
			}
		}
		return "";
	}

	/**
	 * Hiding the picker also clears its value and sets its id to "0". That id passes check's
	 * empty-id test and makes saveData skip the height.
	 */
	private void setBoardHeight() {
		if(lbtn_car_board_type.getValue().contains("厢")) {
			lbtn_car_board_height.setVisibility(View.VISIBLE);
		} else {
			lbtn_car_board_height.setValue("");
			lbtn_car_board_height.setValueId("0");
			lbtn_car_board_height.setVisibility(View.GONE);
		}

	}

	/**
	 * Only the confirm callback validates and sends. The dialog is hidden only when check
	 * succeeds, so after a failed check it stays open behind the toast.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_mod:
			showConfirmDialog(0, getString(R.string.register_carcard_empty_dlg_title),
					"修改成功后,会变为待审核状态,会影响到推送的订单,是否还要修改", null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CarBaseMsg ch = check();
					if(ch != null) {
						CarBaseMsgModRequest request = new CarBaseMsgModRequest(myuser.getUserInfo().getVhcId()+"", ch);
						ClientAPI.requestAPIServer(getActivity(), request.getMap(), new ConnectServer());
						hideDialog();
					}
				}
			});
			break;
		}
	}

	/**
	 * Stops at the first failing rule, shows its toast and returns null. Only when every rule
	 * passes does it return the getToStore snapshot.
	 */
	private CarBaseMsg check() {
		CarBaseMsg msg = null;
		if(TextUtils.isEmpty(lbtn_car_type.getValueId())) {
			showToastLong(getString(R.string.register_carmsg_empty_cartype));
		} else if(TextUtils.isEmpty(lbtn_car_board_type.getValueId())) {
			showToastLong(getString(R.string.register_carmsg_empty_boardtype));
		} else if(TextUtils.isEmpty(lbtn_car_board_length.getValueId())) {
			showToastLong(getString(R.string.register_carmsg_empty_carlength));
		} else if(TextUtils.isEmpty(lbtn_car_board_width.getValueId())) {
			showToastLong(getString(R.string.register_carmsg_empty_carwidth));
		} else if((lbtn_car_board_type.getValue().contains("厢") && lbtn_car_board_type.getValue().contains("厢")) && TextUtils.isEmpty(lbtn_car_board_height.getValue())) {
			showToastLong(getString(R.string.register_carmsg_empty_carheight));
		} else if(TextUtils.isEmpty(lbtn_car_board_height.getValueId())) {
			showToastLong(getString(R.string.register_carmsg_empty_carheight));
		} else if(TextUtils.isEmpty(edt_carmsg_weight.getText().toString())) {
			showToastLong(getString(R.string.register_carmsg_empty_maxweight));
		} else if(TextUtils.isEmpty(edt_carmsg_volume.getText().toString())) {
			showToastLong(getString(R.string.register_carmsg_empty_maxvolume));
		} else if(!StringUtils.checkRange(edt_carmsg_weight.getText().toString()) || !StringUtils.checkRange(edt_carmsg_volume.getText().toString())) {
			showToastLong(getString(R.string.order_mod_wrong_input_out));
		} else {
			msg = getToStore();
		}

		return msg;
	}

	/**
	 * onStart and onFinish show and hide the progress dialog around the request.
	 */
	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {

		@Override
		public void onStart() {
			popDialog.show(getActivity(), 1);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			// A reply without the OK flag and code shows the same timeout message as a transport
			// failure.
			if(reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				// Re-validates and snapshots the current inputs, so they become the new baseline
				// and checkWrite treats them as unchanged.
				base_msg = check();
				saveData();
				btn_mod.setEnabled(false);
				showToastLong("修改成功");
			} else {
				showToastLong(getString(R.string.net_timeout_error));
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			showToastLong(getString(R.string.net_timeout_error));
		}

	}

	/**
	 * Copies the saved inputs into the shared UserInfo and stores it through MyUserManager. The
	 * next load then preselects the new values.
	 */
	private void saveData() {
		UserInfo info = myuser.getUserInfo();
		int temp = Integer.parseInt(lbtn_car_board_length.getValueId());
		// Only positive ids overwrite the stored value, so the "0" of a hidden height picker
		// leaves the previous height id in place.
		if(temp > 0)
			info.setBoardLengthId(temp);
		temp = Integer.parseInt(lbtn_car_board_type.getValueId());
		if(temp > 0)
			info.setBoardTypeId(temp);
		temp = Integer.parseInt(lbtn_car_board_width.getValueId());
		if(temp > 0)
			info.setBoardWidthId(temp);
		temp = Integer.parseInt(lbtn_car_board_height.getValueId());
		if(temp > 0)
			info.setCarBoxHeightId(temp);
		temp = Integer.parseInt(lbtn_car_type.getValueId());
		if(temp > 0)
			info.setCarTypeId(temp);

		// The same positive-only rule applies to volume and weight.
		double tempD = Double.parseDouble(edt_carmsg_volume.getText().toString());
		if(tempD > 0.0)
			info.setMaxVolume(tempD);
		tempD = Double.parseDouble(edt_carmsg_weight.getText().toString());
		if(tempD > 0.0)
			info.setMaxWeight(tempD);
		MyUserManager.getInstance(getActivity()).setUserInfo(info);
	}

	/**
	 * One instance is attached to each numeric field. It checks each edit and refreshes the modify
	 * button's state.
	 */
	private class EditTextListen implements TextWatcher {
		private EditText edt;

		EditTextListen(EditText edt) {
			this.edt = edt;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Text starting with "." or "0" is wiped, so "0.5" is rejected as well as ".5". The
			// setText("") call triggers this method again with empty text, which then runs the
			// range check and checkWrite.
			if(s.toString().startsWith(".") || s.toString().startsWith("0")) {
				showToastLong(getString(R.string.order_mod_wrong_input));
				edt.setText("");
			}
			// Out-of-range input is only warned about and left in place. checkWrite still enables
			// the button for it, and check() refuses it on submit.
			if(!StringUtils.checkRange(s.toString())) {
				showToastLong(getString(R.string.order_mod_wrong_input_out));
			}
			checkWrite();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Refreshes the button state after any picker selection. For the board-type picker it also
	 * re-evaluates whether the height picker is shown.
	 */
	private class LBTNChange implements LayoutButton.SelectListener {
		 boolean is_board_type;

		 LBTNChange(boolean is_board_type) {
			this.is_board_type = is_board_type;
		}

		@Override
		public void onSelect() {
			if(is_board_type) {
				setBoardHeight();
			}
			checkWrite();
		}

	}

}
