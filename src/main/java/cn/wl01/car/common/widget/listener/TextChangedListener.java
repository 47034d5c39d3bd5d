package cn.wl01.car.common.widget.listener;

/**
 * 输入框内容变化的监听，参数为发生变化的控件的id，一个监听可以同时服务多个控件
 */
public interface TextChangedListener {
	void onTextChanged(int viewId);
}
