/*
 * Drives a bottom sheet with a province wheel and a city wheel, whose entries the caller supplies
 * as arrays. The province wheel reports its position to a ScollMove listener, so the caller can
 * load the matching cities with setData2. While the user drags, the scrolling flag suppresses
 * per-step change reports, and one report is sent when the scroll ends. Values are read back as
 * text or as an index, and show applies the touch mode before each display.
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
import cn.wl01.car.common.widget.wheel.OnWheelChangedListener;
import cn.wl01.car.common.widget.wheel.OnWheelScrollListener;
import cn.wl01.car.common.widget.wheel.WheelView;

/**
 *  省份、城市两级滚动选择框
 */
public class ScollSelectPCityDialog implements View.OnTouchListener {

	/**
	 * Callback that receives the province wheel's current index.
	 */
	public interface ScollMove{
		public void scollMove(int position);
	}

	public interface ScollWeelText{
		public String getText();
		public String getId();
	}

	private ScollMove lister;
	private Context mcontext;
	private Dialog dialog_pop;
	private int tHide = 0;
	private WheelView pv_province;
	private WheelView pv_city;
	/**
	 * Both wheels start with empty adapters until setData supplies arrays.
	 */
	private String[] datastr1 = new String[]{};
	private String[] datastr2 = {};
	/**
	 * True between scroll start and scroll finish on the province wheel; the change listener reads
	 * it to skip intermediate positions.
	 */
	private boolean scrolling = false;

	public ScollSelectPCityDialog(Context cmt) {
		ini(cmt, 0);
	}

	public ScollSelectPCityDialog(Context cmt, int touchHide) {
		ini(cmt, touchHide);
	}

	public void setOnScollMove(ScollMove lister){
		this.lister = lister;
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
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		
		lp.width = d.getWidth();

		dialogWindow.setAttributes(lp);
		
		pv_province = (WheelView) dialog_pop.findViewById(R.id.pv_register_place);
		pv_city = (WheelView) dialog_pop.findViewById(R.id.pv_register_letter);
		pv_province.setVisibleItems(5);
		pv_province.setCyclic(false);
		pv_province.setAdapter(new ArrayWheelAdapter<String>(datastr1));
		pv_city.setVisibleItems(5);
		pv_city.setCyclic(false);
		pv_city.setAdapter(new ArrayWheelAdapter<String>(datastr2));


		pv_province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Reports only changes that happen while no scroll gesture is active; drags are
				// reported once in onScrollingFinished.
				if (!scrolling && lister != null)
					lister.scollMove(newValue);
			}
		});
		pv_province.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// Reports the final index once per drag: a fling from index 0 to 4 gives a single
				// call with 4.
				if (lister != null)
					lister.scollMove(pv_province.getCurrentItem());
			}
		});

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

	public void setData(String[] datastr1,String[] datastr2) {
		setData1(datastr1);
		setData2(datastr2);
	}
	public void setData(String[] datastr1,String[] datastr2,int value1,int value2) {
		setData1(datastr1,value1);
		setData2(datastr2,value2);
	}

	public void setData1(String[] datastr1,int value1) {
		// An index outside 1..length-1 falls back to 0. With 5 entries, 3 stays 3, while 5 or -1
		// become 0. A null array leaves the wheel unchanged.
		if(value1<=0||datastr1==null||value1>=datastr1.length)
			value1=0;
		if(datastr1!=null){
			pv_province.setAdapter(new ArrayWheelAdapter<String>(datastr1));
			pv_province.setCurrentItem(value1);
		}
	}
	public void setData1(String[] datastr1) {
		if(datastr1!=null){
			pv_province.setAdapter(new ArrayWheelAdapter<String>(datastr1));
			// With no index given, setCurrentItem(2) is called only when the array has at least
			// three entries.
			if(datastr1.length>2){
				pv_province.setCurrentItem(2);
			}
		}
	}
	public void setData2(String[] datastr2,int value2) {
		// Same clamping as setData1, applied to the city wheel.
		if(value2<=0||datastr2==null||value2>=datastr2.length)
			value2=0;
		if(datastr2!=null){
			pv_city.setAdapter(new ArrayWheelAdapter<String >(datastr2));
			pv_city.setCurrentItem(value2);
		}
	}
	public void setData2(String[] datastr2) {
		if(datastr2!=null){
			pv_city.setAdapter(new ArrayWheelAdapter<String>(datastr2));
			if(datastr2.length>2){
				pv_city.setCurrentItem(2);
			}
		}
	}

	public String getValue1() {
		// Returns an empty string instead of null when the wheel has no current value; getValue2
		// does the same.
		return pv_province.getCurrentValue()==null?"":pv_province.getCurrentValue();
	}

	public String getValue2() {
		return pv_city.getCurrentValue()==null?"":pv_city.getCurrentValue();
	}

	public int getValueId1() {
		// Index into the array last given to setData1, so it can be passed back to setData1(array,
		// index).
		return pv_province.getCurrentItem();
	}

	public int getValueId2() {
		return pv_city.getCurrentItem();
	}

	public void show(int touchHide) {
		tHide = touchHide;
		show();
	}

	public void show() {
		if (dialog_pop != null) {
			// The Dialog exists from construction, so this branch dismisses it before showing it
			// again with the current mode.
			dialog_pop.dismiss();
		} else {
			if (mcontext == null)
				return;
			ini(mcontext, 0);
		}
		// Mode 2 consumes BACK and HOME, and mode 1 keeps any key listener already set. Mode 0
		// clears the key listener without changing outside-tap behaviour.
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
