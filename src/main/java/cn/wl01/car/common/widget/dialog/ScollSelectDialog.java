/*
 * Offers a bottom sheet with two wheels for picking a pair of values, with entries taken from two
 * comma-separated string resources. The Dialog and the wheels are built in the constructor, so
 * listeners and setData can be applied before show. setData selects entries by matching text,
 * getValue1 and getValue2 read the current entries, and show applies the touch mode before each
 * display.
 */
package cn.wl01.car.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.wl01.app.R;
import cn.wl01.car.common.widget.wheel.ArrayWheelAdapter;
import cn.wl01.car.common.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ScollSelectDialog implements View.OnTouchListener {

	private Context mcontext;
	private Dialog dialog_pop;
	private int tHide = 0;
	private WheelView pv_place;
	private WheelView pv_letter;
	/**
	 * Static, so all instances share these arrays, and each constructor call reloads them from
	 * resources.
	 */
	private static String[] datastr1;
	private static String[] datastr2;
	private List<String> datas1 = new ArrayList<String>();
	private List<String> datas2 = new ArrayList<String>();

	public ScollSelectDialog(Context cmt) {
		ini(cmt, 0);
	}

	public ScollSelectDialog(Context cmt, int touchHide) {
		ini(cmt, touchHide);
	}

	private void ini(Context cmt, int touchHide) {
		this.mcontext = cmt;
		this.tHide = touchHide;
		this.dialog_pop = null;

		dialog_pop = new Dialog(mcontext, R.style.TranslucentDialog);
		Window dialogWindow = dialog_pop.getWindow();
		dialog_pop.setContentView(R.layout.dialog_select_scoll);
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		// Bottom gravity plus full display width below make the dialog a sheet across the bottom,
		// animated with dialogWindowAnim.
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		
		lp.width = d.getWidth();

		dialogWindow.setAttributes(lp);
		
		pv_place = (WheelView) dialog_pop.findViewById(R.id.pv_register_place);
		pv_letter = (WheelView) dialog_pop
				.findViewById(R.id.pv_register_letter);
		// Split on commas. datastr1 and datastr2 are indexed in step with the wheels' adapters,
		// which getKey relies on.
		datastr1 = mcontext.getResources().getString(R.string.provinces)
				.split(",");
		datastr2 = mcontext.getResources().getString(R.string.provinces_letters)
				.split(",");

		pv_place.setVisibleItems(5);
		pv_place.setCyclic(false);
		
		pv_place.setAdapter(new ArrayWheelAdapter<String>(datastr1));
		// Both wheels start on index 2, the third entry.
		pv_place.setCurrentItem(2);

		pv_letter.setVisibleItems(5);
		pv_letter.setCyclic(false);
		pv_letter.setAdapter(new ArrayWheelAdapter<String>(datastr2));
		pv_letter.setCurrentItem(2);
	}

	public void setOKListener(View.OnClickListener listener) {
		Button btn_confirm = (Button) dialog_pop.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		Button btn_cancel = (Button) dialog_pop.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(listener);
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		dialog_pop.setOnDismissListener(listener);
	}

	public void setData(String value1, String value2) {
		pv_place.setCurrentItem(getKey(datastr1, value1));
		pv_letter.setCurrentItem(getKey(datastr2, value2));
	}

	/**
	 * Returns the index of the last entry equal to value, or 0 when there is no match or the input
	 * is null or empty. For example, {A,B,A} with A gives 2 and with Z gives 0, so an unknown
	 * value selects the first entry.
	 */
	public int getKey(String[] array, String value) {
		int k = 0;
		if (array == null || value == null || array.length == 0
				|| "".equals(value)) {
			return k;
		}
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(value))
				k = i;
		}
		return k;
	}

	public String getValue1() {
		return pv_place.getCurrentValue();
	}

	public String getValue2() {
		return pv_letter.getCurrentValue();
	}

	/**
	 * The stored mode applies to this call and to every later show() call.
	 */
	public void show(int touchHide) {
		tHide = touchHide;
		show();
	}

	public void show() {
		if (dialog_pop != null) {
			// Dismisses first, so a sheet that is already showing is shown again with the current
			// touch mode.
			dialog_pop.dismiss();
		} else {
			if (mcontext == null)
				return;
			ini(mcontext, 0);
		}
		// Non-zero modes block outside taps, and mode 2 also consumes BACK and HOME. Mode 0 clears
		// the key listener but leaves outside-tap behaviour as it was last set.
		if (tHide != 0) {
			dialog_pop.setCanceledOnTouchOutside(false);
			if (tHide == 2) {
				dialog_pop.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_HOME:
						case KeyEvent.KEYCODE_BACK:
							return true;
						default:
							break;
						}
						return false;
					}
				});
			}
		} else {
			dialog_pop.setOnKeyListener(null);
		}
		dialog_pop.show();
	}

	public void hide() {
		if (dialog_pop != null) {
			dialog_pop.dismiss();
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returns false, so touch events are never consumed.
		return false;
	}

}
