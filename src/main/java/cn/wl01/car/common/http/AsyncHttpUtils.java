/*
 * Sends every GET, POST, upload and download through one static AsyncHttpClient, so settings
 * applied through getClient reach all of these calls. The client is subclassed so that each
 * request runs in a new BasicHttpContext with the shared context as its parent. uploadFile turns a
 * map into RequestParams: File values become file parts, and everything else goes in as a plain
 * value.
 */
package cn.wl01.car.common.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

/**
 * 全应用共用一个AsyncHttpClient的网络请求工具
 */
public class AsyncHttpUtils {

	/** 每个请求用自己的HttpContext：共用一个时，并发的请求会读到别的请求已释放的连接 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// A BasicHttpContext with a parent reads missing attributes from the parent but keeps
			// its own writes, so attributes set during one request do not leak into others running
			// at the same time.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
					contentType, responseHandler, context);
		}
	};

	private AsyncHttpUtils() {
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

	public static void get(Context context, String url, RequestParams params,
			ResponseHandlerInterface handler) {
		client.get(context, url, params, handler);
	}

	public static void post(Context context, String url, RequestParams params,
			ResponseHandlerInterface handler) {
		client.post(context, url, params, handler);
	}

	/**
	 * 以multipart上传，File类型的参数作为文件提交
	 */
	public static void uploadFile(Context context, String url,
			Map<String, Object> params, ResponseHandlerInterface handler) {
		RequestParams par = new RequestParams();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof File) {
					try {
						par.put(entry.getKey(), (File) value);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					par.put(entry.getKey(), value);
				}
			}
		}
		client.post(context, url, par, handler);
	}

	public static void downloadFile(String url, ResponseHandlerInterface handler) {
		client.get(url, handler);
	}

	public static void downloadFile(Context context, String url,
			RequestParams params, ResponseHandlerInterface handler) {
		client.get(context, url, params, handler);
	}
}
