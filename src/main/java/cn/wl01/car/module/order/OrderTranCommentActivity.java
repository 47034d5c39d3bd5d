/*
 * Shows one transport order and lets the vehicle side rate the shipper and reply to the shipper's
 * rating of the vehicle. initData reads the order from the intent extras, fills the order header,
 * then requests the order's comments; setTran uses views found in initUI, so initUI must already
 * have run. Every server call goes through RequestCallback, which tags the call with a flag,
 * reveals the content on success and passes the data to handlerMsg. setV2S and setS2V then switch
 * the rating bars, inputs and buttons between editable and read-only states. After a rating or
 * reply succeeds, the comments are fetched again so the screen follows the server's state. Star
 * counts and level names come from the comment config, where star n matches config entry n-1.
 */
package cn.wl01.car.module.order;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.CommentCfgRequest;
import cn.wl01.car.common.http.request.OrderCommentRequest;
import cn.wl01.car.common.http.request.VhcCommentRequest;
import cn.wl01.car.common.http.request.VhcReplyRequest;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.StringUtil;
import cn.wl01.car.common.widget.MyRatingBar;
import cn.wl01.car.engine.BaseInfoManager;
import cn.wl01.car.engine.MappingManager;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.LateOrder;
import cn.wl01.car.entity.OrderComments;

import java.util.List;

/**
 * 运作单评价页面
 *
 */
public class OrderTranCommentActivity extends BaseActivity {

    private View scl_content;
    private TextView tv_runorder_no;
    private TextView tv_title_bar_title;
    private TextView tv_title_bar_cancel;
    private Button btn_comment;
    private Button btn_reply;
    private EditText ed_comment;
    private MyRatingBar mrb_v2s;
    private MyRatingBar mrb_s2v;
    private EditText ed_reply;
    private View layout_v2s;
    private TextView tv_v2s_rep;
    private TextView tv_v2s_cxt;
    private TextView tv_v2s_score;
    private View layout_s2v;
    private TextView tv_s2v_cxt;
    private TextView tv_s2v_rep;
    /**
     * Holds two ordered level lists, V2S for rating the shipper and S2V for the shipper's rating.
     * Their sizes set the star counts, and a star number is turned into an entry by subtracting
     * one.
     */
    private CommentCfgRequest.CommentCfgs commentCfg;
    private LateOrder mLateOrder;
    private TextView tv_s2v_score;
    private PopupWindow popupWindow;
    /**
     * Request flags given to RequestCallback and matched in handlerMsg to decide how a response's
     * data is applied.
     */
    private final int GETORDERCOMMENT = 0;
    private final int VHCCOMMENT = 1;
    private final int VHCREPLY = 2;
    private View in_order_tran;
    private View iv_goods;
    private TextView tv_from;
    private TextView tv_to;
    private TextView tv_type;
    private TextView tv_status;
    private TextView tv_des;
    private ImageView iv_red;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.btn_comment:
                // The star must lie between 1 and the number of V2S levels. For example, with 5
                // levels and 3 stars, entry 2's id is sent as the score. A star of 0 means nothing
                // was chosen, so the toast is shown instead.
                int star = mrb_v2s.getStar();
                if (star > 0 && star <= commentCfg.getV2S().size()) {
                    int score_id = commentCfg.getV2S().get(star - 1).getId();
                    String comment = ed_comment.getText().toString();
                    VhcCommentRequest req = new VhcCommentRequest(
                            mLateOrder.getId(), score_id, comment);
                    ClientAPI.requestAPIServer(this, req.getMap(),
                            new RequestCallback(VHCCOMMENT));
                } else {
                    showToastShort("发货人评分不能为空");
                }
                break;
            case R.id.btn_reply:
                String reply = ed_reply.getText().toString();
                // Blank replies are never sent. Only a non-empty text builds a reply request.
                if(!TextUtils.isEmpty(reply)){
                    VhcReplyRequest req = new VhcReplyRequest(
                            mLateOrder.getId(), reply);
                    ClientAPI.requestAPIServer(this, req.getMap(),
                            new RequestCallback(VHCREPLY));
                }else{
                    showToastShort("回复内容不能为空");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_comment);
    }

    @Override
    public void initUI() {
        // 软键盘弹出时平移窗口内容（SOFT_INPUT_ADJUST_PAN）
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initTranView();
        // The config must be loaded before setStarCount below reads the sizes of its lists.
        this.commentCfg = BaseInfoManager.getCommentCfg(this);
        scl_content = (View) findViewById(R.id.scl_content);
        // The content stays hidden until some request succeeds, because RequestCallback.onSuccess
        // makes it visible.
        scl_content.setVisibility(View.GONE);
        tv_runorder_no = (TextView) findViewById(R.id.tv_runorder_no);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_cancel = (TextView) findViewById(R.id.tv_title_bar_cancel);
        tv_title_bar_title.setText("评价发货人");
        tv_title_bar_cancel.setOnClickListener(this);
        btn_comment = (Button) findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(this);
        btn_reply = (Button) findViewById(R.id.btn_reply);
        btn_reply.setOnClickListener(this);
        ed_comment = (EditText) findViewById(R.id.ed_comment);
        mrb_v2s = (MyRatingBar) findViewById(R.id.mrb_v2s);
        mrb_s2v = (MyRatingBar) findViewById(R.id.mrb_s2v);
        ed_reply = (EditText) findViewById(R.id.ed_reply);
        layout_v2s = (View) findViewById(R.id.layout_v2s);
        tv_v2s_rep = (TextView) findViewById(R.id.tv_v2s_rep);
        tv_v2s_cxt = (TextView) findViewById(R.id.tv_v2s_cxt);
        tv_v2s_score = (TextView) findViewById(R.id.tv_v2s_score);
        mrb_v2s.setStarCount(commentCfg.getV2S().size());
        mrb_s2v.setStarCount(commentCfg.getS2V().size());
        // The shipper's rating of the vehicle is display-only on this screen.
        mrb_s2v.setClickable(false);
        layout_s2v = (View) findViewById(R.id.layout_s2v);
        tv_s2v_cxt = (TextView) findViewById(R.id.tv_s2v_cxt);
        tv_s2v_rep = (TextView) findViewById(R.id.tv_s2v_rep);
        tv_s2v_score = (TextView) findViewById(R.id.tv_s2v_score);

        mrb_v2s.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener() {

            @Override
            public void onRatingChange(View v, int index) {
                // Shows the name of the tapped level as a short hint. A negative index or a
                // missing config shows nothing.
                if (index >= 0 && commentCfg != null
                        && commentCfg.getV2S() != null) {
                    showPopUp(v, commentCfg.getV2S().get(index).getName());
                }
            }

        });
    }

    /**
     * Builds a gray label with white text and drops it 10 px below the rating bar. Each call
     * replaces popupWindow, so the delayed dismiss closes whichever popup the field holds when the
     * message arrives.
     */
    private void showPopUp(View v, String name) {

        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.GRAY);
        TextView tv = new TextView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setPadding(20, 10, 20, 10);
        tv.setText(name);
        tv.setTextColor(Color.WHITE);
        layout.addView(tv);
        popupWindow = new PopupWindow(layout,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(null);

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAsDropDown(v, 0, 10);
        // After 500 ms the handler receives this message and dismisses the popup.
        handler.sendEmptyMessageDelayed(1, 500);

    }

    public void initTranView() {
        in_order_tran = findViewById(R.id.in_order_tran);
        iv_goods = in_order_tran.findViewById(R.id.iv_goods);
        tv_from = (TextView) in_order_tran.findViewById(R.id.tv_from);
        tv_to = (TextView) in_order_tran.findViewById(R.id.tv_to);
        tv_type = (TextView) in_order_tran.findViewById(R.id.tv_type);
        tv_status = (TextView) in_order_tran.findViewById(R.id.tv_status);
        tv_des = (TextView) in_order_tran.findViewById(R.id.tv_des);
        iv_red = (ImageView) in_order_tran.findViewById(R.id.iv_red);
    }

    @Override
    public void initData() {
        // The order is expected in the extras, keyed by the simple class name of LateOrder.
        Bundle bdata = getIntent().getExtras();
        setTran(bdata);
        initOrderComment();
    }

    /**
     * When no order was passed, nothing is requested and the content stays hidden.
     */
    private void initOrderComment() {
        if (mLateOrder != null) {
            OrderCommentRequest req = new OrderCommentRequest(
                    mLateOrder.getId());
            ClientAPI.requestAPIServer(this, req.getMap(),
                    new RequestCallback(GETORDERCOMMENT));
        }
    }

    private void setTran(Bundle bdata) {
        if (bdata != null) {
            mLateOrder = (LateOrder) bdata.getSerializable(LateOrder.class
                    .getSimpleName());
            if (mLateOrder != null) {
                tv_runorder_no.setText(mLateOrder.getNo());
                tv_from.setText(mLateOrder.getFromcity());
                tv_to.setText(mLateOrder.getTocity());
                tv_type.setText(mLateOrder.getGoostype());
                // prompts holds two string resource ids: index 0 is the status text and index 1 is
                // its description.
                int[] prompts = MappingManager.getOrderState(mLateOrder
                        .getStatus());
                tv_status.setText(prompts[0]);
                tv_des.setText(prompts[1]);
                // For ord_mode 5 or 15 the goods type is hidden, iv_red is shown and the
                // point_e72a2a background is used. Any other mode shows the type with the
                // point_5ad173 background.
                if (mLateOrder.getOrd_mode() == 5
                        || mLateOrder.getOrd_mode() == 15) {
                    tv_type.setVisibility(View.GONE);
                    iv_red.setVisibility(View.VISIBLE);
                    iv_goods.setBackgroundResource(R.drawable.point_e72a2a);
                } else {
                    tv_type.setText(mLateOrder.getGoostype());
                    tv_type.setVisibility(View.VISIBLE);
                    iv_red.setVisibility(View.GONE);
                    iv_goods.setBackgroundResource(R.drawable.point_5ad173);
                }
            } else {
                // Extras were present but held no order, so the content stays hidden and the
                // timeout message is shown.
                scl_content.setVisibility(View.GONE);
                showToastShort(getString(R.string.net_timeout_error));
            }
        }
    }

    private void handlerMsg(String data, int flag) {
        switch (flag) {
            case GETORDERCOMMENT:
                // Empty data means there are no comments. setV2S(null) leaves the rating form as
                // it is, and setS2V(null) hides the shipper's section.
                if (StringUtil.isNull(data)) {
                    this.setV2S(null);
                    this.setS2V(null);
                } else {
                    OrderComments mComments = GsonUtils.fromJson(data,
                            OrderComments.class);
                    this.setV2S(mComments.getV2S());
                    this.setS2V(mComments.getS2V());
                }
                break;
            case VHCCOMMENT:
                // The data is read as a boolean, so only a "true" text counts as success.
                // Reloading the comments then switches the form into read-only mode.
                if (Boolean.parseBoolean(data)) {
                    initOrderComment();
                    showToastShort("提交成功");
                }
                break;
            case VHCREPLY:
                if (Boolean.parseBoolean(data)) {
                    initOrderComment();
                    showToastShort("回复成功");
                }
                break;

            default:
                break;
        }
    }

    /**
     * 车对货的评分，没有车对货的评分表示没有评过分
     *
     * @param v2s
     */
    private void setV2S(OrderComments.OrderComment v2s) {
        // A null comment changes nothing. A score above 0 means the shipper has already been
        // rated: the bar is locked, the level name is shown, and the input and submit button are
        // hidden.
        if (v2s != null) {
            if (v2s.getScore() > 0) {
                mrb_v2s.setClickable(false);
                // The stored level is matched by name against the V2S config. The label then reads
                // entry star-1, so score_name must match one of the config names.
                mrb_v2s.setStar(getStar(v2s.getScore_name(),
                        commentCfg.getV2S()));
                tv_v2s_score.setVisibility(View.VISIBLE);
                tv_v2s_score.setText(commentCfg.getV2S().get(mrb_v2s.getStar() - 1).getName());
                btn_comment.setEnabled(false);
                layout_v2s.setVisibility(View.GONE);
                ed_comment.setEnabled(false);
                ed_comment.setVisibility(View.GONE);
            } else {
                mrb_v2s.setClickable(true);
                tv_v2s_score.setVisibility(View.GONE);
                btn_comment.setEnabled(true);
                ed_comment.setEnabled(true);
                ed_comment.setVisibility(View.VISIBLE);
                layout_v2s.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(v2s.getCxt())) {
                tv_v2s_cxt.setVisibility(View.GONE);
            } else {
                tv_v2s_cxt.setVisibility(View.VISIBLE);
                tv_v2s_cxt.setText(v2s.getCxt());
            }
            if (TextUtils.isEmpty(v2s.getRep())) {
                tv_v2s_rep.setVisibility(View.GONE);
            } else {
                tv_v2s_rep.setVisibility(View.VISIBLE);
                tv_v2s_rep.setText("回复：" + v2s.getRep());
            }

        }
    }

    /**
     * 货对车的评分
     *
     * @param s2v
     */
    private void setS2V(OrderComments.OrderComment s2v) {
        // A null comment hides the whole section. Otherwise the rating is shown read-only, and the
        // reply input and button appear only while no reply exists.
        if (s2v == null) {
            this.layout_s2v.setVisibility(View.GONE);
        } else {
            this.layout_s2v.setVisibility(View.VISIBLE);
            this.mrb_s2v.setClickable(false);
            // The star count comes from matching score_name against the S2V config. The label on
            // the next lines reads entry star-1.
            this.mrb_s2v.setStar(getStar(s2v.getScore_name(),
                    commentCfg.getS2V()));
            this.tv_s2v_score.setVisibility(View.VISIBLE);
            this.tv_s2v_score.setText(commentCfg.getS2V().get(mrb_s2v.getStar() - 1).getName());
            if (!TextUtils.isEmpty(s2v.getCxt())) {
                this.tv_s2v_cxt.setText(s2v.getCxt());
                this.tv_s2v_cxt.setVisibility(View.VISIBLE);
            } else {
                this.tv_s2v_cxt.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(s2v.getRep())) {
                this.ed_reply.setEnabled(true);
                this.ed_reply.setVisibility(View.VISIBLE);
                this.btn_reply.setEnabled(true);
                this.btn_reply.setVisibility(View.VISIBLE);
                this.tv_s2v_rep.setVisibility(View.GONE);
            } else {
                this.tv_s2v_rep.setVisibility(View.VISIBLE);
                this.tv_s2v_rep.setText("回复：" + s2v.getRep());
                this.ed_reply.setEnabled(false);
                this.ed_reply.setVisibility(View.GONE);
                this.btn_reply.setEnabled(false);
                this.btn_reply.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Searches the list for the level name and returns its 1-based position, or 0 when no name
     * matches. For example, names [A, B, C] with "B" give 2.
     */
    private int getStar(String score_name, List<CommentCfgRequest.CommentCfg> cfgs) {
        for (int index = 0; index < cfgs.size(); index++) {
            if (score_name.equals(cfgs.get(index).getName())) {
                return index + 1;
            }
        }
        return 0;
    }

    /**
     * Any message dismisses the current popup; the message contents are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            popupWindow.dismiss();
        }
    };

    /**
     * Carries the request flag so one callback class can serve all three requests. The flag is
     * handed to handlerMsg on success.
     */
    class RequestCallback implements ClientAPIAbstract.MyHttpRequestCallback {
        private int flag;

        private RequestCallback(int flag) {
            this.flag = flag;
        }

        @Override
        public void onStart() {
            // The loading dialog is shown on the activity that IActivityManager reports as
            // current.
            popDialog.show(IActivityManager.getCurrentAct());
        }

        @Override
        public void onSuccess(String response) {
            BaseResponse res = new BaseResponse(response);
            // Both a true flag and an OK code are needed. Otherwise the server's description is
            // shown and the views stay as they were.
            if (res.getFlag() && res.getCode() == HttpStatus.OK) {
                scl_content.setVisibility(View.VISIBLE);
                handlerMsg(res.getData(), flag);
            } else {
                showToastShort(res.getDescription());
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // A failed request hides the content and shows the timeout message.
            scl_content.setVisibility(View.GONE);
            showToastShort(getString(R.string.net_timeout_error));
        }

        @Override
        public void onFinish() {
            // Hides the loading dialog opened in onStart.
            popDialog.hide();
        }
    }
}
