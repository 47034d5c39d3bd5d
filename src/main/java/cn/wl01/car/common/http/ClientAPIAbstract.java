/*
 * Wraps asynchronous HTTP calls for text requests, file uploads and file downloads behind two
 * small callback interfaces. The text-request path and the download-with-parameters path first
 * copy a parameter map into RequestParams, sending File values as file parts. They then hand off
 * to AsyncHttpUtils with an adapter handler that forwards start, success, failure and finish to
 * the caller's callback and drops the headers. A file that cannot be opened stops the call before
 * any request is sent and is reported with status 0.
 */
package cn.wl01.car.common.http;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public abstract class ClientAPIAbstract {

	/**
	 * Only the GET value is compared in requestServer, ignoring case; any other value, including
	 * null, sends a POST.
	 */
	public final static String HTTP_REQUEST_TYPE_POST = "post";
	public final static String HTTP_REQUEST_TYPE_GET = "get";

	/**
	 * Builds the handler used by uploadFileAPI: it forwards start, failure, success and finish
	 * like the plain handler, while progress and pre-processing fall through to the library
	 * defaults, since MyHttpRequestCallback has no progress method.
	 */
	private static TextHttpResponseHandler getFileHttpRequestCallBack(
			final MyHttpRequestCallback callBack, final File file) {
		return new TextHttpResponseHandler() {

			// 声明变量
			private StringBuilder sb = new StringBuilder();

			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onPreProcessResponse(ResponseHandlerInterface instance,
					HttpResponse response) {
				super.onPreProcessResponse(instance, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callBack.onFailure(statusCode, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				callBack.onSuccess(responseString);
			}

			@Override
			public void onFinish() {
				callBack.onFinish();
			}
		};
	}

	/**
	 * Adapter for requestServer that maps the library's text callbacks one-to-one onto
	 * MyHttpRequestCallback, passing on only the status code and the body text; headers and the
	 * throwable are dropped.
	 */
	private static TextHttpResponseHandler getHttpRequestCallBack(
			final MyHttpRequestCallback callBack) {
		return new TextHttpResponseHandler() {

			@Override
			public void onStart() {

				callBack.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callBack.onFailure(statusCode, responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				callBack.onSuccess(responseString);
			}

			@Override
			public void onFinish() {
				callBack.onFinish();
			}

		};
	}

	/**
	 * 请求服务器模板方法 post 请求
	 * 
	 * @param url
	 * @param parMap
	 * @param callBack
	 */
	public static void requestServer(Context context, String url,
			Map<String, Object> parMap, MyHttpRequestCallback callBack) {
		// A null request type takes the POST branch below.
		requestServer(context, url, parMap, callBack, null);
	}

	/**
	 * 请求服务器模板方法 get 请求+post请求
	 * 
	 * @param url
	 * @param parMap
	 * @param callBack
	 * @param requestType
	 */
	public static void requestServer(Context context, String url,
			Map<String, Object> parMap, MyHttpRequestCallback callBack,
			String requestType) {
		// Each map entry is copied into the library params: File values go through the File
		// overload so they are sent as upload parts, and everything else goes through the Object
		// overload. A null map sends a request with no parameters.
		RequestParams par = new RequestParams();
		if (parMap != null) {
			Iterator it = parMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				Object value = entry.getValue();

				if (value instanceof File) {
					try {
						par.put(key, (File) value);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// The return means no request is sent and onStart and onFinish are never
						// called; entries copied before this one are discarded with the params
						// object.
						callBack.onFailure(0, "文件不存在");
						return;
					}
				} else {
					par.put(key, value);
				}
			}

		}
		// 默认post
		if (requestType != null
				&& requestType.equalsIgnoreCase(HTTP_REQUEST_TYPE_GET)) {
			// Example: "GET" or "get" reach this branch, while "post", "PUT" or null go to post.
			AsyncHttpUtils.get(context, url, par, getHttpRequestCallBack(callBack));
		} else {
			AsyncHttpUtils.post(context, url, par, getHttpRequestCallBack(callBack));
		}
	}

	/**
	 * 请求网络API，直接获取返回字符串,主要用于文件上传
	 * 
	 * @param url
	 * @param parMap
	 * @param callBack
	 */
	public static void uploadFileAPI(Context context, String url,
			Map<String, Object> parMap, MyHttpRequestCallback callBack) {
		// The map goes to AsyncHttpUtils.uploadFile unconverted; its "filedata" entry is read and
		// cast to File, so that value must be a File or null, or the cast throws
		// ClassCastException before any request starts.
		AsyncHttpUtils.uploadFile(context, url, parMap,
				getFileHttpRequestCallBack(callBack,
						(File) parMap.get("filedata")));

	}

	/**
	 * Callback for downloads: success hands back the written File, and progress reports bytes
	 * written against the total size.
	 */
	public interface MyFileCallBack {
		void onFailure(int statusCode, String responseString);

		void onSuccess(File file);

		void onProgress(long bytesWritten, long totalSize);

		void onStart();

		void onFinish();
	}

	/**
	 * Callback for text requests; success receives the response body as a string.
	 */
	public interface MyHttpRequestCallback {
		void onFailure(int statusCode, String responseString);

		void onSuccess(String responseString);

		void onStart();

		void onFinish();
	}

	/**
	 * Downloads with no context or parameters into destineFile; the library handler writes the
	 * body to that file and passes it to onSuccess.
	 */
	public static void downloadFile(String url, File destineFile,
			final MyFileCallBack callBack) {
		AsyncHttpUtils.downloadFile(url, new FileAsyncHttpResponseHandler(
				destineFile) {

			@Override
			public void onStart() {
				// super runs first so the library's own start handling happens before the caller
				// is told.
				super.onStart();
				callBack.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				callBack.onSuccess(file);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				callBack.onProgress(bytesWritten, totalSize);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				// The failure text is a fixed prefix plus the throwable's message; string
				// concatenation turns a null message into "null".
				callBack.onFailure(statusCode, "服务器异常 : " + throwable.getMessage());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				callBack.onFinish();
			}

		});
	}

	/**
	 * Like the overload above, but it sends parMap as request parameters through the given
	 * context. The map is converted exactly as in requestServer, and a file that cannot be opened
	 * again reports status 0 and sends nothing.
	 */
	public static void downloadFile(Context context, String url,
			File destineFile, Map<String, Object> parMap,
			final MyFileCallBack callBack) {

		RequestParams par = new RequestParams();
		if (parMap != null) {
			Iterator it = parMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				Object value = entry.getValue();

				if (value instanceof File) {
					try {
						par.put(key, (File) value);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						callBack.onFailure(0, "文件不存在");
						return;
					}
				} else {
					par.put(key, value);
				}
			}

		}

		AsyncHttpUtils.downloadFile(context, url, par,
				new FileAsyncHttpResponseHandler(destineFile) {

					@Override
					public void onStart() {
						super.onStart();
						callBack.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							File file) {
						callBack.onSuccess(file);
					}

					@Override
					public void onProgress(long bytesWritten, long totalSize) {
						super.onProgress(bytesWritten, totalSize);
						callBack.onProgress(bytesWritten, totalSize);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, File file) {
						callBack.onFailure(statusCode,
								"服务器异常 : " + throwable.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						callBack.onFinish();
					}

				});

	}
}
