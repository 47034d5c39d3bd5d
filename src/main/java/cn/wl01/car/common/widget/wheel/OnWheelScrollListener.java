package cn.wl01.car.common.widget.wheel;

/**
 * 滚轮开始滚动和滚动停下（已对准一项）时通知
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
