/*
 * Fills in two hooks of RegValidateActivity's verification flow: codeSent sends the SMS code, and
 * validated passes userId and smsCode in a Bundle to ModPWDActivity.
 */
package cn.wl01.car.pay;

import android.os.Bundle;

import cn.wl01.car.module.person.RegValidateActivity;

/**
 * 忘记密码(BankModLogin)的短信验证：验证码发到登录用户的手机(user)，校验通过后带着
 * userId、smsCode去ModPWDActivity设置新密码。smstag为1时一进来就发验证码
 */
public class ModPWDValidateActivity extends RegValidateActivity {

	@Override
	protected void codeSent() {
		sendSMSCode();
	}

	@Override
	protected void validated(String userId, String smsCode) {
		Bundle bdata = new Bundle();
		bdata.putString("userId", userId);
		bdata.putString("smsCode", smsCode);
		startActivity(ModPWDActivity.class, bdata);
	}
}
