/*
 * Lets the user search drivers by name and phone, or load the drivers already tied to the user's
 * vehicle, then pick one in a pull-to-refresh list and bind that driver to the vehicle. Server
 * replies come back through the ConnectServer, FindLocalDriver and ChoiceServer callbacks. The
 * first two feed getData(int, Object), which fills arrays_driver and sets select_num before the
 * adapter is redrawn. Pull gestures pass through GetDataTask, guarded by is_get, which the
 * onFinish callbacks reset. On each resume the list may be replaced by a single driver stored as
 * JSON in kvUser.
 */
package cn.wl01.car.module.carordriver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.HomeActivity;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.base.GenericityMuAdapter;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.DriverReseachLocalRequest;
import cn.wl01.car.common.http.request.DriverReseachRequest;
import cn.wl01.car.common.http.request.DriverSetDefaultDriverRequest;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.RegexUtil;
import cn.wl01.car.common.util.ViewHolder;
import cn.wl01.car.common.widget.pulltorefresh.ILoadingLayout;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshBase;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.db.sharedpreferences.KVActivitys;
import cn.wl01.car.engine.MappingManager;
import cn.wl01.car.engine.MyUserManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.CarDriver;

import java.util.ArrayList;
import java.util.List;

public class DriverReseachActivity extends BaseActivity {
    private TextView tv_title_bar_title;
    private EditText edt_name, edt_phone;
    private LinearLayout ll_research_condition;
    private PullToRefreshListView lv_list;

    /**
     * Last search terms, read again from the two fields each time research runs.
     */
    private String drive_name;
    private String drive_phone;
    private DriverAdapter driverAdapter;
    /**
     * Rows shown by the list; the adapter is built on this list, and getData(int, Object) refills
     * it.
     */
    private ArrayList<CarDriver> arrays_driver = new ArrayList<>();
    /**
     * True from GetDataTask.onPreExecute until a ConnectServer or FindLocalDriver onFinish, so
     * pulls made meanwhile only show a toast; searches started from the button don't set it.
     */
    private boolean is_get;
    /**
     * Index of the selected row in the list; it can point past the end, for example 0 on an empty
     * list, so the save button checks the range before using it.
     */
    private int select_num = 0;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_driver_reseach);
    }

    @Override
    public void initUI() {
        // Without a logged-in user the screen closes at once, since saving and local loading both
        // read myuser.getUserInfo().
        if (myuser == null) {
            needLogin();
            finish();
        } else {
            tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
            TextView tv_title_bar_save = (TextView) findViewById(R.id.tv_title_bar_save);

            edt_name = (EditText) findViewById(R.id.edt_name);
            edt_phone = (EditText) findViewById(R.id.edt_phone);
            ll_research_condition = (LinearLayout) findViewById(R.id.ll_research_condition);
            lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);

            // The title bar's save label becomes the confirm button that binds the selected
            // driver.
            tv_title_bar_save.setText("确定");
            tv_title_bar_save.setOnClickListener(this);
            tv_title_bar_save.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
            findViewById(R.id.btn_research).setOnClickListener(this);
            findViewById(R.id.ll_bottom).setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        initIndicator();
        doIntent();
    }

    //刷新标签
    private void initIndicator() {
        // Start labels are for pulling down (reload from the first page); end labels are for
        // pulling up (load more after the last row).
        ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.research_goods_pull_down));
        startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
        startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));

        ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.research_goods_pull_up));
        endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
        endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));

        // Both pull directions and the PMoreListener delay the load through GetDataTask; false
        // reloads from the first page, true continues after the last row.
        lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (is_get) {
                    showToastShort(getString(R.string.research_goods_finding));
                } else {
                    new GetDataTask().execute(false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (is_get) {
                    showToastShort(getString(R.string.research_goods_finding));
                } else {
                    new GetDataTask().execute(true);
                }
            }
        });
        lv_list.setOnPMoreListener(new PullToRefreshListView.PMoreListener() {
            @Override
            public void onMoreListener() {
                if (is_get) {
                    showToastShort(getString(R.string.research_goods_finding));
                } else {
                    new GetDataTask().execute(true);
                }
            }
        });
        driverAdapter = new DriverAdapter(this, arrays_driver);
        lv_list.setAdapter(driverAdapter);
    }

    /**
     * Any extras at all, whatever they hold, switch to manage mode: the title changes and the
     * vehicle's current drivers are fetched. Without extras nothing is fetched here.
     */
    private void doIntent() {
        Bundle bdata = getIntent().getExtras();
        if (bdata != null) {
            tv_title_bar_title.setText("司机管理");
            researchLocal();
        } else {
            tv_title_bar_title.setText("搜索司机");
        }
    }

    /**
     * Runs on every resume: empties both search fields, and when kvUser holds a driver JSON,
     * replaces the whole list with that one driver, which becomes row 0 and the selection; with no
     * stored JSON the list is left as it was.
     */
    private void setListData() {
        edt_phone.setText("");
        edt_name.setText("");
        String json = kvUser.getDriverByPhone();
        if (!TextUtils.isEmpty(json)) {
            getData(0, GsonUtils.fromJson(json, CarDriver.class));
            driverAdapter.notifyDataSetChanged();
        }
    }

    /**
     * start 0 replaces the contents, and the selection starts again at the first row as on a new
     * screen; any other value appends. list is either a List of CarDriver or a single CarDriver.
     * The selection is then recomputed from the merged list.
     */
    private void getData(int start, Object list) {
        if (start == 0) {
            arrays_driver.clear();
            select_num = 0;
        }
        if (list instanceof List) {
            arrays_driver.addAll((List<CarDriver>) list);
        } else {
            arrays_driver.add((CarDriver) list);
        }
        getSelect(arrays_driver);
    }

    /**
     * Selects the first row the server flags as default. If no row is flagged, select_num keeps
     * its value (the first row after a new list).
     */
    private void getSelect(List<CarDriver> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getIsDefaultDriver() == 1) {
                    select_num = i;
                    return;
                }
            }
        }
    }

    /**
     * Marks only the row at index no as default (1) and every other row 0; an out-of-range no
     * clears the flag on every row.
     */
    private void setSelect(int no, List<CarDriver> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (no == i) {
                    list.get(no).setIsDefaultDriver(1);
                } else {
                    list.get(i).setIsDefaultDriver(0);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setListData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_research:
                check();
                break;
            case R.id.ll_bottom:
                this.startActivity(DriverPhoneValActivity.class);
                break;
            case R.id.tv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.tv_title_bar_save:
                // Example: an empty list with select_num 0 fails this check and only shows a
                // toast.
                if (select_num >= driverAdapter.getData().size()) {
                    showToastLong("还没有选择司机");
                    break;
                }
                // Only a driver with status 3 may be bound. The check repeats the radio button's
                // rule because a row preselected through getSelect from the server's default flag
                // never passed through it.
                if (driverAdapter.getData().get(select_num).getDriverStatus() != 3) {
                    showToastLong("没有认证通过的不可选择");
                    break;
                }
                // An empty driverId falls back to id, the same rule used when a row is opened.
                String driverId = TextUtils.isEmpty(driverAdapter.getData().get(select_num).getDriverId()) ? driverAdapter.getData().get(select_num).getId() : driverAdapter.getData().get(select_num).getDriverId();
                DriverSetDefaultDriverRequest request = new DriverSetDefaultDriverRequest(myuser.getUserInfo().getVhcId() + "", driverId);
                ClientAPI.requestAPIServer(this, request.getMap(), new ChoiceServer());
                break;
        }
    }

    /**
     * Both name and phone are required. The search shows the progress dialog itself because
     * ConnectServer.onStart shows none, and ConnectServer.onFinish hides it.
     */
    private void check() {
        if (TextUtils.isEmpty(edt_name.getText())) {
            showToastLong("请输入姓名");
        } else if (TextUtils.isEmpty(edt_phone.getText())) {
            showToastLong("请输入电话");
        } else {
            popDialog.show(this, 1);
            research(0);
        }
    }

    /**
     * id is the paging cursor sent to the server: 0 asks for the first page, otherwise it is the
     * numeric driverId of the last row shown. The callback keeps id so the reply knows whether to
     * replace or append.
     */
    private void research(int id) {
        drive_name = edt_name.getText().toString();
        drive_phone = edt_phone.getText().toString();
        DriverReseachRequest request = new DriverReseachRequest(drive_name, drive_phone, id);
        ClientAPI.requestAPIServer(this, request.getMap(), new ConnectServer(id));
    }

    /**
     * Fetches the drivers tied to the user's vehicle by vhcId; with no user, every activity is
     * closed before login is requested.
     */
    private void researchLocal() {
        if (myuser == null) {
            iActManage.finishAll();
            needLogin();
        } else {
            DriverReseachLocalRequest request = new DriverReseachLocalRequest(myuser.getUserInfo().getVhcId() + "");
            ClientAPI.requestAPIServer(this, request.getMap(), new FindLocalDriver());
        }
    }

    /**
     * Pull-up uses the last row's driverId as the cursor only when it is all digits. Example: a
     * last driverId of "57" sends 57, while an empty list or a non-numeric id sends 0, which
     * reloads the first page and replaces the list.
     */
    private void getData(boolean is_up) {
        if (is_up) {
            //上拉
            int id = 0;
            if ((driverAdapter.getData() != null) && (driverAdapter.getData().size() != 0) && (RegexUtil.Validate("^[0-9]+$", driverAdapter.getData().get(driverAdapter.getData().size() - 1).getDriverId())))
                id = Integer.parseInt(driverAdapter.getData().get(driverAdapter.getData().size() - 1).getDriverId());
            research(id);
        } else research(0);
    }

    /**
     * onRefreshComplete runs on every outcome so the pull indicator stops; the adapter is notified
     * only when rows changed.
     */
    private void stopLoad(boolean dataChanged) {
        if (dataChanged) driverAdapter.notifyDataSetChanged();
        lv_list.onRefreshComplete();
    }

    private class DriverAdapter extends GenericityMuAdapter<CarDriver> {
        public DriverAdapter(Context context, List<CarDriver> data) {
            super(context, data);
        }

        @Override
        public View getListItemView(final int position, View convertView, ViewGroup parent) {
            // For a position beyond the data the row is returned as given, without binding.
            if (position < mData.size()) {
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.item_driver, null);
                }
                // Recycled rows are reused, so every listener below is set again on each bind;
                // otherwise a recycled row would still act for the driver it showed before.
                final TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
                final TextView tv_phone = ViewHolder.get(convertView, R.id.tv_phone);
                final TextView tv_state = ViewHolder.get(convertView, R.id.tv_state);
                final RadioButton rdbtn_select = ViewHolder.get(convertView, R.id.rdbtn_select);

                final CarDriver driver = mData.get(position);
                tv_name.setText(TextUtils.isEmpty(driver.getDriverName()) ? "司机" : driver.getDriverName());
                tv_phone.setText(driver.getMobile());
                // The radio state comes only from select_num, so at most one row is checked after
                // each redraw.
                if (select_num == position) {
                    rdbtn_select.setChecked(true);
                } else {
                    rdbtn_select.setChecked(false);
                }
                tv_state.setText(MappingManager.getDriverStatus(driver.getDriverStatus()));
                rdbtn_select.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only status 3 can become the selection, and the whole list is redrawn so
                        // the previously checked radio clears. Any other status is unchecked at
                        // once, because the click has already toggled it.
                        if (driver.getDriverStatus() == 3) {
                            select_num = position;
                            driverAdapter.notifyDataSetChanged();
                        } else {
                            rdbtn_select.setChecked(false);
                            showToastLong("没有认证通过的不可选择");
                        }
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping elsewhere on the row opens the driver's detail tabs with the
                        // driver object and its id, falling back to id when driverId is empty.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("driverobject", driver);
                        bundle.putString("driverId", TextUtils.isEmpty(driver.getDriverId()) ? driver.getId() : driver.getDriverId());
                        startActivity(DriverCarCardTabActivity.class, bundle);
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Handles the reply to binding the selected driver as the vehicle's default.
     */
    private class ChoiceServer implements ClientAPIAbstract.MyHttpRequestCallback {
        @Override
        public void onStart() {
            popDialog.show(DriverReseachActivity.this, 1);
        }

        @Override
        public void onFinish() {
            popDialog.hide();
        }

        @Override
        public void onSuccess(String response) {
            BaseResponse reobj = new BaseResponse(response);
            if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
                // On success the selected driver is stored as the user's driver, a refresh flag is
                // saved, home opens and this screen closes; the range check skips storing when
                // select_num no longer fits the list.
                if (select_num < driverAdapter.getData().size()) {
                    MyUserManager.getInstance(DriverReseachActivity.this).setCarDriver(driverAdapter.getData().get(select_num));
                }
                new KVActivitys(DriverReseachActivity.this).saveRefreshTx();
                showToastShort("绑定司机成功");
                startActivity(HomeActivity.class);
                iActManage.finishActivity(DriverReseachActivity.class);
            } else {
                showToastLong(reobj.getDescription());
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            showToastLong(getString(R.string.net_timeout_error));
        }
    }

    /**
     * Handles search and paging replies; id is the cursor the request was sent with.
     */
    private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
        int id = 0;

        private ConnectServer(int id) {
            this.id = id;
        }

        /**
         * No dialog is shown here: a button search shows it in check(), and pulls rely on the
         * list's own indicator.
         */
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
            // Hides the dialog and releases is_get so the next pull may load.
            popDialog.hide();
            is_get = false;
        }

        @Override
        public void onSuccess(String response) {
            BaseResponse reobj = new BaseResponse(response);
            if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
                List<CarDriver> temp = reobj.getObjList(CarDriver.class);
                if (temp != null && temp.size() > 0) {
                    // A cursor of 0 replaces the list. Any other cursor appends: id + 1 only makes
                    // start non-zero, so id 57 gives 58, which getData treats like any other
                    // non-zero value.
                    if (id == 0) getData(0, temp);
                    else getData(id + 1, temp);
                    stopLoad(true);
                } else {
                    // An empty first page clears the rows and says nothing matched; an empty later
                    // page keeps the rows and says there are no more.
                    if (id == 0) {
                        driverAdapter.getData().clear();
                        driverAdapter.notifyDataSetChanged();
                        showToastShort("没有符合搜索条件的记录");
                    } else {
                        showToastShort("没有更多了");
                    }
                    stopLoad(false);
                }

            } else {
                // A reply whose flag or code fails shows the same network timeout message as a
                // transport failure.
                stopLoad(false);
                showToastLong(getString(R.string.net_timeout_error));
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            showToastLong(getString(R.string.net_timeout_error));
            stopLoad(false);
        }
    }

    /**
     * Loads the vehicle's current drivers for manage mode. A non-empty reply replaces the list,
     * and the server's default flag sets the initial selection through getSelect; an empty reply
     * changes nothing and shows no message.
     */
    private class FindLocalDriver implements ClientAPIAbstract.MyHttpRequestCallback {
        @Override
        public void onStart() {
            popDialog.show(DriverReseachActivity.this, 1);
        }

        @Override
        public void onFinish() {
            popDialog.hide();
            is_get = false;
        }

        @Override
        public void onSuccess(String response) {
            BaseResponse reobj = new BaseResponse(response);
            if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK) {
                List<CarDriver> temp = reobj.getObjList(CarDriver.class);
                if (temp != null && temp.size() > 0) {
                    getData(0, temp);
                    stopLoad(true);
                } else {
                    stopLoad(false);
                }
            } else {
                stopLoad(false);
                showToastLong(getString(R.string.net_timeout_error));
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            showToastLong(getString(R.string.net_timeout_error));
            stopLoad(false);
        }
    }

    /**
     * Delays a pull-triggered load by 500 ms off the UI thread, then calls getData(boolean) on the
     * UI thread with the direction flag. is_get is set before the delay so pulls made in the
     * meantime are refused.
     */
    private class GetDataTask extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            is_get = true;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                // An interrupted sleep is ignored, and the load still runs.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            getData(result);
        }
    }
}
