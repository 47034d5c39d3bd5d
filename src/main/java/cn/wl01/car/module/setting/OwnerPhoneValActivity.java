/*
 * Fills in the hooks of DriverMPhoneValActivity for the owner account: the old phone comes from
 * the signed-in user, and the send, verify and change steps call the owner endpoints with the map
 * from params. The old-phone stage always sends; the new-phone stage sends nothing when params
 * returns null.
 */
package cn.wl01.car.module.setting;

import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import cn.wl01.app.R;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.util.ActivitysUtil;
import cn.wl01.car.module.carordriver.DriverMPhoneValActivity;

/** 修改注册手机：步骤同司机换手机，请求换成车主的 */
public class OwnerPhoneValActivity extends DriverMPhoneValActivity {

	@Override
	public void initUI() {
		super.initUI();
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.setting_phone);
	}

	@Override
	protected String oldPhone() {
		return myuser.getUserInfo().getMobile();
	}

	@Override
	protected void sendSMSCode(boolean isOldPhone) {
		Map<String, Object> parems = params(isOldPhone);
		if (isOldPhone) {
			ClientAPI.sendMOldSmsCode(this, parems, new RequestCallBack(SENDDRIREGEDITCODE_OLD));
		} else if (parems != null) {
			ClientAPI.sendMNewSmsCode(this, parems, new RequestCallBack(SENDDRIREGEDITCODE_NEW));
		}
	}

	@Override
	protected void checkSMSCode(boolean isOldPhone, String smscode) {
		Map<String, Object> parems = params(isOldPhone);
		if (parems != null) {
			// Old-phone maps are never null, so only a rejected new number skips adding the code.
			parems.put("verify", smscode);
		}
		if (isOldPhone) {
			ClientAPI.validateMOldSmsCode(this, parems, new RequestCallBack(VERIFYDRIREGEDITCODE_OLD));
		} else if (parems != null) {
			ClientAPI.modOwnerPhone(this, parems, new RequestCallBack(MODPHONE));
		}
	}

	/** userId，新手机号阶段加 new_mobile；新手机号不对时为 null */
	private Map<String, Object> params(boolean isOldPhone) {
		Map<String, Object> parems = new HashMap<String, Object>();
		parems.put("userId", myuser.getUserInfo().getUserId());
		String phone = ActivitysUtil.FormatPhoneEditText.getText(cedt_validate_phone);
		if (!isOldPhone) {
			parems.put("new_mobile", phone);
		}
		// For the old phone the field's text is read but neither sent nor checked.
		return isOldPhone || checkPhone(phone) ? parems : null;
	}

	@Override
	protected void doBandSuceed() {
		// Finishes this screen before showing the success screen.
		iActManage.finishActivity(this);
		startActivity(OwnerPhoneSuceedActivity.class);
	}
}
