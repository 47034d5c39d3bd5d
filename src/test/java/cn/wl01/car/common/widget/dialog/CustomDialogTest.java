package cn.wl01.car.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.wl01.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's dialogs show the title, text and buttons they are given and call the given listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
	private final List<String> clicks = new ArrayList<String>();

	private View.OnClickListener record(final String name) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add(name);
			}
		};
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void twoButtonsWithTheirTextsAndListeners() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CustomDialogLogin dialog = new CustomDialogLogin(a);
		dialog.showDialog(2, "发现新版本", "版本：V2.0", "否", "是", record("left"), record("right"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("发现新版本", text(d, R.id.tv_dialog_title));
		assertEquals("版本：V2.0", text(d, R.id.tv_dialog_message));
		assertEquals("否", text(d, R.id.btn_dialog_left));
		assertEquals("是", text(d, R.id.btn_dialog_right));
		d.findViewById(R.id.btn_dialog_left).performClick();
		d.findViewById(R.id.btn_dialog_right).performClick();
		assertEquals("[left, right]", clicks.toString());
		// type 2: a touch outside does not close it; the listeners close it themselves
		assertFalse(shadowOf(d).isCancelableOnTouchOutside());
		assertTrue(d.isShowing());
		dialog.dismiss();
		assertFalse(d.isShowing());
	}

	@Test
	public void oneButtonAndDefaults() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CustomDialog1 dialog = new CustomDialog1(a);
		dialog.showDialog("", "请先登录", null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(d).isCancelableOnTouchOutside());
		assertEquals(View.GONE, d.findViewById(R.id.tv_dialog_title).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btn_dialog_left).getVisibility());
		assertEquals(a.getString(R.string.well), text(d, R.id.btn_dialog_right));
		// no listener: the button only closes the dialog
		d.findViewById(R.id.btn_dialog_right).performClick();
		assertFalse(d.isShowing());

		// shown again: two buttons with the default texts
		dialog.showDialog("提示", "确定取消报价吗？", record("no"), null);
		assertTrue(d.isShowing());
		assertEquals("提示", text(d, R.id.tv_dialog_title));
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_dialog_left).getVisibility());
		assertEquals(a.getString(R.string.cancel), text(d, R.id.btn_dialog_left));
		d.findViewById(R.id.btn_dialog_left).performClick();
		assertEquals("[no]", clicks.toString());
		// a given listener closes the dialog itself
		assertTrue(d.isShowing());
	}
}
