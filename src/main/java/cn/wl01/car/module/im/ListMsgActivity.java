/*
 * Shows the signed-in user's push messages in a pull-to-refresh list, and routes a tapped message
 * to the matching order or payment screen. initData starts the first load. Later pulls and the
 * "more" listener go through GetDataTask, then getData(boolean), then research, which sends the
 * list request with ConnectServer as its callback. ConnectServer replaces or appends to the shared
 * messages list, and stopLoad then refreshes the adapter, switches to the empty view when needed
 * and clears is_get, which blocks a second load while one is pending. Tapping a row marks it read
 * on the server, then calls the static jumpTo, which OpenMsgActivity also uses.
 */
package cn.wl01.car.module.im;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.base.GenericityMuAdapter;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.PushMListGetRequest;
import cn.wl01.car.common.http.request.PushMsgReadRequest;
import cn.wl01.car.common.util.DeviceUtils;
import cn.wl01.car.common.util.IActivityManager;
import cn.wl01.car.common.util.ViewHolder;
import cn.wl01.car.common.util.date.DateUtil;
import cn.wl01.car.common.widget.pulltorefresh.ILoadingLayout;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshBase;
import cn.wl01.car.common.widget.pulltorefresh.PullToRefreshListView;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.MsgInfo;
import cn.wl01.car.entity.MsgRead;
import cn.wl01.car.module.order.Order2Activity;
import cn.wl01.car.module.order.OrderActivity;
import cn.wl01.car.module.order.OrderTranActivity;
import cn.wl01.car.module.order.OrderTranElectronBackActivity;
import cn.wl01.car.module.order.OrderUnusualMsgActivity;
import cn.wl01.car.pay.BankActivity;
import cn.wl01.car.pay.PayMoneyListActivity;

import java.util.ArrayList;
import java.util.List;

/****
 *
 * 描述：消息列表
 *
 */
public class ListMsgActivity extends BaseActivity
{
	/**
	 * Sent as the user id in every list request; stays "0" when no user info is available.
	 */
	private String use_id = "0";
	/**
	 * is_get is true while a load is pending and makes pulls do nothing; isUp records whether the
	 * current load pages forward, which stopLoad checks before scrolling.
	 */
	private boolean is_get,isUp;
	private ArrayList<MsgInfo> messages = new ArrayList<MsgInfo>();
	private MsgAdapter adapter;
	private PullToRefreshListView lv_list;
	private LinearLayout ll_message_no;
	/**
	 * Size of messages just before the latest append; stopLoad scrolls to this position after
	 * paging.
	 */
	private int lastNum;

	@Override
	public void createActivity(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_list_msg);
	}

	@Override
	public void initUI()
	{
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("消息");
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);

		lv_list = (PullToRefreshListView) findViewById(R.id.lv_list);
		ll_message_no = (LinearLayout) findViewById(R.id.ll_message_no);
		// Hidden until a load finishes; setShow then picks between the list and the empty view.
		lv_list.setVisibility(View.GONE);
		if (myuser == null)
		{
			needLogin();
			finish();
		}
	}

	@Override
	public void initData()
	{
		initIndicator();
		if(myuser!=null && myuser.getUserInfo()!=null)
		    use_id = myuser.getUserInfo().getUserId() + "";
		popDialog.show(this, 1);
		// Set here directly because the first load does not go through GetDataTask, so pulls made
		// during it are ignored.
		is_get = true;
		getData(false);
	}

	private void initIndicator()
	{

		final ILoadingLayout startLabels = lv_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel(getString(R.string.research_goods_pull_down));  
		startLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));  
		startLabels.setReleaseLabel(getString(R.string.research_goods_pull_release));  

		// 上拉加载更多
		final ILoadingLayout endLabels = lv_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.research_goods_pull_up));   
		endLabels.setRefreshingLabel(getString(R.string.research_goods_pull_on));   
		endLabels.setReleaseLabel(getString(R.string.research_goods_pull_release_more));   

		// Both pull directions and the footer listener are ignored while is_get is set; false
		// reloads the first page, true pages after the last shown message.
		lv_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (!is_get)
					new GetDataTask().execute(false);
			}

			// 加载更多内容
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (!is_get)
					new GetDataTask().execute(true);
			}
		});
		lv_list.setOnPMoreListener(new PullToRefreshListView.PMoreListener()
		{
			@Override
			public void onMoreListener()
			{
				if (!is_get)
					new GetDataTask().execute(true);
			}
		});
		
		// The adapter holds the same messages list, so getData's changes appear once
		// notifyDataSetChanged is called.
		adapter = new MsgAdapter(this, messages);
		lv_list.setAdapter(adapter);
	}

	class MsgAdapter extends GenericityMuAdapter<MsgInfo>
	{
		List<MsgInfo> mdata;

		public MsgAdapter(Context context, List<MsgInfo> data)
		{
			super(context, data);
			mdata = data;
		}

		@Override
		public View getListItemView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = View.inflate(mContext, R.layout.item_im_list_msg, null);

			Button btn_time = ViewHolder.get(convertView, R.id.btn_time);
			TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
			TextView tv_msgs = ViewHolder.get(convertView, R.id.tv_msgs);
			ImageView iv_unread = ViewHolder.get(convertView, R.id.iv_unread);

			final MsgInfo msg_info = mdata.get(position);

			btn_time.setText(DateUtil.getTodayZh(msg_info.getCreateTime()));// 显示中文时间
			tv_title.setText(msg_info.getTitle());
			tv_msgs.setText(msg_info.getMessage());
			
			// Status 2 is the read state that OpenConnectServer sets; any other value shows the
			// unread marker.
			if(msg_info.getStatus() == 2){
				iv_unread.setVisibility(View.GONE);
			}else{
				iv_unread.setVisibility(View.VISIBLE);
			}
			// Set on every bind so that a recycled row opens the message it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openHttp(msg_info);
				}
			});
			
			return convertView;
		}
	}
	
	private void openHttp(MsgInfo info){
		PushMsgReadRequest request = new PushMsgReadRequest(info.getMsgId()+"");
		ClientAPI.requestAPIServer(this, request.getMap(), new OpenConnectServer(info));
	}

	/**
	 * rmsg starts as an empty MsgRead carrying only the tapped entry's code, so routing can still
	 * use the code when no object comes back.
	 */
	private class OpenConnectServer implements ClientAPIAbstract.MyHttpRequestCallback
	{
		MsgRead rmsg = new MsgRead();
		MsgInfo info;
		OpenConnectServer(MsgInfo info)
		{
			this.info = info;
			rmsg.setCode(info.getCode());
		}

		@Override
		public void onStart()
		{
			popDialog.show(ListMsgActivity.this, 1);
		}

		@Override
		public void onFinish()
		{
			popDialog.hide();
			// Routes with whatever rmsg holds at this point: the server's object after a good
			// response, otherwise the default built in the constructor.
			jumpTo(ListMsgActivity.this, rmsg);
		}

		@Override
		public void onSuccess(String response)
		{
			BaseResponse reobj = new BaseResponse(response);
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK)
			{
				MsgRead temp = reobj.getObj(MsgRead.class);
				if (temp != null)
				{
					rmsg = temp;
					// The response's code is replaced by the list entry's code, which jumpTo
					// routes on.
					rmsg.setCode(info.getCode());
					
					// Marks the entry read locally so the unread marker hides without a reload.
					info.setStatus(2);
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFailure(int code, String msg)
		{
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;

		default:
			break;
		}
	}


	private void getData(boolean is_up)
	{
		isUp = is_up;

		if (is_up)
		{
			// The paging key is the msgId of the last shown message. With an empty list it stays
			// 0, which research treats like a refresh. For example, a last msgId of 57 gives
			// research(57).
			int id = 0;
			if (adapter.getData() != null && adapter.getData().size() != 0)
				id = adapter.getData().get(adapter.getData().size() - 1).getMsgId();

			research(id);
		} else
		{
			research(0);
		}
	}
	
	private void research(int id)
	{
		// A result of 0 is taken as no connection; stopLoad still runs so is_get is cleared and
		// the pull indicator stops.
		if (DeviceUtils.checkNetworkConnection(this) == 0)
		{
			popDialog.hide();
			stopLoad(false);
			showToastLong(getString(R.string.net_timeout_error));
		} else
		{
			PushMListGetRequest request;
			// An id of 0 asks for the first page; any other id is sent as the paging key.
			if(id == 0)
				request = new PushMListGetRequest(use_id);
			else
				request = new PushMListGetRequest(use_id, id);
			// ConnectServer keeps id so that the reply can be handled as either a first page or a
			// next page.
			ClientAPI.requestAPIServer(this , request.getMap(), new ConnectServer(id));
		}
	}

	private class ConnectServer implements ClientAPIAbstract.MyHttpRequestCallback
	{
		long id = 0;
		private ConnectServer(long id)
		{
			this.id = id;
		}
		@Override
		public void onStart()
		{
		}

		@Override
		public void onFinish()
		{
			popDialog.hide();
		}

		@Override
		public void onSuccess(String response)
		{
			BaseResponse reobj = new BaseResponse(response);
			if (reobj.getFlag() && reobj.getCode() == HttpStatus.OK)
			{
				List<MsgInfo> temp = reobj.getObjList(MsgInfo.class);
				// An empty reply still calls stopLoad(false), which clears is_get and shows the
				// empty view if no messages remain.
				if (temp == null || temp.size() <= 0)
				{
					stopLoad(false);
					if (id == 0)
						showToastShort("暂无消息");
					else
						showToastShort("没有更多了");
				} else
				{
					// id + 1 only needs to be nonzero so that getData appends. For example, id 57
					// gives start 58, and the current messages are kept.
					if (id == 0)
						getData(0, temp);
					else
						getData(id + 1, temp);
					stopLoad(true);
				}
			} else
			{
				stopLoad(false);
				showToastShort(reobj.getDescription());
			}
		}

		@Override
		public void onFailure(int code, String msg)
		{
			showToastLong(getString(R.string.net_timeout_error));
			stopLoad(false);
		}
	}

	/**
	 * A start of 0 clears the list first; any other value appends. lastNum is read after the
	 * clear, so it is 0 on a refresh.
	 */
	private void getData(long start, List<MsgInfo> list)
	{
		if (start == 0) // 清空
			messages.clear();
		lastNum = messages.size();
		messages.addAll(list);
		lv_list.setVisibility(View.VISIBLE);
	}

	private void stopLoad(boolean changed)
	{
		if (changed)
		{
			adapter.notifyDataSetChanged();
			// Scrolls only for a forward page that added rows. For example, with 20 rows and 10
			// appended, lastNum is 20 and the size is 30, so row 20 (the first new one) is placed
			// 350 pixels from the top.
			if(isUp && lastNum != messages.size()){
				lv_list.getRefreshableView().setSelectionFromTop(lastNum, 350);
			}
		}
		lv_list.onRefreshComplete();
		setShow(messages.size());
		// Each outcome in research and ConnectServer ends here, so pulls are enabled again once a
		// load settles.
		is_get = false;
	}

	/**
	 * Delays a pull by 200 ms on a background thread, then calls getData on the main thread with
	 * the direction that was passed to execute.
	 */
	private class GetDataTask extends AsyncTask<Boolean, Void, Boolean>
	{

		// Set on the main thread as the task starts and cleared by stopLoad.
		@Override
		protected void onPreExecute()
		{
			is_get = true;
		}

		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			try
			{
				// An interrupt only cuts the delay short; the load still runs.
				Thread.sleep(200);
			} catch (InterruptedException e)
			{
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			getData(result);
		}

	}

	private void setShow(int no)
	{
		// A count of zero hides the list and shows the no-message layout.
		if (no > 0)
		{
			lv_list.setVisibility(View.VISIBLE);
			ll_message_no.setVisibility(View.GONE);
		} else
		{
			lv_list.setVisibility(View.GONE);
			ll_message_no.setVisibility(View.VISIBLE);
		}
	}

	//跳转
	public static int  jumpTo(Context context , MsgRead rmsg){
		int flag = 0;  //0未处理 1已跳转 2消息不存在
		if(rmsg!=null){
			Bundle bundle = new Bundle();
			Class<?> target = null;
			boolean isSendCode = ("order_send".equals(rmsg.getCode()) || "redpacket_send".equals(rmsg.getCode()));

			// In the next condition && binds before ||, so order_deal and redpacket_deal go to
			// OrderTranActivity whatever the page is.
			if (MsgRead.FAIL.equals(rmsg.getPage()) && isSendCode)
			{
				bundle.putString("orderid", String.valueOf(rmsg.getOrdId()));
				bundle.putInt("status", rmsg.getStatus());
				bundle.putInt("orderfrom", Order2Activity.ComeFrom.ORDER_MISS);
				target = Order2Activity.class;
			} else if (MsgRead.RUN.equals(rmsg.getPage()) && isSendCode || "order_deal".equals(rmsg.getCode()) || "redpacket_deal".equals(rmsg.getCode()))
			{
				bundle.putString("orderid", String.valueOf(rmsg.getOrdId()));
				target = OrderTranActivity.class;
			} else if (isSendCode)
			{
				bundle.putString("orderid", String.valueOf(rmsg.getOrdId()));
				bundle.putInt("status", 0);
				target = OrderActivity.class;
			} else if("order_chg_rjct".equals(rmsg.getCode()) || "order_chg_cfm".equals(rmsg.getCode()))
			{//初审单
				bundle.putString("orderid", String.valueOf(rmsg.getOrdId()));
				target = OrderTranActivity.class;
			}else if("order_rcp_cfm".equals(rmsg.getCode()) || "order_rcp_rjct".equals(rmsg.getCode()))
			{//初审单回单
				bundle.putString("orderid", String.valueOf(rmsg.getOrdId()));
				target = OrderTranElectronBackActivity.class;
			}else if ("order_paid".equals(rmsg.getCode()) || "order_red_packet".equals(rmsg.getCode()))
			{
				bundle.putString("status", "1");
				target = PayMoneyListActivity.class;
			} else if("order_deal_account".equals(rmsg.getCode())){
				target = BankActivity.class;
			}else if(rmsg.getCode()!=null && rmsg.getCode().startsWith("jp_order_abn")){
				// This branch passes the MsgRead id, not the order id, and is reached by any code
				// with the jp_order_abn prefix.
				bundle.putInt("order_unusual_id", rmsg.getId());
				target = OrderUnusualMsgActivity.class;
			} else
			{
				// Unmatched codes return 0 without navigating, leaving the fallback to the caller.
				return flag;
			}

			// Closes any open screen of the target type first, so the new one replaces it instead
			// of stacking on it.
			IActivityManager.getInstance().finishActivity(target);
			startActivity(context, target, bundle);
			flag = 1;
		}else{
			Toast.makeText(context, "不存在此消息", Toast.LENGTH_LONG).show();
			flag = 2;
		}
		return flag;
	}
}
