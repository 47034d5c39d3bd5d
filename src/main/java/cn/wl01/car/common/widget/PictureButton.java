/*
 * A photo slot that inflates widget_picture_button into itself and shows either a default upload
 * image with a hint or the picture at value, which ImageManager loads. It also holds picId, status
 * and intState for its callers. These setters only store the values and do not change the display.
 * The colored state label is shown by setSucessPicture, setMissPicture or setPass, which all go
 * through setState.
 */
package cn.wl01.car.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.engine.ImageManager;

/**
 * 证件/照片按钮：显示一张图片（本地路径或网址），记下图片路径(value)和上传后的文件id(picId)。
 * status 是服务器的审核状态：-2 没有图片，-1 不合格，0 已提交待审核，1 合格；
 * intState 是本次的上传结果：0 未上传，1 上传成功，2 上传失败。
 */
public class PictureButton extends FrameLayout {
	private ImageView iv_picture, iv_del;
	private TextView tv_text, tv_tishi, tv_state;

	/**
	 * value and picId are never null: their setters turn null into "".
	 */
	private String value = "";
	private String picId = "";
	private int status = -2;
	private int intState = 0;

	public PictureButton(Context context) {
		this(context, null);
	}

	public PictureButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.widget_picture_button, this);
		iv_picture = (ImageView) findViewById(R.id.pbtn_picture);
		iv_del = (ImageView) findViewById(R.id.pbtn_del);
		tv_text = (TextView) findViewById(R.id.pbtn_text);
		tv_tishi = (TextView) findViewById(R.id.pbtn_tishi);
		tv_state = (TextView) findViewById(R.id.pbtn_state);
		// 布局给的android:text是名称
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		tv_text.setText(a.getText(0));
		a.recycle();
		// Starts in the empty state: the default upload image with the hint visible.
		setPicture("");
	}

	/**
	 * 显示图片：本地路径或网址，空则显示上传的默认图
	 */
	public void setPicture(String path) {
		value = path == null ? "" : path;
		// Both null and "" count as no picture.
		if (TextUtils.isEmpty(value)) {
			iv_picture.setImageResource(R.drawable.btn_upload_picture_selector);
			tv_tishi.setVisibility(View.VISIBLE);
		} else {
			// The path or URL is handed to ImageManager, which fills iv_picture.
			ImageManager.showImage(getContext(), value, iv_picture);
			tv_tishi.setVisibility(View.GONE);
		}
	}

	/**
	 * 当前图片的路径或网址，没有图片时为""
	 */
	public String getValue() {
		return value;
	}

	public void setPicId(String picId) {
		this.picId = picId == null ? "" : picId;
	}

	/**
	 * 上传后服务器给的文件id，未上传为""
	 */
	public String getPicId() {
		return picId;
	}

	/**
	 * This only stores the value; call setPass or another state method to change what is shown.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * This only stores the value; setSucessPicture or setMissPicture updates the label.
	 */
	public void setIntState(int intState) {
		this.intState = intState;
	}

	public int getIntState() {
		return intState;
	}

	/**
	 * 名称，显示在图片底部
	 */
	public void setText(String text) {
		tv_text.setText(text);
	}

	public String getText() {
		return tv_text.getText().toString();
	}

	/**
	 * 没有图片时显示在中间的提示
	 */
	public void setTishi(String tishi) {
		tv_tishi.setText(tishi);
	}

	/**
	 * 上传成功(或正在上传)
	 */
	public void setSucessPicture() {
		setState(R.string.pbtn_upload_ok, R.color.green_52c641);
	}

	/**
	 * 上传失败
	 */
	public void setMissPicture() {
		setState(R.string.pbtn_upload_miss, R.color.red_fc6165);
	}

	/**
	 * 审核合格
	 */
	public void setPass() {
		setState(R.string.pbtn_pass, R.color.blue_0AA5F8);
	}

	/**
	 * The text, the background color and visibility are set together. Nothing in this class hides
	 * the label again once it has been shown.
	 */
	private void setState(int textId, int colorId) {
		tv_state.setText(textId);
		tv_state.setBackgroundColor(getResources().getColor(colorId));
		tv_state.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示删除按钮，点击时回调
	 */
	public void setOndelect(View.OnClickListener listener) {
		// Setting the listener also makes the button visible. setDelBtnHide hides it but keeps the
		// listener.
		iv_del.setOnClickListener(listener);
		iv_del.setVisibility(View.VISIBLE);
	}

	public void setDelBtnHide() {
		iv_del.setVisibility(View.GONE);
	}
}
