/*
 * A dialog with a title and a list built once from dialog_list. Row texts come from getLabels.
 * Tapping a row closes the dialog and passes the map at the same position to the listener; with no
 * listener set, a tap only closes the dialog.
 */
package cn.wl01.car.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.wl01.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 标题加一个列表的选择框。每行显示该行 map 的值，点击一行关闭对话框并把该行的 map 交给监听
 */
public class CustomListDialog {

	public interface OnListItemClickListener {
		public void listItemClickListener(HashMap<String, String> data);
	}

	private Dialog mDialog;
	/**
	 * Kept to map a tapped position back to its map; the row texts were copied into the adapter at
	 * construction.
	 */
	private List<HashMap<String, String>> mData;
	private OnListItemClickListener listener;

	public CustomListDialog(Context context, String title, List<HashMap<String, String>> data) {
		this.mData = data;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
		((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
		ListView listView = (ListView) view.findViewById(R.id.lv_dialog_list);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_list_item,
				R.id.tv_dialog_item, getLabels(data)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The dialog is closed before the listener runs.
				mDialog.dismiss();
				if (listener != null) {
					listener.listItemClickListener(mData.get(position));
				}
			}
		});

		mDialog = new Dialog(context, R.style.dialog);
		mDialog.setContentView(view);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mDialog.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * 每行的文字：该行 map 的所有值，一般只有一个
	 */
	static List<String> getLabels(List<HashMap<String, String>> data) {
		List<String> labels = new ArrayList<String>();
		for (HashMap<String, String> row : data) {
			StringBuilder sb = new StringBuilder();
			for (String value : row.values()) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(value);
			}
			labels.add(sb.toString());
		}
		return labels;
	}

	public void setOnListItemClickListener(OnListItemClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		mDialog.show();
	}
}
