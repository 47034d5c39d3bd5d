package cn.wl01.car.common.widget.pulltorefresh;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.wl01.app.R;

import static org.junit.Assert.assertEquals;

/**
 * The pull-to-refresh list as PayMoneyListActivity and ListFreshMsgDialog use it: a pull down
 * past the header refreshes, a pull up past the footer loads more, each with its own labels.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private final List<String> calls = new ArrayList<String>();

	private static String label(PullToRefreshListView ptr, int child) {
		return ((TextView) ((ViewGroup) ptr.getChildAt(child)).findViewById(R.id.ptr_label)).getText().toString();
	}

	/** Drags from y0 to y1 in two moves; returns the header (or footer) label before letting go. */
	private static String drag(PullToRefreshListView ptr, float y0, float y1, int child) {
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, (y0 * 3 + y1) / 4, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, y1, 0));
		String shown = label(ptr, child);
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y1, 0));
		return shown;
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView ptr = new PullToRefreshListView(a, null);
		a.setContentView(ptr);
		ptr.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] { "一", "二", "三" }));
		ILoadingLayout start = ptr.getLoadingLayoutProxy(true, false);
		start.setPullLabel("下拉刷新");
		start.setRefreshingLabel("正在刷新");
		start.setReleaseLabel("松开刷新");
		ILoadingLayout end = ptr.getLoadingLayoutProxy(false, true);
		end.setPullLabel("上拉加载更多");
		end.setRefreshingLabel("正在加载");
		end.setReleaseLabel("松开加载更多");
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.add("up");
			}
		});
		ptr.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		ptr.layout(0, 0, 480, 800);
		int header = ptr.getChildAt(0).getLayoutParams().height;
		int slop = ViewConfiguration.get(a).getScaledTouchSlop();
		assertEquals("下拉刷新", label(ptr, 0));
		assertEquals("上拉加载更多", label(ptr, 2));

		// a short pull goes back without refreshing
		assertEquals("下拉刷新", drag(ptr, 100, 100 + slop + header / 2, 0));
		assertEquals(0, ptr.getScrollY());
		assertEquals(0, calls.size());

		// pulled past the whole header: "release", then refreshing until complete
		assertEquals("松开刷新", drag(ptr, 100, 100 + 2 * header + slop + 10, 0));
		assertEquals("[down]", calls.toString());
		assertEquals("正在刷新", label(ptr, 0));
		assertEquals(-header, ptr.getScrollY());
		ptr.onRefreshComplete();
		assertEquals(0, ptr.getScrollY());
		assertEquals("下拉刷新", label(ptr, 0));

		assertEquals("松开加载更多", drag(ptr, 700, 700 - 2 * header - slop - 10, 2));
		assertEquals("[down, up]", calls.toString());
		assertEquals("正在加载", label(ptr, 2));
		assertEquals(header, ptr.getScrollY());
	}
}
