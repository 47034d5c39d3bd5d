package cn.wl01.car.common.widget.wheel;

/**
 * 滚轮当前项改变时通知
 */
public interface OnWheelChangedListener {
	/**
	 * @param wheel 改变的滚轮
	 * @param oldValue 原来的当前项
	 * @param newValue 新的当前项
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
