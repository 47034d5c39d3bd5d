/*
 * Keeps a static list of open activities in the order they were added, with the latest one taken
 * as current. The singleton instance only gives access to the list, and getCurrentAct is itself
 * static. The finish methods remove entries as they close them, while removeCurrentAct removes
 * without finishing.
 */
package cn.wl01.car.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的Activity列表：BaseActivity创建时加入、销毁时移除，最后加入的为当前Activity
 */
public class IActivityManager {
	private static IActivityManager instance;
	/**
	 * Holds strong references until each activity is removed. Adding the same activity twice keeps
	 * two entries, and each remove drops only the first match.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	private IActivityManager() {
	}

	public static synchronized IActivityManager getInstance() {
		if (instance == null) {
			instance = new IActivityManager();
		}
		return instance;
	}

	/**
	 * 加入列表，返回管理器本身
	 */
	public IActivityManager addActivity(Activity activity) {
		activities.add(activity);
		return this;
	}

	/**
	 * 从列表移除(Activity销毁时)
	 */
	public void removeCurrentAct(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 当前(最后打开的)Activity，没有时为null
	 */
	public static Activity getCurrentAct() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/**
	 * 关闭并移除这个Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 关闭这个类的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy because finishActivity removes from the live list, which would
		// throw ConcurrentModificationException mid-loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// getClass().equals matches the exact class only, so subclasses of cls stay open.
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 这个类的Activity是否打开着
	 */
	public boolean findClass(Class<?> cls) {
		for (Activity activity : activities) {
			if (activity.getClass().equals(cls)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭所有Activity
	 */
	public void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// The list is emptied at once, so later removeCurrentAct calls from the finishing
		// activities find nothing to remove.
		activities.clear();
	}
}
