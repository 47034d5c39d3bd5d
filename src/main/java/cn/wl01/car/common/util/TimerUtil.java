package cn.wl01.car.common.util;

import android.os.CountDownTimer;

/**
 * 倒计时(如短信验证码重发、报价剩余时间)：子类实现onTick(剩余毫秒)和onFinish，start()开始，cancel()取消
 */
public abstract class TimerUtil extends CountDownTimer {

	/**
	 * @param totalTime 总时长(毫秒)
	 * @param downValue 每次回调的间隔(毫秒)
	 */
	public TimerUtil(long totalTime, long downValue) {
		super(totalTime, downValue);
	}
}
