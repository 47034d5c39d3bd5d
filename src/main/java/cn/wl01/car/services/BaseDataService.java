/*
 * Start-only service that sends four base-data requests as one batch and counts them down in
 * running. Each SaveCallback stores its response under its name when the server flags success and
 * returns data. Every onFinish lowers the count, and the service stops at zero. A start that
 * arrives while a batch is still outstanding does nothing, and failures are dropped without a
 * retry.
 */
package cn.wl01.car.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.wl01.car.common.http.ClientAPI;
import cn.wl01.car.common.http.ClientAPIAbstract;
import cn.wl01.car.common.http.request.BankListRequest;
import cn.wl01.car.common.http.request.CommentCfgRequest;
import cn.wl01.car.common.http.request.RegCarTypeRequest;
import cn.wl01.car.db.service.BaseDataInfoService;
import cn.wl01.car.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 从服务器拉取基础数据(车型字典、省市、银行列表、评价配置)存入BaseDataInfoService，
 * 名称与BaseInfoManager读取的一致。全部请求结束后服务自行停止
 */
public class BaseDataService extends Service {
	/** 还没结束的请求数，不为0时再次启动不重复拉取 */
	private int running = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (running == 0) {
			Map<String, Object> regionMap = new HashMap<String, Object>();
			regionMap.put("methodIdentifier", "regionService.getProvinceAndCity");
			// 先记下请求数，无网络时回调会立刻到来
			running = 4;
			// Each request gets its own SaveCallback carrying the name it is stored under.
			request(new RegCarTypeRequest().getMap(), "regcartype");
			request(regionMap, "ProvinceAndCity");
			request(new BankListRequest().getMap(), "banklist");
			request(new CommentCfgRequest().getMap(), "commentcfg");
		}
		return START_NOT_STICKY;
	}

	private void request(Map<String, Object> map, String name) {
		ClientAPI.requestAPIServer(this, map, new SaveCallback(name));
	}

	/**
	 * 成功且有数据时按名称保存
	 */
	private class SaveCallback implements ClientAPIAbstract.MyHttpRequestCallback {
		private String name;

		SaveCallback(String name) {
			this.name = name;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String response) {
			BaseResponse reobj = new BaseResponse(response);
			// A failed flag or empty data leaves the previously stored value untouched.
			if (reobj.getFlag() && !TextUtils.isEmpty(reobj.getData())) {
				BaseDataInfoService.getInstance(BaseDataService.this).save(name, reobj.getData());
			}
		}

		@Override
		public void onFailure(int code, String msg) {
		}

		@Override
		public void onFinish() {
			// Each onFinish counts one request down: 4 -> 3 -> 2 -> 1 -> 0, and at 0 the service
			// stops; this also lets a later start fetch again.
			running--;
			if (running == 0) {
				stopSelf();
			}
		}
	}
}
