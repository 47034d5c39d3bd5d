/*
 * Shows a shipper's credit page: a header with name, trade count and star rating, above a
 * pull-to-refresh list of comments. initData reads the shipper id from the launch extras, then
 * sends two requests at once: one for the header, handled by getGoodOwnerServer and setLvMsg, and
 * one for the first comment page, handled by ConnectServer. Pulls and the load-more listener go
 * through GetDataTask, which sets is_get, waits, then calls getData on the main thread. getData
 * picks the paging id and researchRequest sends it. ConnectServer merges the page into comments
 * through getCommentData, and stopLoad redraws the list and clears is_get.
 */
package cn.wl01.car.module.goodowner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.base.GenericityMuAdapter;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.CommentCfgRequest;
import cn.wl01.car.common.http.request.GoodOwnerGetCommentRequest;
import cn.wl01.car.common.http.request.GoodOwnerGetCreditRequest;
import cn.wl01.car.common.util.DeviceUtils;
import cn.wl01.car.common.util.StringUtils;
import cn.wl01.car.common.util.ViewHolder;
import cn.wl01.car.common.widget.pulltorefresh.ILoadingLayout;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshBase;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.engine.BaseInfoManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.GoodOwnerLv;

import java.util.ArrayList;
import java.util.List;

/**
 * 描 述：发货人诚信
 */
public class GoodOwnerActivity extends BaseActivity {
    private TextView tv_name, tv_trade_no;
    private RatingBar ratb_lv;
    private PullToRefreshListView lv_list;

    /**
     * Stays 0 when the launch intent has no extras or no shipper_id key, and both requests then go
     * out with 0.
     */
    private int shipper_id = 0;
    /**
     * True while a comment load is in flight. The pull and load-more listeners refuse new loads
     * while it is set, and only stopLoad sets it back to false.
     */
    private boolean is_get;

    private CommentAdapter commentapter;
    /**
     * Backing list handed to the adapter; getCommentData changes it in place rather than replacing
     * it, so the adapter keeps seeing the same list.
     */
    private ArrayList<Comment> comments = new ArrayList<>();

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_good_owner);
    }

    @Override
    public void initUI() {
        TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
        tv_title_bar_title.setText("发货人诚信");

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_trade_no = (TextView) findViewById(R.id.tv_trade_no);
        ratb_lv = (RatingBar) findViewById(R.id.ratb_lv);
        lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
    }

    @Override
    public void initData() {
        List<CommentCfgRequest.CommentCfg> cfg = BaseInfoManager.getCommentCfg(GoodOwnerActivity.this).getV2S();
        // The star count equals the number of comment config entries, so five entries show five
        // stars; the rating from setLvMsg is drawn against this count.
        ratb_lv.setNumStars(cfg.size());

        initIndicator();

        Bundle mbundle = getIntent().getExtras();
        if (mbundle != null) {
            shipper_id = mbundle.getInt("shipper_id", 0);
        }

        // With no connection, neither request is sent and is_get stays false, so a later pull can
        // still try a load.
        if (DeviceUtils.checkNetworkConnection(GoodOwnerActivity.this) == 0) {
            popDialog.hide();
            showToastLong(getString(R.string.net_timeout_error));
        } else {
            getGOwnerRequest();
            // The first load calls getData directly; is_get refuses a pull until it ends.
            is_get = true;
            getData(false);
        }
    }

    /**
     * Labels both ends of the list, then wires the gestures to GetDataTask. Pull-down passes false
     * to reload from the first page; pull-up and the load-more callback pass true to fetch the
     * page after the last row.
     */
    private void initIndicator() {
        ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.research_goods_pull_down));
        startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
        startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));
        ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.research_goods_pull_up));
        endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));
        endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));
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

        // The adapter is created here, so initIndicator must run before getData, because both the
        // paging in getData and stopLoad use commentapter.
        commentapter = new CommentAdapter(GoodOwnerActivity.this, comments);
        lv_list.setAdapter(commentapter);
    }

    /**
     * Header request; its callback shows the progress dialog when the request starts and hides it
     * when it finishes.
     */
    private void getGOwnerRequest() {
        GoodOwnerGetCreditRequest request = new GoodOwnerGetCreditRequest(shipper_id);
        ClientAPI.requestAPIServer(GoodOwnerActivity.this, request.getMap(),
                new getGoodOwnerServer());
    }

    /**
     * Sends the comment request for the given paging id, where 0 means the first page. With no
     * connection it still calls stopLoad(false), which clears is_get and closes the pull
     * indicator.
     */
    private void researchRequest(int id) {
        if (DeviceUtils.checkNetworkConnection(GoodOwnerActivity.this) == 0) {
            popDialog.hide();
            stopLoad(false);
            showToastLong(getString(R.string.net_timeout_error));
        } else {
            GoodOwnerGetCommentRequest request = new GoodOwnerGetCommentRequest(shipper_id, id);
            ClientAPI.requestAPIServer(GoodOwnerActivity.this, request.getMap(),
                    new ConnectServer(id));
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_title_bar_cancel:
                iActManage.finishActivity(GoodOwnerActivity.this);
                break;
        }
    }

    /**
     * Chooses the paging id. A reload always asks for 0. An upward load sends the id of the last
     * row, e.g. 57 when the last comment has id 57, or 0 when the list is empty, which then acts
     * as a reload.
     */
    private void getData(boolean is_up) {
        if (is_up) {
            int id = 0;
            if (commentapter.getData() == null || commentapter.getData().size() == 0) {
                id = 0;
            } else {
                id = commentapter.getData().get(commentapter.getData().size() - 1).getId();
            }
            researchRequest(id);
        } else {
            researchRequest(0);
        }
    }

    /**
     * Callback for one comment page. It keeps the id the request was sent with, so onSuccess knows
     * whether to replace the list or append to it.
     */
    private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback {
        int id = 0;

        private ConnectServer(int id) {
            this.id = id;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            // Hides the dialog shown by the header callback. Both callbacks hide it, so the first
            // request to finish closes it.
            popDialog.hide();
        }

        @Override
        public void onSuccess(String response) {
            BaseResponse reobj = new BaseResponse(response);
            if (reobj != null && reobj.getFlag() == true && reobj.getCode() == HttpStatus.OK) {
                List<Comment> temp = reobj.getObjList(Comment.class);
                if (temp != null && temp.size() > 0) {
                    // An id of 0 passes start 0, so getCommentData clears the list before adding.
                    // Any other id, e.g. 57, passes 58, and the page is appended after the rows
                    // already shown.
                    if (id == 0) {
                        getCommentData(id, temp);
                    } else {
                        getCommentData(id + 1, temp);
                    }
                    stopLoad(true);
                } else {
                    // An empty first page clears old rows and redraws, so the list shows empty. An
                    // empty later page leaves the rows as they are and skips the redraw.
                    if (id == 0) {
                        comments.clear();
                        stopLoad(true);
                        showToastShort("暂无评价内容");
                    } else {
                        showToastShort("没有更多了");
                        stopLoad(false);
                    }
                }
            } else {
                showToastShort(reobj.getDescription());
                stopLoad(false);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // A network failure also ends in stopLoad, so every outcome of ConnectServer clears
            // is_get.
            showToastLong(getString(R.string.net_timeout_error));
            stopLoad(false);
        }
    }

    private class getGoodOwnerServer implements ClientAPIAbstract.MyHttpRequestCallback {
        @Override
        public void onStart() {
            popDialog.show(GoodOwnerActivity.this, 1);
        }

        @Override
        public void onFinish() {
            popDialog.hide();
        }

        @Override
        public void onSuccess(String response) {
            BaseResponse reobj = new BaseResponse(response);
            if (reobj != null && reobj.getFlag() == true && reobj.getCode() == HttpStatus.OK) {
                // setLvMsg ignores a null object, so a response without header data leaves the
                // header unchanged.
                setLvMsg(reobj.getObj(GoodOwnerLv.class));
            } else {
                showToastShort(reobj.getDescription());
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            showToastLong(getString(R.string.net_timeout_error));
        }
    }

    /**
     * Runs for every pull and load-more. Its Boolean argument passes straight through to getData
     * as is_up.
     */
    private class GetDataTask extends AsyncTask<Boolean, Void, Boolean> {
        // Set on the main thread as the task starts, so a second gesture is refused at once.
        @Override
        protected void onPreExecute() {
            is_get = true;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Short delay before loading.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            // The argument comes back unchanged. onPostExecute runs on the main thread, so getData
            // and the request it sends start there.
            return params[0];
        }

        protected void onPostExecute(Boolean result) {
            getData(result);
        }
    }

    /**
     * The adapter was built on comments, so rows change only through this list and show after
     * notifyDataSetChanged.
     */
    private void getCommentData(int start, List<Comment> list) {
        // Start 0 marks a fresh first page, so the old rows are dropped; any other start appends.
        if (start == 0) {
            comments.clear();
        }
        comments.addAll(list);
    }

    /**
     * Every path that ends a comment load must come here, or is_get stays true and all further
     * pulls are refused. Pass true only when comments changed, so the adapter redraws.
     */
    private void stopLoad(boolean changed) {
        if (changed) {
            commentapter.notifyDataSetChanged();
        }
        // Closes the pull indicator whichever way the load ended, including failures and empty
        // pages.
        lv_list.onRefreshComplete();
        is_get = false;
    }

    /**
     * Builds each comment row from item_comments, reusing convertView and looking up its child
     * views through ViewHolder.
     */
    private class CommentAdapter extends GenericityMuAdapter<Comment> {

        public CommentAdapter(Context context, List<Comment> data) {
            super(context, data);
        }

        @Override
        public View getListItemView(int position, View convertView, ViewGroup parent) {
            // Positions past the end of the list get no row built, and convertView is returned as
            // it was passed in.
            if (position >= mData.size()) {
            } else {
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.item_comments, null);
                }

                TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
                TextView tv_driver = ViewHolder.get(convertView, R.id.tv_driver);
                TextView tv_msg = ViewHolder.get(convertView, R.id.tv_msg);
                TextView tv_reply = ViewHolder.get(convertView, R.id.tv_reply);
                TextView tv_pre_reply = ViewHolder.get(convertView, R.id.tv_pre_reply);

                Comment comment = commentapter.getData().get(position);

                tv_time.setText(comment.getTime());
                tv_driver.setText(comment.getDriver());
                // An empty or null message shows a placeholder text instead of a blank line.
                tv_msg.setText(TextUtils.isEmpty(comment.getMsg()) ? "暂无评价内容" : comment.getMsg());

                tv_reply.setText(comment.getReply());
                // The reply and its label show or hide together; TextUtils.isEmpty treats null and
                // empty the same. Both branches set visibility because a reused convertView may
                // come from a row that had a reply.
                if (TextUtils.isEmpty(comment.getReply())) {
                    tv_reply.setVisibility(View.GONE);
                    tv_pre_reply.setVisibility(View.GONE);
                } else {
                    tv_reply.setVisibility(View.VISIBLE);
                    tv_pre_reply.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }

    /**
     * Fills the header; the rating is drawn against the star count set in initData.
     */
    private void setLvMsg(GoodOwnerLv obj) {
        if (obj != null) {
            tv_name.setText(String.format(getString(R.string.goodowner_company), obj.getShipperName()));
            tv_trade_no.setText(String.format(getString(R.string.goodowner_trade_no), obj.getAmt()));
            ratb_lv.setRating(obj.getRate());
        }
    }

    /**
     * Row model for one comment. Several accessors use names that differ from the fields they
     * touch, e.g. getDriver reads cmt_user and getMsg reads cxt.
     */
    private class Comment {
        private int id, ord;
        private String cmt_time, cmt_user, cxt, rep, rep_user, rep_time, no, score_name, name;
        private float score;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setTime(String time) {
            this.cmt_time = time;
        }

        public String getTime() {
            return cmt_time;
        }

        public void setDriver(String driver) {
            this.cmt_user = driver;
        }

        public String getDriver() {
            // cmt_user must be non-null, since its length is read first. A one-character name
            // comes back unchanged. For two characters, replaceString gets the range 1 to 2; for
            // longer names the range stops one short of the end, e.g. 1 to 3 for four characters.
            return cmt_user.length() <= 1 ? cmt_user : (cmt_user.length() == 2 ? StringUtils.replaceString(cmt_user, 1, cmt_user.length()) : StringUtils.replaceString(cmt_user, 1, cmt_user.length() - 1));
        }

        public void setMsg(String msg) {
            this.cxt = msg;
        }

        public String getMsg() {
            return cxt;
        }

        public void setReply(String reply) {
            this.rep = reply;
        }

        public String getReply() {
            return rep;
        }

        public void setRepUser(String rep_user) {
            this.rep_user = rep_user;
        }

        public String getRepUser() {
            return rep_user;
        }

        public void setRepTime(String rep_time) {
            this.rep_time = rep_time;
        }

        public String getRepTime() {
            return rep_time;
        }

        public void setOrdId(int ord) {
            this.ord = ord;
        }

        public int getOrdId() {
            return ord;
        }

        public void setOrderNo(String no) {
            this.no = no;
        }

        public String getOrderNo() {
            return no;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public float getScore() {
            return score;
        }

        public void setScoreName(String score_name) {
            this.score_name = score_name;
        }

        public String getScoreName() {
            return score_name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
