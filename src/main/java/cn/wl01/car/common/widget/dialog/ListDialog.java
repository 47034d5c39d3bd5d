/*
 * A dialog with a title, an optional message, a list and an optional bottom button. Row texts come
 * from CustomListDialog.getLabels. A row tap closes the dialog and passes the title and that row's
 * map to the listener. The type argument fixes the outside-touch and key behaviour at
 * construction.
 */
package cn.wl01.car.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.wl01.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * 标题、说明、列表和底部一个按钮的选择框。点击一行关闭对话框，把标题和该行的 map 交给监听
 */
public class ListDialog {

	public interface OnCarItemClickListener {
		public void CarItemClickListener(String title, HashMap<String, String> data);
	}

	private Dialog mDialog;
	/**
	 * The title is passed back with each tap, so one listener can handle several dialogs.
	 */
	private String mTitle;
	private List<HashMap<String, String>> mData;
	private Button btn_center;
	private View v_line;
	private OnCarItemClickListener listener;

	/**
	 * @param type 0，点击外部隐藏；1，点击外部不隐藏；2，点击外部及返回、HOME键都不隐藏
	 * @param msg 说明，空时不显示
	 */
	public ListDialog(Context context, int type, String title, String msg,
			List<HashMap<String, String>> data) {
		this.mTitle = title;
		this.mData = data;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
		((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_dialog_message);
		// The message view is changed only when the message is non-empty; otherwise it stays as
		// the layout defines it.
		if (!TextUtils.isEmpty(msg)) {
			tv_msg.setText(msg);
			tv_msg.setVisibility(View.VISIBLE);
		}
		btn_center = (Button) view.findViewById(R.id.btn_dialog_center);
		v_line = view.findViewById(R.id.v_dialog_btn_line);
		// The bottom button only closes the dialog; nothing is reported to the listener.
		btn_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.lv_dialog_list);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_list_item,
				R.id.tv_dialog_item, CustomListDialog.getLabels(data)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mDialog.dismiss();
				if (listener != null) {
					listener.CarItemClickListener(mTitle, mData.get(position));
				}
			}
		});

		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		// Only type 0 cancels on outside touch; 1, 2 and any other value do not.
		mDialog.setCanceledOnTouchOutside(type == 0);
		if (type == 2) {
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// True consumes Back and Home, on both key-down and key-up; other keys are not
					// handled.
					return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
		}
	}

	/**
	 * 显示底部按钮及其文字，点击只关闭对话框
	 */
	public void setButtonCenter(String text) {
		// The button and divider are made visible only here; until then they stay as the layout
		// has them.
		btn_center.setText(text);
		btn_center.setVisibility(View.VISIBLE);
		v_line.setVisibility(View.VISIBLE);
	}

	public void setOnCarItemClickListener(OnCarItemClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		mDialog.show();
	}
}
