/*
 * Lets the user attach photos to a transport order and submit them as a comma-separated list of
 * uploaded file ids. On start it requests the order's existing photos, rebuilds the grid with
 * them, and keeps a trailing "add more" item at the end of the list. Picking or shooting a photo
 * fills the selected slot. On send, slots without an id or guid are uploaded one by one through
 * FileUploadManager, and the order request goes out only after the last upload callback brings the
 * pending count to zero and none of the uploads failed.
 */
package cn.wl01.car.module.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.OrderTranPhotoRequest;
import cn.wl01.car.common.util.ActivitysUtil;
import cn.wl01.car.common.widget.GalleryDialog;
import cn.wl01.car.common.widget.PictureButton;
import cn.wl01.car.engine.FileUploadManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.PicObject;
import cn.wl01.car.entity.PictureButtonItem;
import cn.wl01.car.entity.SysFile;
import cn.wl01.car.module.photo.PickPhotoUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderTranPhotoActivity extends BaseActivity {

	private GridView        gridview;

	private Button          btn_send;

	private GalleryDialog   dialog;

	/**
	 * Request tags handed to ConnectServer so that the shared callbacks can tell the photo-id
	 * fetch apart from the final submit.
	 */
	private final int       CALLBACK_GET_PICID = 0, CALLBACK_SEND = 1;

	// 订单Id
	private String          order_id           = "";

	private GalleryAdapter  adapter            = new GalleryAdapter();

	/**
	 * Always ends with the "add more" placeholder item, so real photo slots are indices 0 to
	 * size-2, and a size of 1 means no photo slot exists yet.
	 */
	private ArrayList<PictureButtonItem>         dataList           = new ArrayList<PictureButtonItem>();

	/**
	 * 选中的gridview项
	 */
	private int       sposition          = 0;

	/**
	 * 当前需要上传的图片数
	 */
	private int       currentSize        = 0;

	/**
	 * Cleared before each upload round and set to false by any failed upload; finishUp reads it to
	 * choose between submitting and reporting.
	 */
	private boolean   isSuceed           = true;

	/**
	 * Holds the names of the slots that failed to upload, each followed by "、"; finishUp strips
	 * the last separator before showing it.
	 */
	private String    up_tishi           = "";

	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_tran_photo_back);
	}

	@Override
	public void initUI() {
		TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_title.setText(getString(R.string.order_elec_back_title));
		gridview = (GridView) findViewById(R.id.gdv_pic);
		btn_send = (Button) findViewById(R.id.btn_send);
		tv_title_bar_title.setText(getString(R.string.order_photo_title));
		btn_send.setOnClickListener(this);
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
	}

	@Override
	public void initData() {
		Bundle bdata = getIntent().getExtras();
		if (bdata != null)
			order_id = bdata.getString("orderid");

		iniGallery();
	}

	/**
	 * The placeholder is added before the fetch, so the grid has a usable "add more" item even if
	 * the request fails.
	 */
	private void iniGallery() {
		addMore(false);
		dialog = new GalleryDialog(OrderTranPhotoActivity.this);
		gridview.setAdapter(adapter);

		//加载指定ID的运输调拨单 图片ID集合
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", order_id);
		ClientAPI.GetOrderPhotoPicId(OrderTranPhotoActivity.this, map, new ConnectServer(CALLBACK_GET_PICID));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_send:// 向服务器提交
				check();
				break;

			case R.id.tv_title_bar_cancel:// 关闭
				iActManage.finishActivity(OrderTranPhotoActivity.this);
				break;

			default:
				break;
		}
	}

	/**
	 * 发送
	 */
	private void check() {
		// 数据检查：所有图片是否都已上传成功, 是否都已选择图片
		if (dataList.size() != 1 && checkPicId(false)) {
			// This stops repeated taps while uploads or the submit request are in flight. It is
			// turned back on in finishUp, in ConnectServer.onFinish, or in goSend when it sends
			// nothing.
			btn_send.setEnabled(false);
			// A count of zero means every filled slot already has an id or guid, so nothing needs
			// uploading and the request can go out at once; otherwise the upload pass relies on
			// the count just computed by checkPicId(false).
			if (currentSize == 0)
				goSend();// 判断数据都上传成功，向后台发送请求
			else
				checkPicId(true);// 上传
		} else {
			showToastLong(getString(R.string.wrong_not_select_pic));
		}
	}

	/**
	 * 检测图片ID状态和名称
	 *
	 * @param isUP true上传未上传过的图片 false只检测并计数
	 */
	private boolean checkPicId(boolean isUP) {
		// Mirrors the adapter position of each slot and is used as the upload key, so MyFileUpload
		// can write the result back into dataList by index.
		int i = 0;
		if (!isUP) {// 不需要上传
			currentSize = 0;// 重新计数
		} else {// 需要上传
			isSuceed = true;
			up_tishi = "";
			popDialog.show(OrderTranPhotoActivity.this, 1, getString(R.string.waiting_up));
		}
		if (dataList != null) {
			for (PictureButtonItem item : dataList) {// 判断所有项
				// Stops at the last element because it is the placeholder, which holds no photo.
				if (i != dataList.size() - 1) {// 不是最后一个
					if (isUP) {// 需要上传
						// A slot counts as uploaded once it has either a file id or a guid, so
						// photos loaded from the server are not sent again.
						if (TextUtils.isEmpty(item.getStr_id()) && TextUtils.isEmpty(item.getStr_guid()))// 没有上传记录
							FileUploadManager.uploadWithoutWatermark(OrderTranPhotoActivity.this, i, item.getStr_value(),new MyFileUpload());// 上传
					} else {// 不需要上传   检测正确性
						if (TextUtils.isEmpty(item.getStr_value())) {
							showToastLong(getString(R.string.research_goods_select) + item.getStr_tv_text());
							return false;
						} else if (TextUtils.isEmpty(item.getStr_id()) && TextUtils.isEmpty(item.getStr_guid()))
							currentSize++;// 需上传的图片数
					}
					i++;
				} else
					break;
			}
		}
		return true;
	}

	/**
	 * 全部上传完毕的后续工作
	 */
	private void finishUp() {
		popDialog.hide();
		btn_send.setEnabled(true);
		if (isSuceed)// 都上传成功了
			goSend();
		else {// 有上传失败的
			// Strips the trailing "、" separator from the list of failed slot names before it is
			// shown.
			up_tishi = up_tishi.substring(0, up_tishi.length() - 1);
			showToastLong(up_tishi + getString(R.string.register_upaccount_up_again));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置当前选中的GirdView项数据
	 *
	 * @param yes   true清除数据 false设置图片路径
	 * @param path  图片路径
	 */
	private void setItemData(boolean yes, String path) {
		// sposition is the slot the user last tapped; the bounds check guards against the list
		// having shrunk since then.
		if (sposition < dataList.size()) {
			if (yes) {// 清除
				dataList.get(sposition).setIntState(PictureButtonItem.STATE_NEW);
				dataList.get(sposition).setStr_value("");
				dataList.get(sposition).setStr_id("");
			} else {// 未清除   设置图片路径
				dataList.get(sposition).setStr_value(path);
				dataList.get(sposition).setIntState(PictureButtonItem.STATE_SUCEED);
				// Clearing the id forces a newly picked photo to be uploaded again, even if the
				// slot held an uploaded image before.
				dataList.get(sposition).setStr_id("");// 新图片要重新上传
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request 201 returns from the camera, and the photo path is read back from the dialog
			// that started the capture.
			case 201:// 调用相机返回
				String mCurrentPhotoPath = dialog.getCurrentPhotoPath();
				if (resultCode == Activity.RESULT_OK) {
					PickPhotoUtil.galleryAddPic(OrderTranPhotoActivity.this, mCurrentPhotoPath);
					dialog.setImageView(mCurrentPhotoPath);
					setItemData(false, mCurrentPhotoPath);
					// Filling the placeholder turns it into a numbered slot and appends a fresh
					// placeholder, so the grid keeps exactly one "add more" item at the end.
					if (sposition == dataList.size() - 1)
						addMore(true);
				} else {
					PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);// 不再选择了，删除原来生成的临时照片
				}
				break;
			// Result 2023 means the user cleared the picture, and 2021 carries the chosen local
			// path under "pickphoto_local_tag".
			case 202:// 调用相册返回
				// 动作：清除图片
				if (resultCode == 2023) {
					setItemData(true, "");
					dialog.setImageView("");
				} else if (resultCode == 2021 && null != data) {
					// 动作：返回图片
					setItemData(false, data.getStringExtra("pickphoto_local_tag"));
					dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
					if (sposition == dataList.size() - 1)
						addMore(true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 向服务器提交(验证OK的话)
	 */
	private void goSend() {
		if (TextUtils.isEmpty(order_id)) {
			showToastLong(getString(R.string.order_not_find));
			btn_send.setEnabled(true);
		} else {
			// Only slots with a non-empty file id are joined; for example, ids "a1" and "b2" build
			// "a1,b2,", which is then trimmed to "a1,b2".
			String ids = "";
			if (dataList != null) {
				for (PictureButtonItem item : dataList) {
					if (!TextUtils.isEmpty(item.getStr_id()))
						ids += item.getStr_id() + ",";
				}
			}
			if (ids.length() > 1)
				ids = ids.substring(0, ids.length() - 1);
			if (TextUtils.isEmpty(ids)) {
				showToastLong(getString(R.string.wrong_not_select_pic));
				btn_send.setEnabled(true);
			} else {
				OrderTranPhotoRequest reobject = new OrderTranPhotoRequest(order_id, ids);
				ClientAPI.requestAPIServer(OrderTranPhotoActivity.this, reobject.getMap(), new ConnectServer(CALLBACK_SEND));
			}
		}
	}

	/**
	 * 后台数据响应成功
	 */
	private void doSucess(int type, BaseResponse reobj) {
		switch (type) {
			case CALLBACK_GET_PICID:// 获取已有图片id
				// listPic's size marks how many leading slots came from the server; the adapter
				// and delItem use it to lock those slots against deletion and editing.
				listPic = (ArrayList<PicObject>) reobj.getObjList(PicObject.class);
				int i = 0;
				if (listPic != null && dataList != null) {
					dataList.clear();
					for (PicObject pic : listPic) {
						i ++;
						// Slots are numbered from 1 in server order, and the "add more"
						// placeholder is appended again after the rebuilt list.
						PictureButtonItem tpic = new PictureButtonItem(pic.getStatus(), pic.getGuid(), ClientAPI.URL_IMG_DOWN + pic.getGuid(), getResources().getString(R.string.order_photo_name) + i);
						tpic.setIntState(PictureButtonItem.STATE_SUCEED);
						dataList.add(tpic);
					}
					addMore(false);
					adapter.notifyDataSetChanged();
					popDialog.hide();
				}
				break;
			case CALLBACK_SEND:// 验证并提交
				showToastLong(getString(R.string.order_elec_back_send_suceed));
				iActManage.finishActivity(this);
				break;
			default:
				break;
		}
	}

	/**
	 * 后台数据响应失败
	 */
	private void doFail(int type, BaseResponse reobj) {
		switch (type) {
			case CALLBACK_GET_PICID:
				showToastLong(getString(R.string.net_timeout_error));
				break;
			case CALLBACK_SEND:
				// 1001  订单不存在
				if (reobj.getCode() == 1001)
					showToastShort(getString(R.string.order_not_find));
				else
					showToastLong(getString(R.string.net_timeout_error));
				break;

			default:
				break;
		}
	}

	/**
	 *    删除当前gridview项
	 */
	private void delItem(int position) {
		if (dataList != null) {
			// Positions below listPic.size() belong to photos already on the server and cannot be
			// removed.
			if (listPic != null && position < listPic.size()) // 以前已经上传过，不允许删除
				showToastLong(getString(R.string.order_photo_wrong_not_del));
			else {
				//清除position选中项
				if (position < dataList.size())
					dataList.remove(position);
				ArrayList<PictureButtonItem> list = new ArrayList<PictureButtonItem>();
				int k = 0;
				// Renumbers the remaining photo slots 1..n after a removal while leaving the last
				// element, the placeholder, with its own label; for example, deleting slot 2 of 3
				// relabels the old slot 3 as 2.
				for (PictureButtonItem pic : dataList) {
					k ++;
					if (k != dataList.size()) {// 不是最后一个加号了
						pic.setStr_tv_text(getResources().getString(R.string.order_photo_name) + k);
					}
					list.add(pic);
				}
				dataList.clear();
				dataList.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 加入一个加号
	 */
	private void addMore(boolean yes) {
		// With yes, the current last item, which is the placeholder, is relabelled with its
		// 1-based number, dataList.size(), before the new placeholder is appended.
		if (yes)// 将原来的加号项改为序号  且在原来的基础上加一个加号
			dataList.get(dataList.size() - 1).setStr_tv_text(getResources().getString(R.string.order_photo_name) + dataList.size());
		dataList.add(new PictureButtonItem(PictureButtonItem.PSTATE_NOT_UP, "", "", getString(R.string.order_elec_back_more)));
	}

	/**
	 * One instance per request: onStart and onFinish bracket the call with the progress dialog and
	 * the disabled send button, and onSuccess routes a response to doSucess only when both its
	 * flag and an OK code are set.
	 */
	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
		int    type    = 0;

		ConnectServer(int type) {
			this.type = type;
		}

		@Override
		public void onStart() {
			if (type == CALLBACK_GET_PICID)
				popDialog.show(OrderTranPhotoActivity.this, 1);
			else
				popDialog.show(OrderTranPhotoActivity.this, 1, "正在上传，请稍后...");
			btn_send.setEnabled(false);
		}

		@Override
		public void onFinish() {
			popDialog.hide();
			btn_send.setEnabled(true);
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK)
				doSucess(type, reobj);
			else
				doFail(type, reobj);
		}

		@Override
		public void onFailure(int code, String msg) {
			// Network failures are given an empty response so that doFail can treat them like a
			// server-side failure.
			BaseResponse temp = new BaseResponse("");
			temp.setDescription(getString(R.string.net_timeout_error));
			doFail(type, temp);
		}
	}
	
	ArrayList<PicObject>   listPic;

	/**
	 * Each callback decrements currentSize, and whichever callback brings the count to zero
	 * triggers finishUp, so finishUp runs once per upload round whether the uploads succeed or
	 * fail.
	 */
	private class MyFileUpload implements FileUploadManager.FileUploadCallBack {
		@Override
		public void onSuccess(Object key, SysFile file) {
			// The key is the slot index passed in checkPicId, and the returned file id is what
			// goSend later submits.
			currentSize--;
			if (key != null) {
				int k = (Integer) key;
				dataList.get(k).setStr_id(file.getId());
				dataList.get(k).setIntState(PictureButtonItem.STATE_SUCEED);
			}
			if (currentSize == 0)
				finishUp();
		}

		@Override
		public void onFailure(Object key, String msg) {
			isSuceed = false;
			currentSize--;
			if (key != null) {
				int k = (Integer) key;
				dataList.get(k).setIntState(PictureButtonItem.STATE_FAIL);
				up_tishi += dataList.get(k).getStr_tv_text() + "、";
			}
			if (currentSize == 0)
				finishUp();
		}
	}

	private class GalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int i) {
			return dataList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View output, ViewGroup viewgroup) {
			final ViewHolder viewHolder;
			// A new row is inflated on every call, so the click and delete listeners are bound to
			// the current position and item each time.
			output = View.inflate(OrderTranPhotoActivity.this, R.layout.item_elec_back, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (PictureButton) output.findViewById(R.id.pbut_elec_back);
			output.setTag(viewHolder);
			final PictureButtonItem item = dataList.get(position);
			if (!TextUtils.isEmpty(item.getStr_tv_text())) {
				viewHolder.imageView.setText(item.getStr_tv_text());
				viewHolder.imageView.setTishi(item.getStr_tv_text());
			}
			viewHolder.imageView.setPicture(item.getStr_value());
			// Photos loaded from the server and the placeholder have no delete button; only photos
			// added in this session can be removed.
			if ((listPic != null && position <= listPic.size() - 1) || getString(R.string.order_elec_back_more).equals(item.getStr_tv_text()))// 以前上传过的项和加号项不可删除
				viewHolder.imageView.setDelBtnHide();// 隐藏删除按钮
			else {
				viewHolder.imageView.setOndelect(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						delItem(position);
					}
				});
			}
			output.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getString(R.string.order_elec_back_more).equals(item.getStr_tv_text())) { // 加号项的处理逻辑
						sposition = position;
						ActivitysUtil.setPicture(dialog, viewHolder.imageView);
					} else {
						sposition = position;
						// The dialog opens the normal picker for an empty slot, the restricted
						// variant for a photo already on the server, and the normal picker for a
						// local photo that has not been submitted yet.
						if (TextUtils.isEmpty(item.getStr_value()))// 无图
							ActivitysUtil.setPicture(dialog, viewHolder.imageView);
						else {// 有图
							// 之前上传过的不允许再编辑
							if (listPic != null && position < listPic.size() && listPic.size() > 0)
								ActivitysUtil.setPicture2(dialog, viewHolder.imageView, false);
							else // 以前没图 或者刚刚选择完还没保存成功
								ActivitysUtil.setPicture(dialog, viewHolder.imageView);
						}
					}
				}
			});
			//上传状态
			if (item.getIntState() == PictureButtonItem.STATE_NEW) {// 初始化
				// A new or cleared slot shows only its label, an uploaded or picked photo shows
				// the success look, and a slot whose upload failed shows the failure look.
				setIniPicture(viewHolder, item);
			} else if (item.getIntState() == PictureButtonItem.STATE_NONE || item.getIntState() == PictureButtonItem.STATE_SUCEED) {// 上传成功或正在上传
				setSucessPicture(viewHolder, item);
			} else
				// 上传失败
				setMissPicture(viewHolder, item);
			return output;
		}

		/**
		 * 初始化
		 */
		public void setIniPicture(ViewHolder viewHolder, PictureButtonItem item) {
			viewHolder.imageView.setText(item.getStr_tv_text());
			viewHolder.imageView.setTishi(item.getStr_tv_text());
		}

		/**
		 * 上传成功/正在上传
		 */
		public void setSucessPicture(ViewHolder viewHolder, PictureButtonItem item) {
			viewHolder.imageView.setSucessPicture();
		}

		/**
		 * 上传失败
		 */
		public void setMissPicture(ViewHolder viewHolder, PictureButtonItem item) {
			viewHolder.imageView.setMissPicture();
		}

		private class ViewHolder {
			private PictureButton imageView;
		}
	}


}
