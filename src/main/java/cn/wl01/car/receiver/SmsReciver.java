/*
 * Pulls a verification code out of an incoming SMS. It rebuilds the message body from the intent's
 * PDU array, finds the first 4 to 6 digit run with CODE and hands it to the single MessageListener
 * set through setOnReceivedMessageListener. With no listener, no extras, no PDUs or no match, it
 * does nothing.
 */
package cn.wl01.car.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信广播：取出收到的短信里的验证码(4到6位数字)交给监听者，用来自动填写验证码。
 * 由界面在代码里注册(android.provider.Telephony.SMS_RECEIVED)，离开界面时注销
 */
public class SmsReciver extends BroadcastReceiver {
	/** 前后都不是数字的4到6位数字 */
	private static final Pattern CODE = Pattern.compile("(?<![0-9])[0-9]{4,6}(?![0-9])");

	private MessageListener mMessageListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || mMessageListener == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		// 长短信分成几段，拼起来再找
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			// Each PDU is one segment; segments with no body are skipped.
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
			if (sms != null && sms.getMessageBody() != null) {
				body.append(sms.getMessageBody());
			}
		}
		Matcher matcher = CODE.matcher(body);
		// Only the first match is reported, so an earlier 4 to 6 digit number in the text wins
		// over the code.
		if (matcher.find()) {
			mMessageListener.onReceived(matcher.group());
		}
	}

	public void setOnReceivedMessageListener(MessageListener listener) {
		this.mMessageListener = listener;
	}

	/**
	 * 收到验证码
	 */
	public interface MessageListener {
		void onReceived(String message);
	}
}
