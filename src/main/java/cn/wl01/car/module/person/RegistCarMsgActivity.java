/*
 * Collects a vehicle's type, board type and board length, width and height through
 * dictionary-backed LayoutButtons, plus maximum load weight and volume typed into EditTexts.
 * initData fills the pickers from BaseInfoManager.getCarType and then restores a saved draft from
 * SavaFillMsgDao. Display texts are kept under one key group and dictionary ids under
 * "regist_submit". The draft is written on the title-bar cancel, on the back key, and after
 * check() passes, just before moving on to RegistCarCardActivity. Whether the height picker shows
 * depends on whether the board type text contains "厢".
 */
package cn.wl01.car.module.person;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.StringUtils;
import cn.wl01.car.common.widget.LayoutButton;
import cn.wl01.car.db.dao.SavaFillMsgDao;
import cn.wl01.car.engine.BaseInfoManager;
import cn.wl01.car.entity.Dict;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 填写车辆信息
 */
public class RegistCarMsgActivity extends BaseActivity {
	/**
	 * Key group for the display texts, which getSaveData reads back. The ids and formatted numbers
	 * go to the separate "regist_submit" group.
	 */
	private final String CARNOREGIST = "regist_carmsg";

	private LayoutButton lbtn_car_type;
	private LayoutButton lbtn_car_board_type;//车厢类型
	private LayoutButton lbtn_car_board_length;
	private LayoutButton lbtn_car_board_width;
	private LayoutButton lbtn_car_board_height;
	private EditText edt_carmsg_weight,edt_carmsg_volume;
	private Button btn_next,bn_back;
	private SavaFillMsgDao sdbObject;
	/**
	 * Created in initData and used by both saveData and getSaveData, so it must exist before
	 * getSaveData runs.
	 */
	private DecimalFormat dformat;
	
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_registr_carmsg);
		
	}

	@Override
	public void initUI() {
		bn_back = (Button)findViewById(R.id.tv_title_bar_cancel);
		btn_next = (Button)findViewById(R.id.btn_next);
		((TextView)findViewById(R.id.tv_title_bar_title)).setText(getString(R.string.register_carmsg_title));
		lbtn_car_type = (LayoutButton)findViewById(R.id.lbtn_car_type);
		lbtn_car_board_type = (LayoutButton)findViewById(R.id.lbtn_car_board_type);
		lbtn_car_board_length=(LayoutButton) findViewById(R.id.lbtn_car_board_length);
		lbtn_car_board_width = (LayoutButton)findViewById(R.id.lbtn_car_board_width);
		lbtn_car_board_height =(LayoutButton) findViewById(R.id.lbtn_car_board_height);
		edt_carmsg_weight = (EditText)findViewById(R.id.edt_carmsg_weight);
		edt_carmsg_volume = (EditText)findViewById(R.id.edt_carmsg_volume);
		lbtn_car_type.setShowBottom();
		lbtn_car_board_type.setShowBottom();
		lbtn_car_board_length.setShowBottom();
		lbtn_car_board_width.setShowBottom();
		lbtn_car_board_height.setShowBottom();
		lbtn_car_type.setShowBottom();
		btn_next.setOnClickListener(this);
		bn_back.setOnClickListener(this);
		edt_carmsg_weight.addTextChangedListener(new EditTextListen(edt_carmsg_weight));
		edt_carmsg_volume.addTextChangedListener(new EditTextListen(edt_carmsg_volume));
		// Every new board-type choice re-evaluates whether the height picker applies.
		lbtn_car_board_type.setSelectListener(new LayoutButton.SelectListener() {
			
			@Override
			public void onSelect() {
				setBoardHeight();
				
			}
		});
	}



	@Override
	public void initData() {
		// Fixes two decimals, so "12" becomes "12.00" and "3.5" becomes "3.50". The same text is
		// then stored and shown again on restore.
		dformat = new DecimalFormat("#0.00");
		Map<String,List<Dict>> map = BaseInfoManager.getCarType(this);
		// When map is null, every picker gets this same empty list. When map exists, each picker
		// gets whatever its key maps to.
		List<Dict> lstDict = new ArrayList<Dict>();
		if(map!=null) lstDict = map.get("VHC_CATEGORY");
		lbtn_car_type.setData(lstDict);
		if(map!=null) lstDict = map.get("VHC_BOARD");
		lbtn_car_board_type.setData(lstDict);
		if(map !=null) lstDict = map.get("VHC_LENGTH");
		lbtn_car_board_length.setData(lstDict,"米");
		if(map!=null) lstDict = map.get("VHC_WIDTH");
		lbtn_car_board_width.setData(lstDict,"米");
		if(map!=null) lstDict = map.get("VHC_HEIGHT");
		lbtn_car_board_height.setData(lstDict,"米");
		
		// Runs after dformat and the pickers' data are set, because getSaveData needs both the DAO
		// and the formatter.
		sdbObject = new SavaFillMsgDao(mApplication);
		getSaveData();//得到保存的数据
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_bar_cancel:
			// Saves the draft before the activity is finished, so the entries survive leaving the
			// screen.
			saveData();
			iActManage.finishActivity(IActivityManager.getCurrentAct());
			break;
		case R.id.btn_next:
			check();
			break;

		default:
			break;
		}
		
	}
	
	/*验证输入数据*/
	private void check(){
		// Rules are tested in order, and only the first failing one shows its toast. Height is
		// required only when the board type contains "厢", matching when setBoardHeight shows it.
		// Weight and volume are rejected when empty, exactly "0", or starting with ".". For
		// example, "0.0" passes those tests and falls through to StringUtils.checkRange.
		if("".equals(lbtn_car_type.getValue())) showToastShort(getString(R.string.register_carmsg_empty_cartype));
		else if("".equals(lbtn_car_board_type.getValue())) showToastShort(getString(R.string.register_carmsg_empty_boardtype));
		else if("".equals(lbtn_car_board_length.getValue())) showToastShort(getString(R.string.register_carmsg_empty_carlength));
		else if("".equals(lbtn_car_board_width.getValue())) showToastShort(getString(R.string.register_carmsg_empty_carwidth));
		else if("".equals(lbtn_car_board_height.getValue()) && lbtn_car_board_type.getValue().contains("厢")) showToastShort(getString(R.string.register_carmsg_empty_carheight));
		else if(edt_carmsg_weight.getText().toString().startsWith(".") || "".equals(edt_carmsg_weight.getText().toString()) || "0".equals(edt_carmsg_weight.getText().toString()) ) showToastShort(getString(R.string.register_carmsg_empty_maxweight));
		else if(!StringUtils.checkRange(edt_carmsg_weight.getText().toString())) showToastShort(getString(R.string.register_carmsg_empty_maxweight));
		else if(edt_carmsg_volume.getText().toString().startsWith(".") || "".equals(edt_carmsg_volume.getText().toString()) || "0".equals(edt_carmsg_volume.getText().toString())) showToastShort(getString(R.string.register_carmsg_empty_maxvolume));
		else if(!StringUtils.checkRange(edt_carmsg_volume.getText().toString())) showToastShort(getString(R.string.register_carmsg_empty_maxvolume));
		
		else{
			// saveData returns at once because its writes run on a new thread, so the next screen
			// starts without waiting for them.
			saveData();
			startActivity(RegistCarCardActivity.class);
		}
	}
	
	/*保存数据*/
	private void saveData(){
		// All fourteen writes run on a background thread and read the widget values from there.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String Weight = "";
				String volume = "";
				sdbObject.save(CARNOREGIST,"lbtn_car_type",lbtn_car_type.getValue());
				sdbObject.save(CARNOREGIST,"lbtn_car_board_type",lbtn_car_board_type.getValue());
				sdbObject.save(CARNOREGIST,"lbtn_car_board_length",lbtn_car_board_length.getValue());
				sdbObject.save(CARNOREGIST,"lbtn_car_board_width",lbtn_car_board_width.getValue());
				sdbObject.save(CARNOREGIST,"lbtn_car_board_height",lbtn_car_board_height.getValue());
				// Empty input stays "". Otherwise the text is parsed and reformatted, e.g. "7"
				// gives "7.00".
				if(!TextUtils.isEmpty(edt_carmsg_weight.getText().toString())){
					Weight = dformat.format(Double.parseDouble(edt_carmsg_weight.getText().toString()));
				}
				if(!TextUtils.isEmpty(edt_carmsg_volume.getText().toString())){
					volume = dformat.format(Double.parseDouble(edt_carmsg_volume.getText().toString()));
				}
				
				
				sdbObject.save(CARNOREGIST,"edt_carmsg_weight",Weight);
				sdbObject.save(CARNOREGIST,"edt_carmsg_volume",volume);
				
				// Stores dictionary ids rather than display texts. These key names, including
				// "carBoardLenth", must match the ones read in getSaveData.
				sdbObject.save("regist_submit", "carType", lbtn_car_type.getValueId());
				sdbObject.save("regist_submit", "carBoardType", lbtn_car_board_type.getValueId());
				sdbObject.save("regist_submit", "carBoardLenth", lbtn_car_board_length.getValueId());
				sdbObject.save("regist_submit", "carBoardWidth", lbtn_car_board_width.getValueId());
				sdbObject.save("regist_submit", "carBoxHeight", lbtn_car_board_height.getValueId());
				sdbObject.save("regist_submit", "maxLoadWeight", Weight);
				sdbObject.save("regist_submit", "maxLoadVolume", volume);
			}
		}).start();
	}

	/*得到存储的保存为完成注册的数据*/
	private void getSaveData(){
		// Restores the display texts first. Stored numbers are formatted to two decimals again
		// before being shown.
		HashMap<String,String> map = sdbObject.getWidgetValue(CARNOREGIST);
		if(map.size()!=0){
			lbtn_car_type.setValue(map.get("lbtn_car_type"));
			lbtn_car_board_type.setValue(map.get("lbtn_car_board_type"));
			lbtn_car_board_length.setValue(map.get("lbtn_car_board_length"));
			lbtn_car_board_width.setValue(map.get("lbtn_car_board_width"));
			lbtn_car_board_height.setValue(map.get("lbtn_car_board_height"));
			String Weight = "";
			if(!TextUtils.isEmpty(map.get("edt_carmsg_weight"))){
				Weight = dformat.format(Double.parseDouble(map.get("edt_carmsg_weight")));
			}
			edt_carmsg_weight.setText(Weight);
			
			String volume = "";
			if(!TextUtils.isEmpty(map.get("edt_carmsg_volume"))){
				volume = dformat.format(Double.parseDouble(map.get("edt_carmsg_volume")));
			}
			edt_carmsg_volume.setText(volume);
		}
		// Ids are restored separately from the texts, and only when this group has entries.
		HashMap<String, String> idMap = sdbObject.getWidgetValue("regist_submit");
		if(idMap!=null&&idMap.size()!=0){
			lbtn_car_type.setValueId(idMap.get("carType"));
			lbtn_car_board_type.setValueId(idMap.get("carBoardType"));
			lbtn_car_board_length.setValueId(idMap.get("carBoardLenth"));
			lbtn_car_board_width.setValueId(idMap.get("carBoardWidth"));
			lbtn_car_board_height.setValueId(idMap.get("carBoxHeight"));
		}
		// Runs last so that height visibility follows the restored board type.
		setBoardHeight();
	}
	
	/**
	 * 对数字进行验证
	 *
	 */
	private class EditTextListen implements TextWatcher {	
		/**
		 * Each watcher keeps its own field, so a bad entry clears only the field it came from.
		 */
		private EditText edt;
		EditTextListen(EditText edt){
			this.edt = edt;
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Input such as ".5" is cleared with a toast. The resulting empty text fires this
			// callback again but does not start with ".", so it does not repeat.
			if(s.toString().startsWith(".")){
				showToastLong(getString(R.string.order_mod_wrong_input));
				edt.setText("");
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	private void setBoardHeight(){
		// For a board type without "厢", the height is cleared to "" with id "0" and hidden, so
		// those are the values saveData stores for it.
		if(lbtn_car_board_type.getValue().contains("厢")){
			lbtn_car_board_height.setVisibility(View.VISIBLE);
		}
		else{
			lbtn_car_board_height.setValue("");
			lbtn_car_board_height.setValueId("0");
			lbtn_car_board_height.setVisibility(View.GONE);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the draft, then lets the base class handle the key as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			saveData();
		}
		return super.onKeyDown(keyCode, event);
	}
}
