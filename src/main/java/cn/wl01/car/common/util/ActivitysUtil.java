/*
 * Wraps GalleryDialog.show for picture buttons and reformats phone input fields in place. The
 * setPicture overloads pass 0 for the example and hint ids and true for editing whenever the
 * caller does not give them.
 */
package cn.wl01.car.common.util;

import android.widget.EditText;

import cn.wl01.car.common.widget.GalleryDialog;
import cn.wl01.car.common.widget.PictureButton;

/**
 * 界面公用的操作：给照片按钮选图片、手机号输入框分段显示
 */
public class ActivitysUtil {

	/**
	 * 为照片按钮选图片：弹出拍照、相册对话框，没有示例图和提示
	 */
	public static void setPicture(GalleryDialog dialog, PictureButton pbtn) {
		dialog.show(pbtn, 0, 0, true);
	}

	/**
	 * 同setPicture；canEdit为false时只查看按钮现有的图片，不能更换或删除
	 */
	public static void setPicture2(GalleryDialog dialog, PictureButton pbtn, boolean canEdit) {
		dialog.show(pbtn, 0, 0, canEdit);
	}

	/**
	 * 为证件按钮选图片：弹出拍照、相册对话框，显示示例图exampleId和提示tishiId
	 */
	public static void setPicture(GalleryDialog dialog, PictureButton pbtn, int exampleId,
			int tishiId) {
		dialog.show(pbtn, exampleId, tishiId, true);
	}

	/**
	 * 同上；canEdit为false时只查看按钮现有的图片，不能更换或删除
	 */
	public static void setPicture(GalleryDialog dialog, PictureButton pbtn, int exampleId,
			int tishiId, boolean canEdit) {
		dialog.show(pbtn, exampleId, tishiId, canEdit);
	}

	/**
	 * 手机号输入框按 3-4-4 位加空格显示，如 "138 1234 5678"；取值时去掉空格
	 */
	public static class FormatPhoneEditText {

		/**
		 * 输入框里的手机号(去掉空格)
		 */
		public static String getText(EditText edt) {
			return edt.getText().toString().replace(" ", "");
		}

		/**
		 * 内容变化时调用：重新分段，光标放到末尾；已是分段格式时不改，避免循环触发
		 */
		public static void setPhoneEditText(EditText edt) {
			// Spaces are stripped first, so re-running on already formatted text sees the same
			// digits. A space goes before index 3 and index 7, so 13812345678 becomes 138 1234
			// 5678.
			String digits = getText(edt);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digits.length(); i++) {
				if (i == 3 || i == 7) {
					sb.append(' ');
				}
				sb.append(digits.charAt(i));
			}
			// Input past 11 digits gets no more spaces: 12 digits give 138 1234 56789.
			String formatted = sb.toString();
			if (!formatted.equals(edt.getText().toString())) {
				edt.setText(formatted);
				// setText moves the caret away from the end, so it is put back there to keep
				// typing at the end.
				edt.setSelection(formatted.length());
			}
		}
	}
}
