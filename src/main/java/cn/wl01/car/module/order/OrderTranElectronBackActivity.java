/*
 * Manages the receipt photos of one order in a grid: it fetches the order's existing photos, lets
 * the user fill, replace or delete slots, and sends the result back in a fixed chain. Pressing
 * send runs modPicSever, which uploads replacements for existing photos and then modPicSeverBand,
 * which binds each refused photo's new id to its old one. finishModBandSever then calls
 * addPicSever, which uploads newly added photos, and goSend posts their ids. Each asynchronous
 * step counts down the shared currentSize and moves on when it reaches zero. The shared fields
 * dataList, operationNo and sposition tie the grid, the picker results and the server callbacks
 * together.
 */
package cn.wl01.car.module.order;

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

public class OrderTranElectronBackActivity extends BaseActivity {

    /**
     * Callback type codes, passed both to ConnectServer and to MyFileUpload so that doSucess,
     * doFail and finishFile know which step produced a result; an upload built with the
     * no-argument MyFileUpload keeps type 0.
     */
    private final int   CALLBACK_GET_PICID = 0;   // 获取所有的回单照片
    private final int   CALLBACK_SEND      = 1;   // 发送回单照片
    private final int   FILEBACK_DEL       = 2;   // 发送删除回单指令
    private final int   FILEBACK_MOD       = 3;   // 发送修改回单指令
    
    private TextView    tv_title_bar_title;
    private GridView    gridview;
    private Button      btn_send;
    
    private GalleryDialog dialog;
    /**
     * Stays empty, or null if the extra is absent, when no "orderid" extra arrives; goSend then
     * refuses to send.
     */
    private String        order_id   = "";
    private GalleryAdapter adapter   = new GalleryAdapter();
    /**
     * Grid rows in display order. Once built, the last entry is always the "more" placeholder
     * added by addMore, so loops over real photos stop before index size-1.
     */
    private ArrayList<PictureButtonItem> dataList  = new ArrayList<PictureButtonItem>();
    private ArrayList<PictureButtonItem> delList   = new ArrayList<PictureButtonItem>();
    private ArrayList<PictureButtonItem> upList    = new ArrayList<PictureButtonItem>();
    private ArrayList<Integer>     nlist     = new ArrayList<Integer>();
    /**
     * Number of rows that came from the server; rows below this index are existing photos and rows
     * at or above it are new ones.
     */
    private int         operationNo = 0;
    /**
     * Index of the slot the user last tapped; onActivityResult, setItemData and the delete
     * callback all act on this row.
     */
    private int         sposition   = 0;
    /**
     * Taken from the fetched photos; 30 or more locks editing, disables send and hides delete
     * buttons on refused photos.
     */
    private int         order_status = 0;   //订单状态
    /**
     * Set true once the replace-and-bind step has finished without failures, so a later press of
     * send skips straight to adding new photos, and goSend may close the page when there is
     * nothing new.
     */
    private boolean     bandModPic   = false;  // 是否不传送修改的图片了，直接跳转到addPic();
    
    //上传文件的变量
    private int  currentSize     = 0;    //标杆
    /**
     * Cleared before each batch and set false by any failed upload or bind. currentSize counts the
     * outstanding uploads or bind requests; each callback decrements it and the one that reaches
     * zero ends the batch.
     */
    private boolean isSuceed     = true;
    /**
     * Labels of failed uploads, each followed by "、"; the trailing separator is cut before the
     * retry toast.
     */
    private String  up_tishi     = "";
    /**
     * Becomes true when at least one bind request succeeds, so finishModBandSever knows the grid
     * labels changed and must be redrawn.
     */
    boolean isModOnceSuceed      = false;
    
    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_elec_back);
    }

    @Override
    public void initUI() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText(getString(R.string.order_elec_back_title));
        gridview  = (GridView)findViewById(R.id.gdv_pic);
        btn_send  = (Button)findViewById(R.id.btn_send);
        // The send button and the cancel label share this activity's onClick.
        btn_send.setOnClickListener(this);
        findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Bundle bdata = getIntent().getExtras();
        if(bdata != null) {
            order_id  = bdata.getString("orderid");
        }
        
        // The grid and dialog are set up only after order_id is read, because the first server
        // request is sent with it.
        iniGallery();
    }
    private void iniGallery() {
        // A placeholder is added first so the grid shows an add slot before the fetch returns; a
        // successful fetch clears and rebuilds the list.
        addMore(false);
        
        dialog = new GalleryDialog(this);
        gridview.setAdapter(adapter);
        
        //获得订单的图片id
        HashMap<String, Object> parMap = new HashMap<String, Object>();
        parMap.put("orderId", order_id);
        // The reply lands in doSucess under CALLBACK_GET_PICID, which fills dataList and sets
        // operationNo and order_status.
        ClientAPI.GetOrderElecBackPicId(this, parMap, new ConnectServer(CALLBACK_GET_PICID));
    }
    
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {

            case R.id.btn_send:   
                //点击按钮，修改图片
                modPicSever();
                
                break;
            case R.id.tv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 拍照
            case 201:
                // The path is read before the result is checked so that a cancelled capture can
                // still delete its temporary file.
                String mCurrentPhotoPath = dialog.getCurrentPhotoPath();
                if (resultCode == RESULT_OK) {
                    PickPhotoUtil.galleryAddPic(this, mCurrentPhotoPath);
                    dialog.setImageView(mCurrentPhotoPath);
                    
                    //设置ItemData
                    setItemData(false, mCurrentPhotoPath);  
                    
                    //在最后一个的时候，继续增加
                    if(sposition == dataList.size()-1) {
                        // With two photos and the placeholder, the size is 3. Filling slot 2
                        // relabels it with the photo label plus 3 and appends a new placeholder at
                        // index 3.
                        addMore(true);
                    }
                } else {
                    PickPhotoUtil.deleteTempFile(mCurrentPhotoPath);
                }
                break;
            // 相册
            case 202:
                // Result 2023 clears the slot back to an empty new state. Result 2021 carries the
                // picked local path in the "pickphoto_local_tag" extra.
                if (resultCode == 2023) {
                    setItemData(true, "");
                    dialog.setImageView("");
                } else if (resultCode == 2021) {
                    if (data != null) {
                        setItemData(false, data.getStringExtra("pickphoto_local_tag"));
                        dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
                        
                        //在最后一个的时候，继续增加
                        if(sposition == dataList.size()-1) {
                            addMore(true);
                        }
                    }
                }
                break;
        }
    }

    /***
     * 
     *   设置itemData的图片
     */
    private void setItemData(boolean yes,String path) {
        // With yes true, the slot becomes empty with STATE_NEW; otherwise it takes the path with
        // STATE_NONE. Both clear str_id, so checkAddPic and checkModPic treat the slot as needing
        // an upload. An out-of-range sposition is ignored.
        if(sposition < dataList.size()) {
            if(yes) {
                dataList.get(sposition).setIntState(PictureButtonItem.STATE_NEW);  
                dataList.get(sposition).setStr_value("");
                dataList.get(sposition).setStr_id("");
            } else {
                // A new picture drops the uploaded id, so a refused receipt counts as changed.
                dataList.get(sposition).setIntState(PictureButtonItem.STATE_NONE); 
                dataList.get(sposition).setStr_value(path);
                dataList.get(sposition).setStr_id("");
            }
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Reads dataList directly, so every list change must be followed by notifyDataSetChanged.
     */
    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size(); 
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
            private PictureButton imageView;  
        }

        @Override
        public View getView(final int position,View converView,ViewGroup arg2) {
            // A fresh view is inflated on every call and converView is ignored, so no state
            // carries over between rows.
            final ViewHolder viewHolder = new ViewHolder();
            View view = View.inflate(OrderTranElectronBackActivity.this, R.layout.item_elec_back, null);
            viewHolder.imageView = (PictureButton)view.findViewById(R.id.pbut_elec_back);  
            view.setTag(viewHolder);
            final PictureButtonItem item = dataList.get(position);
             
            if (!TextUtils.isEmpty(item.getStr_tv_text())) {
                viewHolder.imageView.setText(item.getStr_tv_text());  
                viewHolder.imageView.setTishi(item.getStr_tv_text());
            }
            viewHolder.imageView.setPicture(item.getStr_value());
            
            // The delete button appears on new rows except the placeholder, and on refused rows
            // while the order is below status 30. For example, with operationNo 2, row 2 holding a
            // new photo can be deleted, while an accepted row 0 cannot.
            if((position >= operationNo && !getString(R.string.order_elec_back_more).equals(item.getStr_tv_text())) || 
                    (item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS&& order_status<30)) {
                viewHolder.imageView.setOndelect(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        //点击进行删除
                        sposition = position;
                        // A refused row exists on the server, so it is deleted there first and
                        // removed locally in the FILEBACK_DEL success callback. New rows are
                        // removed locally at once.
                        if(item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
                            delPicSever(item);
                        } else {
                            delItem(position);  
                        }
                    }
                });
            } else {
                viewHolder.imageView.setDelBtnHide();
            }
            
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The placeholder is recognised by its label text. It opens the picker unless
                    // the order is locked at status 30 or above.
                    if(getString(R.string.order_elec_back_more).equals(item.getStr_tv_text())) {
                        if(order_status >= 30) {
                            showToastLong(getString(R.string.order_elec_back_lock));  
                        } else {
                            sposition  = position;
                            ActivitysUtil.setPicture(dialog, viewHolder.imageView, R.drawable.elec_back,R.string.order_elec_back_beizhu);
                        }
                    } else {
                        sposition  = position;
                        if(TextUtils.isEmpty(item.getStr_value())) {
                            ActivitysUtil.setPicture(dialog, viewHolder.imageView, R.drawable.elec_back,R.string.order_elec_back_beizhu);
                        } else if(order_status < 30 && 
                                item.getStatus() != PictureButtonItem.PSTATE_PASS && 
                                item.getStatus() != PictureButtonItem.PSTATE_WAIT) {
                            ActivitysUtil.setPicture(dialog, viewHolder.imageView, R.drawable.elec_back,R.string.order_elec_back_beizhu);
                        } else {
                            // Rows that are passed, waiting or locked open the dialog through the
                            // overload with a trailing false instead of the editable form.
                            ActivitysUtil.setPicture(dialog, viewHolder.imageView, R.drawable.elec_back,R.string.order_elec_back_beizhu,false);
                        }
                    }
                }
            });
            
            // STATE_NEW redraws the label, STATE_NONE and STATE_SUCEED show the success look, and
            // any other state, such as STATE_FAIL, shows the miss look.
            if (item.getIntState() == PictureButtonItem.STATE_NEW) {
                setIniPicture(viewHolder, item);  
            } else if (item.getIntState() == PictureButtonItem.STATE_NONE|| 
                    item.getIntState() == PictureButtonItem.STATE_SUCEED) {
                setSucessPicture(viewHolder, item);  
            } else {
                setMissPicture(viewHolder, item);  
            }
            return view;
        }
        
        public void setIniPicture(ViewHolder viewHolder,PictureButtonItem item) {
            viewHolder.imageView.setText(item.getStr_tv_text());   
            viewHolder.imageView.setTishi(item.getStr_tv_text());
            
        }
        
        public void setSucessPicture(ViewHolder viewHolder,PictureButtonItem item) {
            viewHolder.imageView.setSucessPicture();
        }
        
        public void setMissPicture(ViewHolder viewHolder,PictureButtonItem item) {
            viewHolder.imageView.setMissPicture();
        }
    }
    
    
    /***
     * 
     *   检查所有的新建图片是否完整
     *   isUP为true时上传新建的图片
     */
    private boolean checkAddPic(boolean isUP) {
        
        // Walks only the new rows, from operationNo up to just before the placeholder; when
        // operationNo is 0 every row counts. With isUP false, it resets currentSize, counts rows
        // lacking both id and guid or refused, and returns false on the first empty slot. With
        // isUP true, it shows the wait dialog and starts those uploads. It relies on an earlier
        // false pass having set currentSize to the same count.
        if(!isUP) {
            currentSize   = 0;   
        } else {
            isSuceed    = true;
            up_tishi    = "";
            popDialog.show(this, 1,getString(R.string.waiting_up));
        }
        int i = 0;
        if(dataList != null) {
            for(PictureButtonItem item :dataList) {
                // The loop breaks at the placeholder, so it is never checked for a picture or
                // uploaded.
                if(i >= operationNo || operationNo == 0) {
                    if(i != dataList.size()-1) {
                        if(isUP) {
                            if((TextUtils.isEmpty(item.getStr_id()) && TextUtils.isEmpty(item.getStr_guid())) ||
                                    item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS){
                                btn_send.setEnabled(false);
                                // The row index is passed as the upload key; MyFileUpload uses it
                                // to write the returned file id back into that row.
                                FileUploadManager.uploadWithoutWatermark(this, i, item.getStr_value(),new MyFileUpload());   
                            }
                        } else {
                            if(TextUtils.isEmpty(item.getStr_value())) {
                                showToastLong(getString(R.string.research_goods_select) +item.getStr_tv_text());
                                return false;
                            }
                            if((TextUtils.isEmpty(item.getStr_id()) && TextUtils.isEmpty(item.getStr_guid())) || 
                                    item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
                                currentSize ++;
                            }
                           
                        }
                    } else 
                        break;
                }
                
                i++;
            }
        }
        return true;
    }
    
    /***
     * 
     *   检查item是否满足修改条件
     */
    private boolean checkModPic(PictureButtonItem item) {
        // An existing row is re-uploaded only if it has a picture, is neither passed nor waiting,
        // and is not already STATE_SUCEED.
        boolean canModify = true;
        if(TextUtils.isEmpty(item.getStr_value())) 
            canModify = false;
        
        if(item.getStatus() == PictureButtonItem.PSTATE_PASS)
            canModify = false;
        
        if(item.getStatus() == PictureButtonItem.PSTATE_WAIT)
            canModify = false;
        
        if(item.getIntState() == PictureButtonItem.STATE_SUCEED)
            canModify = false;
         
        // A refused row still in STATE_NONE with an id holds its original server photo, which has
        // not been replaced, so it is skipped. setItemData clears the id when a new picture is
        // chosen.
        if(item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
            if(item.getIntState() == PictureButtonItem.STATE_NONE && !TextUtils.isEmpty(item.getStr_id()))
                canModify = false;
            
        }
            
        return canModify;
    }
    
    /***
     * 
     *   删除图片
     * @param item
     */
    private void delPicSever(PictureButtonItem item) {
        // The server is given the row's last_id, the id it held when fetched, not any id from a
        // newer upload.
        HashMap<String, Object> parMap = new HashMap<String, Object>();
        parMap.put("orderId", order_id);
        parMap.put("receiptPicId", item.getLast_id());
        ClientAPI.DelOrderElecBack(this, parMap, new ConnectServer(FILEBACK_DEL));
    }
    
    /**
     * 
     *   开始点击传送了
     * 
     */
    private void modPicSever() {
        // The counters are reset per press. Every existing row must still hold a picture, and each
        // row that checkModPic accepts adds to currentSize.
        currentSize   = 0;   
        isSuceed    = true;
        up_tishi    = "";
        // A list of size one holds only the placeholder, so there is nothing to send.
        if(dataList.size() == 1) {
            showToastLong(getString(R.string.wrong_not_select_pic));
            return;
        }
        
        //修改,图片已经注册过，但是还要修改
        int i = 0;
        if(dataList != null) {
            for(PictureButtonItem item :dataList) {
                // Only existing rows, below operationNo, are counted here; the loop stops at the
                // first new row.
                if(i < operationNo) {
                    if(TextUtils.isEmpty(item.getStr_value())) {
                        showToastLong(item.getStr_tv_text()+":"+getString(R.string.wrong_not_select_pic));
                        return;
                    }
                    if(!checkModPic(item)) {
                        i++; 
                        continue;
                    }
                    currentSize ++;
                } else {
                    break;
                }
                i ++;
                
            }
        }

        // 检查新增的图片，先保存要修改的图片数量
        i = currentSize;
        // checkAddPic(false) overwrites currentSize with the count of new uploads, so the
        // replacement count is kept in i and restored afterwards. The call is made here only to
        // validate the new slots early.
        if (!checkAddPic(false)) {
            showToastLong(getString(R.string.wrong_not_select_pic));
            return;
        };
        // With no replacements the bind step runs at once; otherwise the replacement uploads below
        // must all return before it runs.
        currentSize = i;
        
        // 没有需要修改的图片，就直接看addPic()
        if (currentSize == 0) {
            // 订单图片的修改操作已经完成
            modPicSeverBand();
            return;
        }

        // 上传要修改的图片
        i = 0;
        if (dataList != null) {
            for (PictureButtonItem item : dataList) {
                if (i >= operationNo)
                    break;
                if(!checkModPic(item)) {
                    i++;
                    continue;
                }

                bandModPic   = false;
                btn_send.setEnabled(false);
                // Replacement uploads use FILEBACK_MOD so that finishFile moves on to
                // modPicSeverBand instead of goSend.
                FileUploadManager.uploadWithoutWatermark(this, i, item.getStr_value(), new MyFileUpload(FILEBACK_MOD));
                i++;
            }
        }
    }
    
    /***
     * 
     *   保证这里的图片都已经注册，而且没有需要修改的图片，直接发送信息即可
     */
    private void modPicSeverBand() {
        //判断是否可以不用修改图片，直接发送
        if(bandModPic) {
            //直接增加图片即可
            addPicSever();
        } else {
            // Counts refused existing rows whose replacement upload succeeded; each needs one bind
            // request, so currentSize becomes the number of ModOrderElecBack replies to wait for.
            currentSize   = 0;   
            isSuceed    = true;
            int i  = 0;
            if(dataList != null) {
                for(PictureButtonItem item :dataList) {
                    if (i < operationNo) {
                        if (item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
                            if (item.getIntState() == PictureButtonItem.STATE_SUCEED) {
                                currentSize++;
                            }
                        }
                    } else {
                        break;
                    }
                    i++;
                    
                }
            }
            if(currentSize == 0) {
               //没有需要绑定修改的图片
               addPicSever();
            } else {
                i  = 0;
                // Reset before the requests so that finishModBandSever redraws only if one of them
                // succeeded.
                isModOnceSuceed = false;
                if(dataList != null) {
                    for(PictureButtonItem item :dataList) {
                        if(i < operationNo) {
                            if(item.getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
                                if(item.getIntState() == PictureButtonItem.STATE_SUCEED) {
                                    //开始修改图片
                                    HashMap<String, Object> parMap = new HashMap<String, Object>();
                                    parMap.put("orderId", order_id);
                                    parMap.put("oldReceiptPicId", item.getLast_id());
                                    parMap.put("newReceiptPicId", item.getStr_id());
                                    // i is passed on as the row, so the response can mark that row.
                                    // The old id comes from getLast_id() and the new one from the
                                    // upload result in getStr_id().
                                    ClientAPI.ModOrderElecBack(this, parMap, new ConnectServer(FILEBACK_MOD,i));
                                }
                            }
                        } else {
                            break;
                        }
                        i++;
                        
                    }
                }
            }
        }
        
    }
    
    /***
     * 
     *   增加新图片
     */
    private void addPicSever() {
        //检查图片是否添加完备
        if(!checkAddPic(false)) {
            // An empty new slot, one that was added but never filled, stops the send here.
            showToastLong(getString(R.string.wrong_not_select_pic));
            return;
        }
        
        // With nothing new to upload, the collected ids can be sent at once.
        if(currentSize == 0) {
            goSend();
            return;
        }
       
        // currentSize was just set by the false pass above, so the upload callbacks count down
        // from the right number.
        checkAddPic(true);   
    }
    
    /**
     * 
     *   发送订单上传信息
     */
    private void goSend() {
        // The order id from the intent is needed as the "id" parameter.
        if(TextUtils.isEmpty(order_id)) {
            showToastLong(getString(R.string.order_not_find));
            return;
        }
        String ids = "";
        HashMap<String, Object> parMap = new HashMap<String, Object>();
        parMap.put("id", order_id);
        int i = 0;
        if(dataList != null) {
            for(PictureButtonItem item :dataList) {
                if(i < operationNo) {
                    //这些都是已经上传的
                    i++;
                    continue;
                }
                
                // The placeholder is reached by equality with the last element, which ends the
                // scan of new rows.
                if(dataList.get(dataList.size()-1).equals(item)) {
                    break;
                }
                if(!TextUtils.isEmpty(item.getStr_id())) {
                    ids += item.getStr_id()+",";
                }
                
                i++;
                
            }
        }
        
        // Ids are joined with a trailing comma that is then cut, so "a1,b2," is sent as "a1,b2".
        if(ids.length() > 1) {
            ids = ids.substring(0, ids.length()-1);
            parMap.put("receiptPicIds",ids);
            ClientAPI.SendOrderElecBack(this, parMap, new ConnectServer(CALLBACK_SEND));
        } else {
           // With no new ids, the page closes only if the bind step finished this session;
           // otherwise the user is told nothing was added.
           if(bandModPic) {
              //这里对所有的修改过的图片已经修改完毕,直接退出即可 
               suceedJump();
           } else {
               showToastLong(getString(R.string.order_elec_back_wrong_not_add));
           }
        }  
    }
    
    private String getStateString(int type) {
        String temp = "";
        // Builds the review-state suffix for a row label: not passed, pending review, or reviewed.
        // Any other status gives an empty suffix.
        if (type == PictureButtonItem.PSTATE_NOT_PASS) {
            temp = "(不通过)";
        } else if (type == PictureButtonItem.PSTATE_WAIT) {
            temp = "(待审核)";
        } else if (type == PictureButtonItem.PSTATE_PASS) {
            temp = "(已审核)";
        }

        return temp;
    }
    
    /***
     * 
     *   图片成功的情况下  进行操作
     */
    private void doSucess(int type,int no,BaseResponse reobj) {
        switch (type) {
            case CALLBACK_GET_PICID:
                // A null list leaves the placeholder from iniGallery in place and operationNo at
                // 0.
                ArrayList<PicObject> listPic = (ArrayList<PicObject>) reobj.getObjList(PicObject.class);
                if(listPic != null) {
                    if(dataList != null) {
                        dataList.clear();
                    }
                    int i = 0;
                    for(PicObject pic :listPic) {
                        i++;
                        // The order status is overwritten for each photo, so the last photo's
                        // value is the one kept.
                        this.order_status = pic.getOrderStatus();
                        //Status 是审核状态
                        PictureButtonItem tpic = new PictureButtonItem(pic.getStatus(),pic.getGuid(),ClientAPI.URL_IMG_DOWN+pic.getGuid(), 
                                getResources().getString(R.string.order_elec_back_photo) + i + getStateString(pic.getStatus()));
                       
                        // Fetched rows start as STATE_NONE, and both last_id and str_id hold the
                        // server id. last_id stays fixed for delete and bind, while str_id changes
                        // on re-upload.
                        tpic.setIntState(PictureButtonItem.STATE_NONE);
                        tpic.setLast_id(pic.getId());
                        tpic.setStr_id(pic.getId());
                        dataList.add(tpic);  
                    }
                    // The placeholder goes back on after the fetched rows, which keeps the
                    // last-entry invariant.
                    addMore(false);
                    
                    adapter.notifyDataSetChanged();
                    popDialog.hide();
                    // From here on, rows below this count are treated as server photos by every
                    // loop and by the delete rules.
                    if(listPic!=null)
                        operationNo = listPic.size();
                    
                    //订单已经完成
                    if(order_status >= 30) {
                        findViewById(R.id.btn_send).setEnabled(false);   
                        showToastLong("交易已完成,回单不能再修改");
                    }
                }
                break;
            case CALLBACK_SEND:
                suceedJump();
                break;
            case FILEBACK_DEL:
                showToastShort(getString(R.string.order_elec_back_del_suceed));   
                // One fewer server row exists, so operationNo drops before delItem renumbers the
                // list around sposition.
                operationNo --;
                delItem(sposition);
                break;
            case FILEBACK_MOD:
                // Each bind reply counts down the requests sent by modPicSeverBand; the row index
                // travels in the ConnectServer instance.
                currentSize   --;   
                
                if(no >=0 && no < dataList.size()) {
                    isModOnceSuceed = true;  
                    // The row is relabelled by its 1-based position without the review suffix; row
                    // 0 becomes the photo label plus 1.
                    int k = no +1;
                    dataList.get(no).setIntState(PictureButtonItem.STATE_SUCEED);
                    dataList.get(no).setStr_tv_text(getResources().getString(R.string.order_elec_back_photo)+k);
                }
                
                if(currentSize == 0) {
                    //通知结束，看增加图片操作
                    finishModBandSever();
                }
                break;
        }
        
        
    }
    
    /***
     * 
     *   信息传送成功后提示并关闭页面
     */
    private void suceedJump() {
        // Ends the chain after a successful send or when only binds were needed.
        showToastLong(getString(R.string.order_elec_back_send_suceed));   
        iActManage.finishActivity(this);
    }
    
    
    private void doFail(int type,int no,BaseResponse reobj) {
        switch (type) {
        
            case CALLBACK_GET_PICID:
                showToastLong(getString(R.string.net_timeout_error)); 
                break;
            case CALLBACK_SEND:
                // A code of 1001 is reported as order not found; any other code gets the
                // network-timeout toast.
                switch (reobj.getCode()) {
                    case 1001://ID没有找到
                        showToastShort(getString(R.string.order_not_find));
                        break;
                    default:
                        showToastLong(getString(R.string.net_timeout_error)); 
                        break;
                }
                break;
            case FILEBACK_DEL:
                //弹出删除信息  回单图片已不存在 或者 删除失败
                switch (reobj.getCode()) {
                    case 1001:showToastShort(getString(R.string.order_not_find));break;
                    default:showToastShort(getString(R.string.order_elec_back_del_again));break;
                }
                break;
            case FILEBACK_MOD:
                // A failed bind marks the batch failed and the row STATE_FAIL, but it still counts
                // down so the batch can finish.
                isSuceed = false;  
                currentSize   --;   
                if(no >=0 && no < dataList.size()) {
                    dataList.get(no).setIntState(PictureButtonItem.STATE_FAIL);
                }
                if(currentSize == 0) {
                    //通知结束，看增加图片操作
                    finishModBandSever();
                }
                break;
        }
        
    }
    
    
    /***
     * 
     *   删除Item
     * @param position
     */
    private void delItem(int position) {
        // Only new rows, refused rows, or any row when there are no server rows may be removed;
        // otherwise the user gets a cannot-delete toast.
        if(dataList != null && position < dataList.size()) {
            if(operationNo == 0 || position >= operationNo || dataList.get(position).getStatus() == PictureButtonItem.PSTATE_NOT_PASS) {
                dataList.remove(position);
                ArrayList<PictureButtonItem> list = new ArrayList<PictureButtonItem>();
                
                // Renumbers every row except the last, the placeholder, which keeps its text.
                // Removing index 1 from photo1, photo2, photo3 and the placeholder leaves two rows
                // labelled 1 and 2, followed by the placeholder.
                int k  = 0;
                for(PictureButtonItem pic :dataList) {
                    k ++;
                    if (k == dataList.size()) {
                        list.add(pic);
                    } else {
                        pic.setStr_tv_text(getResources().getString(R.string.order_elec_back_photo) + k + getStateString(pic.getStatus()));
                        list.add(pic);
                    }  
                    
                }
                dataList.clear();
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                showToastLong(getString(R.string.order_elec_back_wrong_not_del));  
            }
        }
    }
    
    /***
     * 
     *   图片上传结束后的处理
     */
    private void finishFile(int type) {
        // Runs once per upload batch, when currentSize reaches zero. On success it moves to the
        // bind step for replacements, or to goSend for new photos.
        popDialog.hide();
        if(isSuceed) {
            if(type == FILEBACK_MOD) {
                //发送第一次关键信息
                modPicSeverBand();  
            } else {
                // 上传成功，继续发送
                goSend();   
            }
        } else {
            // Cuts the trailing "、" left by the last failed label before showing the retry toast.
            if(up_tishi.length() > 0)
                up_tishi = up_tishi.substring(0,up_tishi.length()-1);
            showToastLong(up_tishi + getString(R.string.register_upaccount_up_again));  
            adapter.notifyDataSetChanged();
            // The button disabled when uploads started is enabled again only on failure; on
            // success the next request's ConnectServer callbacks take over.
            btn_send.setEnabled(true);
        }
    }
    
    /***
     * 
     *   修改完后，通知是否接着发送新增图片
     */
    private void finishModBandSever() {
        
        // Runs when the last bind reply arrives, or directly from finishFile when no bind was
        // needed.
        popDialog.hide();
        if(isModOnceSuceed) {
            adapter.notifyDataSetChanged();    
        }
        
        if(isSuceed) {
           // Marking the bind step done lets goSend close the page even when there are no new
           // photos to send.
           bandModPic = true;
           addPicSever();
        } else {
           bandModPic = false;
           if(up_tishi.length() > 0) {
               up_tishi = up_tishi.substring(0,up_tishi.length()-1);
           }
           showToastLong(up_tishi + getString(R.string.register_upaccount_up_again));
        }
    }
    private class MyFileUpload implements FileUploadManager.FileUploadCallBack {
        
        /**
         * Chooses finishFile's next step: FILEBACK_MOD leads to binding, while the default 0 leads
         * to goSend.
         */
        int   type = 0;
        
        MyFileUpload() {
            
        }
        
        MyFileUpload(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(Object key, SysFile file) {
            // The counter is decremented before the zero check, so only the last reply of the
            // batch calls finishFile.
            currentSize   --;   
            if (key != null) {
                // The key is the dataList index given to uploadWithoutWatermark.
                int k = (Integer) key;
                // The uploaded file id replaces str_id; goSend later collects it for new rows, and
                // modPicSeverBand uses it as newReceiptPicId.
                dataList.get(k).setStr_id(file.getId());
                dataList.get(k).setIntState(PictureButtonItem.STATE_SUCEED);
            }

            if (currentSize == 0) {
                // 通知上传结束
                finishFile(type);   
            }
        }

        @Override
        public void onFailure(Object key, String msg) {
            // Any single failure makes finishFile show the retry toast instead of going on.
            isSuceed = false;  
            currentSize   --;   
            if (key != null) {
                int k = (Integer) key;
                dataList.get(k).setIntState(PictureButtonItem.STATE_FAIL);
                // The row label is collected for the retry message.
                up_tishi  = up_tishi + dataList.get(k).getStr_tv_text()+"、";   
            }
            if (currentSize == 0) {
                // 通知上传结束
                finishFile(type);
            }
        }
        
    }
    /***
     * 
     *   监听网络数据
     *
     */
    private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
        int   type = 0;
        /**
         * Row index for per-row requests; -1 means none, and the range checks in doSucess and
         * doFail then skip the row update.
         */
        int   row  = -1;
        
        ConnectServer(int type) {
            this.type = type;
        }
        ConnectServer(int type,int row) {
            this.type = type;
            this.row  = row;
        }
        
        @Override
        public void onStart() {
            // The initial fetch shows a plain wait dialog, and all other requests show the
            // upload-waiting text.
            if(type == CALLBACK_GET_PICID) {
                popDialog.show(OrderTranElectronBackActivity.this, 1); 
            } else {
                popDialog.show(OrderTranElectronBackActivity.this, 1,getString(R.string.waiting_up)); 
            }
            // Send is disabled while any request is in flight.
            btn_send.setEnabled(false);   
        }

        @Override
        public void onFinish() {
            popDialog.hide();
            // The dialog is hidden and send is enabled again after every request.
            btn_send.setEnabled(true);   
        }

        @Override
        public void onSuccess(String response) {
            BaseResponse reobj = new BaseResponse(response);
            // Only a set flag together with HttpStatus.OK counts as success; anything else goes to
            // doFail with the same type and row.
            if(reobj.getFlag()  &&  reobj.getCode() == HttpStatus.OK) {
                doSucess(type, row, reobj);
            } else {
                doFail(type, row, reobj);
            }
            
        }

        @Override
        public void onFailure(int code, String msg) {
            // A transport failure is turned into an empty response with a timeout description, so
            // doFail handles it like a server refusal.
            BaseResponse temp = new BaseResponse("");
            temp.setDescription(getString(R.string.net_timeout_error));
            doFail(type, row,temp);
        }
        
    }

   
    /***
     * 
     *   添加更多照片
     */
    private void addMore(boolean yes) {
        // With yes true, the current placeholder becomes a numbered photo labelled with the list
        // size before a new placeholder is appended; with false, only a placeholder is appended.
        if(yes) {
            dataList.get(dataList.size()-1).setStr_tv_text(getResources().getString(R.string.order_elec_back_photo) +dataList.size());
            dataList.add(new PictureButtonItem(PictureButtonItem.PSTATE_NOT_UP,"","",getString(R.string.order_elec_back_more)));
        } else {
            dataList.add(new PictureButtonItem(PictureButtonItem.PSTATE_NOT_UP,"","",getString(R.string.order_elec_back_more)));
        }
    }
}
