package cn.wl01.car.common.widget.wheel;

/**
 * 滚轮的数据：一个数组，每项显示其 toString
 */
public class ArrayWheelAdapter<T> {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	/**
	 * 下标越界时为 null
	 */
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}
}
