/*
 * Handles a tap on a push notification. It reads the JSON extra attached by JPush into PushInfo,
 * copies its id, code and msgId into a MsgInfo, and sends the mark-read request. A good response
 * is routed through ListMsgActivity.jumpTo. Missing extras, a null parse result, a non-OK response
 * or a network failure instead show a toast and open ListMsgActivity. The screen finishes itself
 * once it has routed.
 */
package cn.wl01.car.module.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.wl01.app.R;
import cn.wl01.car.base.BaseActivity;
import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.HttpStatus;
import cn.wl01.car.common.http.request.PushMsgReadRequest;
import cn.wl01.car.common.util.GsonUtils;
import cn.wl01.car.entity.BaseResponse;
import cn.wl01.car.entity.MsgInfo;
import cn.wl01.car.entity.MsgRead;
import cn.wl01.car.entity.PushInfo;

/****
 *
 * 描述：跳转到通知栏消息列表
 *
 */
public class OpenMsgActivity extends BaseActivity{
	
	@Override
	public void createActivity(Bundle savedInstanceState) {
		setContentView(R.layout.activity_list_msg);
	}

	@Override
	public void initUI() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("消息");
		findViewById(R.id.tv_title_bar_cancel).setOnClickListener(this);
		if (myuser == null)
		{
			needLogin();
			finish();
		}
	}

	@Override
	public void initData() {
		if(!doIntentPush())
			missJumpTo("不存在此消息");
	}
	
	/*处理点击动作:跳转页面*/
	private boolean doIntentPush(){
		// Returns true as soon as the read request is sent, not when it succeeds; later failures
		// are handled by missJumpTo in the callback.
		boolean flag = false;
		Bundle mbundle = getIntent().getExtras();  
	    if (mbundle != null) {  
	        String extras = mbundle.getString(JPushInterface.EXTRA_EXTRA);  
	        if (!TextUtils.isEmpty(extras)) {
	        	PushInfo pinfo =GsonUtils.fromJson(extras, PushInfo.class);
	        	if(pinfo != null){
	        		MsgInfo info = new MsgInfo();
	        		info.setId(pinfo.getId());
	        		info.setCode(pinfo.getCode());
	        		info.setMsgId(pinfo.getMsgId());
	    			openHttp(info);
	    			flag = true;
	        	}
	        }
	    }
	    return flag;
	}
	
	private void openHttp(MsgInfo info){
		PushMsgReadRequest request = new PushMsgReadRequest(info.getMsgId()+"");
		ClientAPI.requestAPIServer(this, request.getMap(), new OpenConnectServer(info));
	}

	private class OpenConnectServer implements ClientAPIAbstract.MyHttpRequestCallback
	{
		MsgInfo info;
		OpenConnectServer(MsgInfo info)
		{
			this.info = info;
		}

		@Override
		public void onStart()
		{
			popDialog.show(OpenMsgActivity.this, 1);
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
				MsgRead rmsg = reobj.getObj(MsgRead.class);
				if (rmsg != null)
				{
					// The push's code replaces the response's code, since jumpTo routes on it.
					rmsg.setCode(info.getCode());
					jumpTo(rmsg);
					return;
				}
			}
			// Reached for a non-OK response or a missing object; the server's description becomes
			// the toast.
			missJumpTo(reobj.getDescription());
		}

		@Override
		public void onFailure(int code, String msg)
		{
			missJumpTo(getString(R.string.net_timeout_error));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_bar_cancel:
			iActManage.finishActivity(this);
			break;

		default:
			break;
		}
	}
	
	private void missJumpTo(String prompt){
		showToastLong(prompt);
		startActivity(ListMsgActivity.class);
		finish();
		iActManage.finishActivity(ListMsgActivity.class);
	}
	
	private void jumpTo(MsgRead info){
		int flag = ListMsgActivity.jumpTo(this,info);
		// Flag 0 means no route matched and flag 2 means a null message; both fall back to a fresh
		// ListMsgActivity that replaces any open one.
		if(flag == 0 || flag == 2){
			iActManage.finishActivity(ListMsgActivity.class);
			startActivity(ListMsgActivity.class);
		}
		finish();
	}

}
