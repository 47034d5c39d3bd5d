/*
 * Maps a tab index to a fragment, creating a new instance on every call.
 */
package cn.wl01.car.module.carordriver.fragment;

import cn.wl01.car.base.BaseFragment;

/**
 * ModCarCardsActivity的标签页：0 基本信息，1 证件相片(车辆的全部证件)
 */
public class MFragmentFactory {

	public static BaseFragment createFragment(int position) {
		BaseFragment fragment;
		switch (position) {
		case 0:
			fragment = new MBaseMsgFragment();
			break;
		// Any index other than 0, including a negative one, yields the document-photo page.
		default:
			fragment = new MCarCardFragment2();
			break;
		}
		return fragment;
	}
}
