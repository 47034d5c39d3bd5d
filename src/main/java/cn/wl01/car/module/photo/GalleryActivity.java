/*
 * Lets the user pick a local photo. It loads the photo albums on a background thread, shows their
 * photos in a grid, and offers a bottom popup list for switching albums. The loader thread fills
 * albumList, and message 1 to the handler then builds dataList and both adapters on the UI thread,
 * so the grid and the folder list stay empty until then. Tapping a photo opens
 * PhotoSelectActivity, and onActivityResult relays its outcome to this activity's caller. The
 * title-bar cancel returns result code 2022.
 */
package cn.wl01.car.module.photo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.module.photo.util.AibumUtils;
import cn.wl01.car.module.photo.util.PhotoAibum;
import cn.wl01.car.module.photo.util.PhotoItem;
import cn.wl01.car.module.picture.ImageManager2;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄影作品
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridview;

    private Button btn_getall;

    private Button tv_title_bar_cancel;

    private TextView tv_title_bar_title;

    private PopupWindow popWindow;

    private ListView listview;

    private View folderView;

    private GalleryAdapter adapter;

    /**
     * Photos shown in the grid. It is null until initList runs. After that, folder choices clear
     * and refill it in place, so the same GalleryAdapter keeps serving it.
     */
    private ArrayList<PhotoItem> dataList;

    private FolderAdapter folderAdapter;

    /**
     * Albums returned by AibumUtils.getPhotoAlbum. The loader thread writes this field, and it is
     * read after message 1 by initList, the folder list click and FolderAdapter.
     */
    private List<PhotoAibum> albumList = null;

    /**
     * Root of the inflated layout, kept as the anchor the folder popup is shown against.
     */
    private View parentView;

    /**
     * Created while the activity is constructed on the main thread. With no looper given, it binds
     * to that thread, so handleMessage may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only message sent, by the loader thread in init once albumList is
            // set. It also closes the loading dialog that init opened.
            if (msg.what == 1) {
                initList();
                popDialog.hide();
            }
        }
    };

    @Override
    public void createActivity(Bundle savedInstanceState) {
        parentView = getLayoutInflater().inflate(R.layout.activity_gallery, null);
        setContentView(parentView);
    }

    @Override
    public void initUI() {
    }

    @Override
    public void initData() {
        init();
    }

    private void init() {
        btn_getall = (Button) findViewById(R.id.btn_getall);
        gridview = (GridView) findViewById(R.id.gv_phone);
        // The folder list lives in a separately inflated view that each new popup wraps. A tap on
        // this view itself dismisses whichever popup currently holds it.
        folderView = View.inflate(this, R.layout.popup_gallery_item, null);
        listview = (ListView) folderView.findViewById(R.id.lv_folder);

        btn_getall.setOnClickListener(this);
        folderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (Button) findViewById(R.id.tv_title_bar_cancel);
        // 初始化标题Title栏内控件
        tv_title_bar_title.setText("选择图片");
        tv_title_bar_cancel.setOnClickListener(this);

        // The loading dialog stays up until the handler receives message 1.
        popDialog.show(this, 1);
        new Thread() {
            public void run() {
                // The album scan runs off the UI thread, and only the handler uses its result to
                // build views.
                albumList = AibumUtils.getPhotoAlbum(GalleryActivity.this);
                handler.sendEmptyMessage(1);
            }
        }.start();

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid is backed by dataList, so the position maps directly to the tapped
                // photo's path.
                jumpToSelect(dataList.get(position).getPath());

            }
        });
        // Image loading pauses during a fling but keeps running during a slow scroll.
        gridview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dataList.clear();
                // Row 0 rebuilds the combined list from albums 1 onward, which is the same list
                // initList shows first; album 0's own photos are never added. Any other row shows
                // only that album, e.g. row 3 fills the grid with albumList.get(3)'s photos.
                if (position == 0) {

                    for (int i = 1; i < albumList.size(); i++) {
                        dataList.addAll(albumList.get(i).getBitList());
                    }

                } else {

                    dataList.addAll(albumList.get(position).getBitList());
                }
                // Notifying the existing adapter is enough here because dataList was refilled in
                // place rather than replaced.
                popWindow.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * 跳转到选择
     */
    private void jumpToSelect(String photoPath) {
        Bundle data = new Bundle();
        data.putString("pickphoto_local_tag", photoPath);
        // PhotoSelectActivity reads the path back under the same pickphoto_local_tag key.
        startActivityForResult(PhotoSelectActivity.class, 202, data);
    }
    private void initList() {

        dataList = new ArrayList<PhotoItem>();
        // Starts at index 1, the same range that folder row 0 uses.
        for (int i = 1; i < albumList.size(); i++) {
            dataList.addAll(albumList.get(i).getBitList());
        }
        adapter = new GalleryAdapter();
        // A fully transparent selector removes the default highlight on grid cells.
        gridview.setSelector(new ColorDrawable(0));
        gridview.setAdapter(adapter);

        folderAdapter = new FolderAdapter();
        listview.setAdapter(folderAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_bar_cancel:
                // 2022 is the same cancel code that PhotoSelectActivity returns.
                setResult(2022);
                iActManage.finishActivity(this);
                break;
            case R.id.btn_getall:
                // A fresh popup is built on each press, so any popup still showing is dismissed
                // first rather than left stacked over folderView.
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                popWindow = new PopupWindow(folderView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Focusable and outside-touchable, together with a background drawable, let a tap
                // outside the popup or the back key dismiss it.
                popWindow.setFocusable(true);
                popWindow.setOutsideTouchable(true);
                popWindow.setBackgroundDrawable(new ColorDrawable(0));
                popWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

                break;

            default:
                break;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 202 is the request code jumpToSelect() passes. 2021 means confirmed: forward the
            // path and close. 2022 means cancelled: stay in the gallery. 2023 means delete: pass
            // it on and close.
            case 202:
                if (resultCode == 2021) {
                    Intent result = new Intent();
                    // The path comes from PhotoSelectActivity's result Intent and is passed on
                    // under the same key.
                    result.putExtra("pickphoto_local_tag", data.getStringExtra("pickphoto_local_tag"));
                    setResult(2021, result);
                    iActManage.finishActivity(this);
                } else if (resultCode == 2022) {

                } else if (resultCode == 2023) {
                    setResult(2023);
                    iActManage.finishActivity(this);
                }
                break;

            default:
                break;
        }
    }

    class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per album, including album 0, which the grid's combined view skips.
            return albumList.size();
        }

        @Override
        public Object getItem(int position) {
            return albumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(GalleryActivity.this, R.layout.item_gallery_floder, null);
                viewHolder = new ViewHolder();
                viewHolder.txt = (TextView) convertView.findViewById(R.id.tv_flodername);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Names longer than 10 characters are cut to their first 10, e.g. a 14-character
            // folder name loses its last 4.
            if (albumList.get(position).getName().length() > 10) {
                viewHolder.txt.setText(albumList.get(position).getName().substring(0, 10).toString());
            } else {
                viewHolder.txt.setText(albumList.get(position).getName());
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView txt;
        }
    }

    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // This adapter is attached only in initList, after dataList has been created, so
            // dataList is set whenever this is called.
            return dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(GalleryActivity.this, R.layout.item_gallery, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PhotoItem item = dataList.get(position);
            // Hands the photo path, R.drawable.bg_img and the ImageView's current width and height
            // to ImageManager2 for display.
            ImageManager2.from(GalleryActivity.this).displayImage(viewHolder.imageView, item.getPath(),
                    R.drawable.bg_img, viewHolder.imageView.getWidth(), viewHolder.imageView.getHeight(), 0F);
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class ViewHolder {
            public ImageView imageView;
        }
    }
}
