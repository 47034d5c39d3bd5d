/*
 * Shows and edits the driver's bank card, then hands the entered details to BankPhoneValActivity.
 * initData installs the dropdown options and listeners through iniBlank(false, null), then
 * requests the saved card and the count of unusual orders; connectServer fills the form from the
 * card via iniBlank(true, card). The loaded card (bcard) is the baseline that checkWrite compares
 * against to enable the next button. Branch lookup runs getBranchs into researchConnectServer,
 * which fills a paged dialog whose pick becomes mbranch. Every text edit clears mbranch unless
 * is_select marks it as coming from that dialog.
 */
package cn.wl01.car.pay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.WebActivity;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.BankCardInfoRequest;
import cn.wl01.car.common.http.request.BankResearchBranchRequest;
import cn.wl01.car.common.http.request.BankUnusualOrderRequest;
import cn.wl01.car.common.util.DeviceUtils;
import cn.wl01.car.common.util.StringUtil;
import cn.wl01.car.common.widget.LayoutButton;
import cn.wl01.car.common.widget.SearchPopView;
import cn.wl01.car.common.widget.dialog.ListFreshMsgDialog;
import cn.wl01.car.db.sharedpreferences.KVActivitys;
import cn.wl01.car.engine.BaseInfoManager;
import cn.wl01.car.engine.MyBankManager;
import cn.wl01.car.entity.Bank;
import cn.wl01.car.entity.BankCardInfo;
import cn.wl01.car.entity.BankInput;
import cn.wl01.car.entity.BankOrderUnusual;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.Dict;
import cn.wl01.car.entity.DriverRegion;

import java.util.ArrayList;
import java.util.List;

public class BankActivity extends BaseActivity implements TextWatcher {

	private TextView tv_unbank;
	private RelativeLayout rl_mod_order;
	private ImageView iv_person_icon;
	private LayoutButton bdlg_blank_name;

	private EditText edt_blank_name, edt_blank_no;
	private EditText edt_blank_man, edt_blank_branch;
	private Button btn_next;

	private KVActivitys akv;
	/**
	 * Callback type ids that tell connectServer whether a response holds the card info or the
	 * unusual-order count.
	 */
	private final int CALLBACK_GET_MSG = 0;
	private final int CALLBACK_GET_UNUSUALMSG = 1;

	/**
	 * Stays true until a saved card has been written into the form; while true, checkWrite does
	 * nothing, so the setText calls made during filling cannot enable the next button.
	 */
	private boolean is_first = true;
	/**
	 * True when the server returned no card; passed on as the BankInput status.
	 */
	private boolean is_add = true;

	/**
	 * Card loaded from the server, kept as the baseline for change detection and reused when the
	 * bank, city or branch changes.
	 */
	private BankCardInfo bcard;
	private List<Bank> list_banks;
	/**
	 * Placeholder the server uses for a holder or bank name that was never filled in; it is shown
	 * and compared as an empty field.
	 */
	String unmaintained = "未维护";

	ListFreshMsgDialog branchDialog;
	private SearchPopView scpv_city;
	private List<DriverRegion> provinces;
	/**
	 * Branch rows shown in the dialog; page 0 replaces them and later pages append.
	 */
	List<Dict> branchs = new ArrayList<Dict>();

	private RelativeLayout ll_blank_name;

	/**
	 * Currently chosen branch; an id of -1 or any id not above 0 means none is chosen, and check()
	 * then refuses to continue.
	 */
	Dict mbranch = new Dict();

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bank);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title))
				.setText("银行");

		this.iv_person_icon = (ImageView) findViewById(R.id.iv_person_icon);
		this.bdlg_blank_name = (LayoutButton) findViewById(R.id.lbtn_bank_name);
		this.ll_blank_name = (RelativeLayout) findViewById(R.id.rl_blank_name);
		scpv_city = (SearchPopView) findViewById(R.id.scpv_city);
		scpv_city.setCenter(true);
		this.tv_unbank = (TextView) findViewById(R.id.tv_unbank);
		this.rl_mod_order = (RelativeLayout) findViewById(R.id.rl_mod_order);

		this.edt_blank_name = (EditText) findViewById(R.id.edt_blank_name);
		this.edt_blank_no = (EditText) findViewById(R.id.edt_blank_no);
		this.edt_blank_man = (EditText) findViewById(R.id.edt_blank_man);
		this.edt_blank_branch = (EditText) findViewById(R.id.edt_blank_branch);
		this.btn_next = (Button) findViewById(R.id.btn_next);
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);

		this.rl_mod_order.setOnClickListener(this);
		this.btn_next.setOnClickListener(this);
		// Disabled until a load with no card enables it or checkWrite sees a difference from the
		// saved card.
		this.btn_next.setEnabled(false);
		findViewById(R.id.btn_person).setOnClickListener(this);
		findViewById(R.id.btn_company).setOnClickListener(this);
		findViewById(R.id.ll_help).setOnClickListener(this);
		findViewById(R.id.btn_find_branch).setOnClickListener(this);

		this.edt_blank_name.addTextChangedListener(this);
		this.edt_blank_no.addTextChangedListener(this);
		this.edt_blank_man.addTextChangedListener(this);
		this.edt_blank_branch.addTextChangedListener(this);
	}

	@Override
	public void initData() {

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Hidden either by the no-network branch below or by the request callbacks' onFinish.
		popDialog.show(this, 1);
		list_banks = BaseInfoManager.getBankList(this);
		// Run once with no card so the bank options and the bank, city and clear listeners exist
		// before the server reply fills in values.
		iniBlank(false, null);

		akv = new KVActivitys(this);
		// A result of 0 is treated as no connection: nothing is requested and the next button is
		// hidden.
		if (DeviceUtils.checkNetworkConnection(this) == 0) {
			popDialog.hide();
			this.showToastLong(getString(R.string.net_timeout_error));
			this.btn_next.setVisibility(View.GONE);
		} else {
			this.getBankInfoRequest();
			this.getBankUnusualRequest();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		akv.getComeFromOrder();
		// Drops the card stored by saveMyBank when the unusual-order row opened
		// LoginCheckActivity.
		MyBankManager.getInstance(this).removeMyBank();
	}

	private void getBankInfoRequest() {
		// Requests are sent only for a logged-in user whose vehicle id is positive.
		if (myuser != null && myuser.getUserInfo().getVhcId() > 0) {
			BankCardInfoRequest request = new BankCardInfoRequest(
					myuser.getUserInfo().getVhcId() + "");
			ClientAPI.requestAPIServer(this, request.getMap(),
					new connectServer(CALLBACK_GET_MSG));
		}

	}

	private void getBankUnusualRequest() {
		if (myuser != null && myuser.getUserInfo().getVhcId() > 0) {
			BankUnusualOrderRequest request = new BankUnusualOrderRequest(
					myuser.getUserInfo().getVhcId() + "");
			ClientAPI.requestAPIServer(this, request.getMap(),
					new connectServer(CALLBACK_GET_UNUSUALMSG));
		}
	}

	/**
	 * Searches branches for the chosen bank and city, filtered by the typed branch text; id is the
	 * page, 0 for a fresh search and other values coming from the dialog's push listener. On a
	 * validation failure the progress dialog the caller showed is hidden here, otherwise the
	 * callback's onFinish hides it.
	 */
	private void getBranchs(int id) {
		if (bdlg_blank_name.getValueId().equals("-1")
				|| TextUtils.isEmpty(bdlg_blank_name.getValueId())) {
			popDialog.hide();
			showToastLong("请选择银行");
		} else if (TextUtils.isEmpty(scpv_city.getCityId())) {
			popDialog.hide();
			showToastLong("请选择城市");
		} else {
			BankResearchBranchRequest request = new BankResearchBranchRequest(
					bdlg_blank_name.getValueId(), scpv_city.getCityId(),
					edt_blank_branch.getText().toString(), id);
			ClientAPI.requestAPIServer(this, request.getMap(),
					new researchConnectServer(id));
		}
	}

	/**
	 * Styles the person and company buttons; the person icon's visibility is the state that
	 * checkWrite and goNext read as the account type.
	 */
	private void setBlankType(boolean isPerson) {
		Button btn_p = ((Button) findViewById(R.id.btn_person));
		Button btn_c = ((Button) findViewById(R.id.btn_company));
		if (isPerson) {
			btn_p.setTextColor(getResources().getColor(R.color.green_bac200));
			btn_c.setTextColor(getResources().getColor(R.color.Black_333333));

			findViewById(R.id.btn_person).setBackgroundResource(
					R.drawable.shade_btn_rec_border_green);
			((ImageView) findViewById(R.id.iv_person_icon))
					.setVisibility(View.VISIBLE);
			btn_c.setBackgroundResource(R.drawable.shade_btn_rec_border_grey);
			((ImageView) findViewById(R.id.iv_company_icon))
					.setVisibility(View.GONE);
		} else {
			btn_p.setTextColor(getResources().getColor(R.color.Black_333333));
			btn_c.setTextColor(getResources().getColor(R.color.green_bac200));
			btn_p.setBackgroundResource(R.drawable.shade_btn_rec_border_grey);
			((ImageView) findViewById(R.id.iv_person_icon))
					.setVisibility(View.GONE);
			btn_c.setBackgroundResource(R.drawable.shade_btn_rec_border_green);
			((ImageView) findViewById(R.id.iv_company_icon))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With loaded false, it only sets up options and listeners. With loaded true, it fills the
	 * form from the card, or for a null card marks the entry as new and enables the next button.
	 * The bank and city are set before the card is stored in bcard.
	 */
	private void iniBlank(boolean loaded, BankCardInfo card) {
		this.setSelBlank(loaded, card);
		setProvince(card);
		this.bcard = card;
		if (loaded) {
			if (card == null) {
				this.is_add = true;
				this.btn_next.setEnabled(true);
			} else {
				this.is_add = false;

				if (card.getIsPerson()) {
					setBlankType(true);
				} else {
					setBlankType(false);
				}

				this.edt_blank_no.setText(card.getBankCardNo());
				this.edt_blank_man
						.setText(unmaintained.equals(card.getBankMan()) ? "" : card
								.getBankMan());
				this.edt_blank_branch.setText(card.getBranchSite());
				// 在setText之后：setText经onTextChanged会清掉支行ID
				if(card.getBranch()!=null){
					mbranch.setId(card.getBranch().getId());
					this.mbranch.setName(card.getBranchSite());
				}
				// Cleared last so change detection starts only after every field holds the saved
				// values.
				this.is_first = false;
			}
		} else {
			this.bdlg_blank_name
					.setSelectListener(new LayoutButton.SelectListener() {

						@Override
						public void onSelect() {
							// Choosing "other" is rejected whenever the bank list is non-empty and
							// the selection falls back to the first bank; any other choice empties
							// the branch text, because branches belong to a bank.
							if (list_banks != null && list_banks.size() > 0
									&& bdlg_blank_name.getValueId().equals("-1")) {
								showToastLong("其它银行不可选择");
								bdlg_blank_name
										.setValue(list_banks.get(0).getName());
								bdlg_blank_name
										.setValueId(list_banks.get(0).getId()
												+ "");
							} else {
								edt_blank_branch.setText("");// 支行清空
								// Keeps the chosen branch id only while it still equals the saved
								// card's branch.
								if(mbranch!=null&&bcard!=null&&bcard.getBranch()!=null&&mbranch.getId()!=bcard.getBranch().getId()){
									// 选择的支行ID也清空
									mbranch.setId(-1);
								}
								checkWrite();
							}
						}

					});

			this.scpv_city.setOnClearListener(new SearchPopView.ClearListener() {

				@Override
				public void onClear() {
					// Clearing the city invalidates the chosen branch and its text.
					if(mbranch!=null){
						mbranch.setId(-1);
					}
					edt_blank_branch.setText("");
					checkWrite();
				}
			});

			this.scpv_city
					.setOnSelectCityListener(new SearchPopView.SelectCityListener() {

						@Override
						public void onSelectCity(String cityId) {
							// The branch is reset only when the new city differs from the saved
							// card's city, or when there is no saved card.
							if(mbranch!=null&&!TextUtils.isEmpty(scpv_city.getSelectId())){// 城市发生变化
								if(bcard==null||bcard.getCity()==null||!scpv_city.getSelectId().equals(bcard.getCity().getId())){
									mbranch.setId(-1);
									edt_blank_branch.setText("");// 支行清空
								}
							}
							
							checkWrite();
						}
					});
		}
	}

	private void setProvince(BankCardInfo card) {
		if (card != null && card.getCity() != null
				&& !TextUtils.isEmpty(card.getCity().getId())) {
			scpv_city.setSelectCityId(card.getCity().getId());
		}
	}

	/**
	 * Matches the card's bank by name against the bank list. An unmaintained, empty or missing
	 * bank name falls back to the first bank. If the button still has no value, it becomes "other"
	 * (id -1) and the free-text bank name row is shown with the card's name.
	 */
	private void setSelBlank(boolean loaded, BankCardInfo card) {

		this.bdlg_blank_name.setData(getDateBlank());
		if (card != null) {
			if (list_banks != null) {
				for (Bank item : list_banks) {
					if (card.getBank() != null
							&& card.getBank().getName()
									.equals(item.getName())) {
						bdlg_blank_name.setValue(item.getName());
						bdlg_blank_name.setValueId(item.getId() + "");
					}
				}
			}
			// 界面和详情为未维护时默认显示第一个银行
			if (list_banks != null && list_banks.size() > 0
					&& (card.getBank() == null || unmaintained.equals(card.getBank().getName()) || TextUtils.isEmpty(card.getBank().getName()))) {
				bdlg_blank_name.setValue(list_banks.get(0).getName());
				bdlg_blank_name.setValueId(list_banks.get(0).getId() + "");
			}
			// 判断结果是否为 其它
			if (TextUtils.isEmpty(bdlg_blank_name.getValue())) {
				bdlg_blank_name.setValue("其它");
				bdlg_blank_name.setValueId("-1");
				if (card.getBank() != null) {
					this.edt_blank_name.setText(card.getBank().getName());
				}
				ll_blank_name.setVisibility(View.VISIBLE);
			} else {
				ll_blank_name.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the dropdown entries from the bank list and always appends an "other" entry with id
	 * -1 at the end, so the list is never empty.
	 */
	private List<Dict> getDateBlank() {
		List<Dict> list = new ArrayList<Dict>();
		List<Bank> banks = BaseInfoManager.getBankList(this);
		int i = 0;
		if (banks != null) {
			for (Bank item : banks) {
				Dict dict = new Dict();
				dict.setName(item.getName());
				dict.setId(item.getId());
				list.add(dict);
				i++;
			}
		}
		Dict dict = new Dict();
		dict.setName("其它");
		dict.setId(-1);
		list.add(dict);
		return list;
	}

	/**
	 * Compares the form with the saved card in a fixed order: account type, bank, card number,
	 * holder, city, then branch. The first difference enables the next button. Example: if only
	 * the card number changed, the card number test enables it. If nothing else changed and the
	 * chosen branch id is positive and equal to the card's branch id, the button is disabled. Any
	 * other branch state, such as an id of -1 after an edit, enables it.
	 */
	private void checkWrite() {
		if (!is_first) {
			if (bcard == null) {
				this.btn_next.setEnabled(true);
			} else if (bcard.getIsPerson()
					&& this.iv_person_icon.getVisibility() == View.GONE) {
				this.btn_next.setEnabled(true);
			} else if (!bcard.getIsPerson()
					&& this.iv_person_icon.getVisibility() == View.VISIBLE) {
				this.btn_next.setEnabled(true);
			} else if (!bdlg_blank_name.getValueId().equals("-1")
					&& bcard.getBank() != null
					&& !bcard.getBank().getName()
							.equals(bdlg_blank_name.getValue())) {
				this.btn_next.setEnabled(true);
			} else if (bdlg_blank_name.getValueId().equals("-1")
					&& bcard.getBank() != null
					&& !bcard.getBank().getName()
							.equals(edt_blank_name.getText().toString())) {
				this.btn_next.setEnabled(true);
			} else if (!bcard.getBankCardNo().equals(
					edt_blank_no.getText().toString())) {
				this.btn_next.setEnabled(true);
			} else if (!(unmaintained.equals(bcard.getBankMan()) ? "" : bcard.getBankMan()).equals(
					edt_blank_man.getText().toString())) {
				this.btn_next.setEnabled(true);
			} else if (!TextUtils.isEmpty(scpv_city.getSelectId())
					&& (bcard.getCity() == null || !scpv_city.getSelectId()
							.equals(bcard.getCity().getId()))) {
				this.btn_next.setEnabled(true);
			} else if (mbranch != null
					&& mbranch.getId() > 0
					&& bcard.getBranch() != null && mbranch.getId() == bcard
							.getBranch().getId()) {
				this.btn_next.setEnabled(false);
			} else {
				this.btn_next.setEnabled(true);
			}
		}
	}


	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_next:
			this.check();
			break;
		case R.id.btn_person:
			this.setBlankType(true);
			this.checkWrite();
			break;
		case R.id.btn_company:
			this.setBlankType(false);
			this.checkWrite();
			break;
		// Page 0 starts a fresh search; the progress dialog is hidden by getBranchs or by the
		// search callback.
		case R.id.btn_find_branch:
			this.popDialog.show(this, 1);
			this.getBranchs(0);
			break;
		case R.id.rl_mod_order:
			// Stores the current card for the next screen; onDestroy removes it again.
			MyBankManager.getInstance(this).saveMyBank(bcard);
			startActivity(LoginCheckActivity.class);
			break;
		case R.id.ll_help:
			startActivity(WebActivity.class);
			break;
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Validates in order and shows the first failing message; only a fully valid form reaches
	 * goNext.
	 */
	private void check() {
		if (TextUtils.isEmpty(bdlg_blank_name.getValue())) {
			this.showToastLong("请选择银行类型");
		} else if (bdlg_blank_name.getValueId().equals("-1")
				&& TextUtils.isEmpty(StringUtil.replaceBlank(edt_blank_name.getText()
						.toString()))) {
			this.showToastLong("选择其它银行时，银行名称不能为空");
		} else if (TextUtils.isEmpty(edt_blank_no.getText())) {
			this.showToastLong("银行账号不能为空");
		} else if (!StringUtil.isNumber(edt_blank_no.getText().toString())
				|| edt_blank_no.getText().toString().length() < 5
				|| edt_blank_no.getText().toString().length() > 25) {
			this.showToastLong("银行账号输入有误");
		} else if (TextUtils.isEmpty(StringUtil.replaceBlank(edt_blank_man.getText()
				.toString()))) {
			this.showToastLong("开户姓名不能为空");
		} else if (TextUtils.isEmpty(this.scpv_city.getSelectId())) {
			this.showToastLong("开户省市不能为空");
		} else if (bdlg_blank_name.getValueId().equals("-1")) {
			this.showToastLong("请升级银行 ,选择支行");
		} else if (mbranch==null||mbranch.getId()<=0) {
			this.showToastLong("请选择支行");
		} else {
			this.goNext();
		}
	}

	/**
	 * Packs the form into a BankInput, with province and city ids taken from the city picker and
	 * the branch name and id taken from mbranch.
	 */
	private void goNext() {
		Bundle data = new Bundle();
		int type;
		// Account type code: 10 when the person option is shown as selected, 20 for company.
		if (iv_person_icon.getVisibility() == View.VISIBLE)
			type = 10;
		else
			type = 20;
		String bankName;
		if (this.bdlg_blank_name.getValueId().equals("-1")) {
			bankName = StringUtil.replaceBlank(this.edt_blank_name.getText().toString());
		} else {
			bankName = bdlg_blank_name.getValue();
		}
		BankInput bank = new BankInput(type, bankName, edt_blank_no.getText()
				.toString(), StringUtil.replaceBlank(edt_blank_man.getText().toString()),
				this.scpv_city.getProvinceId(), this.scpv_city.getCityId(),
				mbranch.getName(), mbranch.getId());
		// Tells the next screen whether this adds a new card or changes an existing one.
		bank.setStatus(is_add);
		data.putSerializable("bankinput", bank);
		startActivity(BankPhoneValActivity.class, data);
	}

	/**
	 * Handles both startup requests; type selects whether the reply is the card or the
	 * unusual-order count.
	 */
	private class connectServer implements ClientAPIAbstract.MyHttpRequestCallback {

		int type = 0;

		connectServer(int type) {
			this.type = type;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
			// Both startup requests hide the same progress dialog, whichever finishes first.
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			// A reply is used only when the flag is set and the code is OK; anything else shows
			// the server's description and hides the next button.
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				if (type == CALLBACK_GET_MSG) {
					BankCardInfo card = reobj.getObj(BankCardInfo.class);
					iniBlank(true, card);
					btn_next.setVisibility(View.VISIBLE);
				} else {
					BankOrderUnusual unbank = reobj
							.getObj(BankOrderUnusual.class);
					// The modify-order row appears only when at least one unusual order exists,
					// showing the count and totals.
					if (unbank != null && unbank.getNum() > 0) {
						rl_mod_order.setVisibility(View.VISIBLE);
						tv_unbank.setText(String.format(
								getString(R.string.bank_unusual_msg),
								unbank.getNum() + "", unbank.getTotals()));
					} else {
						rl_mod_order.setVisibility(View.GONE);
					}
				}
			} else {
				if (reobj != null)
					showToastShort(reobj.getDescription());
				btn_next.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			showToastLong(getString(R.string.net_timeout_error));
			// A network failure on either request hides the next button so nothing can be
			// submitted.
			btn_next.setVisibility(View.GONE);
		}

	}

	/**
	 * Handles a branch search page; id is the page the search was made for.
	 */
	private class researchConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {

		int id = 0;

		researchConnectServer(int id) {
			this.id = id;
		}

		@Override
		public void onStart() {

		}

		@Override
		public void onFinish() {
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
				List<BankBranch> found = reobj.getObjList(BankBranch.class);
				List<Dict> rows = changeTo(found);
				if (branchDialog != null)
					branchDialog.stopLoad(true);
				// An empty first page shows a hint instead of the dialog, which differs depending
				// on whether a branch name filter was typed. An empty later page still falls
				// through and shows the dialog unchanged.
				if (rows.size() == 0 && id == 0) {
					
					if(TextUtils.isEmpty(edt_blank_branch.getText().toString())){
						showToastLong("此地区暂时查找不到相应支行");
					}else{
						showToastLong("输入的支行名是否正确,或支行名留空再查找");
					}
				} else {
					if (id == 0) {
						branchs.clear();
					}
					branchs.addAll(rows);
					// The dialog is created once with the bank and city in its title; later
					// searches replace its data and title.
					if (branchDialog == null) {
						branchDialog = new ListFreshMsgDialog(BankActivity.this,
								bdlg_blank_name.getValue() + scpv_city.getCity()
										+ "支行", branchs);

						branchDialog
								.setOnCarItemClickListener(new ListFreshMsgDialog.OnCarItemClickListener() {

									@Override
									public void CarItemClickListener(
											String title, Dict data) {

										mbranch = data;
										// Set before setText so the resulting onTextChanged keeps
										// this branch id instead of resetting it.
										is_select = true;
										edt_blank_branch.setText(data.getName());

									}
								});
						branchDialog
								.setOnPushListener(new ListFreshMsgDialog.OnPushListener() {

									@Override
									public void PushListener(int id) {
										// Loading more in the dialog requests the next page with
										// the same bank, city and filter.
										getBranchs(id);
									}
								});
					} else {
						branchDialog.setCarData(branchs);
						branchDialog.setTitle(bdlg_blank_name.getValue()
								+ scpv_city.getCity() + "支行");
					}
					branchDialog.show();
				}
			} else {
				if (reobj != null)
					showToastShort(reobj.getDescription());
				if (branchDialog != null)
					branchDialog.stopLoad(false);
			}
		}

		@Override
		public void onFailure(int code, String msg) {
			if (branchDialog != null)
				branchDialog.stopLoad(false);
			showToastLong(getString(R.string.net_timeout_error));
		}
	}

	/**
	 * One-shot flag: true only between a dialog pick and the text change it causes.
	 */
	boolean is_select;

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	/**
	 * Any edit in the four watched fields clears the chosen branch id unless it came from a dialog
	 * pick, then resets the flag and re-runs checkWrite. Example: picking branch 12 keeps id 12,
	 * but typing in the card number afterwards sets it to -1.
	 */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		if(!is_select&&mbranch!=null){
			mbranch.setId(-1);
		}
		is_select = false;
		checkWrite();
	}

	/**
	 * Row shape of a branch search result, turned into Dict entries by changeTo.
	 */
	private class BankBranch {
		private int id;
		private String bank_name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getBankName() {
			return bank_name;
		}

		public void setBankName(String bank_name) {
			this.bank_name = bank_name;
		}
	}

	/**
	 * Returns an empty list for a null input, so callers can test the size without a null check.
	 */
	private List<Dict> changeTo(List<BankBranch> branches) {
		List<Dict> rows = new ArrayList<Dict>();
		if (branches != null) {
			for (BankBranch branch : branches) {
				Dict row = new Dict();
				row.setId(branch.getId());
				row.setName(branch.getBankName());
				rows.add(row);
			}
			return rows;
		} else
			return rows;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}
}
