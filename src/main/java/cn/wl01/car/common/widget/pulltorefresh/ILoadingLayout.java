package cn.wl01.car.common.widget.pulltorefresh;

/**
 * 下拉刷新/上拉加载时显示的提示文字
 */
public interface ILoadingLayout {

	/**
	 * 拉动中，还没拉到位时的文字
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 刷新（加载）中的文字
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 已拉到位、松开即刷新时的文字
	 */
	public void setReleaseLabel(CharSequence releaseLabel);
}
