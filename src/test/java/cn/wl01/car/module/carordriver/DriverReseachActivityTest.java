/*
 * Tests the driver list and driver search screen against the test server. The helpers reach the
 * pull-to-refresh list's inner ListView and build rows from its adapter. search fills name and
 * phone, taps the search button, and waits for either a toast or a first row whose name matches
 * the name field. One case opens the screen in manage mode with status 1, binds a found driver as
 * the vehicle's default and opens that driver's card. The other checks the form's rules, and that
 * a driver who is not approved is refused both on the row and on save.
 */
package cn.wl01.car.module.carordriver;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.TestApp;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.CarDriver;
import cn.wl01.server.ServerState;

import static org.junit.Assert.*;

/** 司机管理 / 搜索司机: the vehicle's drivers, a driver searched by name and phone, and the choice. */
@RunWith(RobolectricTestRunner.class)
public class DriverReseachActivityTest {

	static ListView list(DriverReseachActivity a) {
		// PullToRefreshListView wraps the real ListView; the adapter and rows are read through
		// getRefreshableView.
		return ((PullToRefreshListView) a.findViewById(R.id.lv_list)).getRefreshableView();
	}

	/** Row i as the list shows it. */
	static View row(DriverReseachActivity a, int i) {
		// Builds the row with no recycled view, so it reflects the adapter's data even when
		// nothing has been drawn.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	static void search(final DriverReseachActivity a, String name, String phone) {
		((EditText) a.findViewById(R.id.edt_name)).setText(name);
		((EditText) a.findViewById(R.id.edt_phone)).setText(phone);
		// The toast is reset first, so an older toast can't end the wait below before this search
		// answers.
		ShadowToast.reset();
		a.findViewById(R.id.btn_research).performClick();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				// Ends on any toast, or on a first row whose driver name equals the typed name;
				// the name check keeps the wait from ending on rows that were already listed.
				return ShadowToast.getTextOfLatestToast() != null
						|| (list(a).getAdapter().getCount() > 0 && ((CarDriver) list(a).getAdapter().getItem(0)).getDriverName().equals(((EditText) a.findViewById(R.id.edt_name)).getText().toString()));
			}
		});
	}

	/** The vehicle's own drivers are listed; a found approved driver becomes the vehicle's driver. */
	@Test
	public void searchedDriverChosen() {
		Owner o = new Owner();
		ServerState.Driver other = o.newDriver("张师傅" + o.account.userId, String.format("1376610%04d", o.account.userId % 10000), true);
		// With status 1 the screen is titled 司机管理 and lists the vehicle's one driver; without it
		// the title is 搜索司机.
		Intent manage = new Intent().putExtra("status", 1);
		final DriverReseachActivity a = Robolectric.buildActivity(DriverReseachActivity.class, manage).setup().get();
		TestApp.idleUntil(new TestApp.Condition() {
			public boolean done() {
				return list(a).getAdapter().getCount() == 1;
			}
		});
		assertEquals("司机管理", ((TextView) a.findViewById(R.id.tv_title_bar_title)).getText().toString());
		assertEquals(o.driver.name, ((TextView) row(a, 0).findViewById(R.id.tv_name)).getText().toString());

		// Only the phone's first seven digits are given, yet the row shows the full number, so the
		// search matches on that prefix.
		search(a, other.name, other.mobile.substring(0, 7));
		View found = row(a, 0);
		assertEquals(other.mobile, ((TextView) found.findViewById(R.id.tv_phone)).getText().toString());
		found.findViewById(R.id.rdbtn_select).performClick();
		a.findViewById(R.id.tv_title_bar_save).performClick();
		TestApp.toast("绑定司机成功");
		// Binding sets the vehicle's default driver on the server and the driver of the cached
		// user, then starts HomeActivity.
		assertEquals(other.driverId, o.vehicle.defaultDriverId);
		assertEquals(other.driverId + "", MyUserManager.getInstance(RuntimeEnvironment.getApplication()).getUser().getcDriver().getDriverId());
		assertEquals(HomeActivity.class.getName(), Owner.next().getComponent().getClassName());

		// The row built earlier keeps its click handler, which starts DriverCarCardTabActivity
		// with the driver's id.
		found.performClick();
		Intent card = Owner.next();
		assertEquals(DriverCarCardTabActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(other.driverId + "", card.getStringExtra("driverId"));
	}

	/** Both fields are needed; a driver not yet approved can't be chosen; nothing found is said. */
	@Test
	public void searchRules() {
		Owner o = new Owner();
		ServerState.Driver fresh = o.newDriver("李师傅" + o.account.userId, String.format("1376620%04d", o.account.userId % 10000), false);
		DriverReseachActivity a = Robolectric.buildActivity(DriverReseachActivity.class).setup().get();
		assertEquals("搜索司机", ((TextView) a.findViewById(R.id.tv_title_bar_title)).getText().toString());
		((EditText) a.findViewById(R.id.edt_phone)).setText(fresh.mobile);
		a.findViewById(R.id.btn_research).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

		search(a, fresh.name, fresh.mobile);
		row(a, 0).findViewById(R.id.rdbtn_select).performClick();
		assertEquals("没有认证通过的不可选择", ShadowToast.getTextOfLatestToast());
		// Reset, so the next toast read is known to come from the save tap.
		ShadowToast.reset();
		a.findViewById(R.id.tv_title_bar_save).performClick();
		assertEquals("没有认证通过的不可选择", ShadowToast.getTextOfLatestToast());
		// The refused choice leaves the owner's own driver as the vehicle's default.
		assertEquals(o.driver.driverId, o.vehicle.defaultDriverId);

		search(a, "没有这个人", fresh.mobile);
		assertEquals("没有符合搜索条件的记录", ShadowToast.getTextOfLatestToast());
		assertEquals(list(a).getAdapter().getCount(), list(a).getCount());
	}
}
