/*
 * Sends HTTP requests through a FinalHttp client and turns JSON responses into instances of a
 * caller-supplied class with Gson. Every instance shares one static, persistent cookie store, so
 * session cookies survive across instances until clearCookie drops them. Asynchronous post and get
 * hand their listener to a MyAjaxCallBack, which parses the body and calls loadDataSuccess or
 * loadDataError. requestSyncGet parses on the calling thread and returns the object or null. Post
 * folds the device and client fields into the query string through Url.getUrl, while both get
 * methods add them as parameters in addPublicParams.
 */
package com.dormetro.reader.network;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.libs.utils.AndroidUtils;
import com.libs.utils.LogUtil;
import com.libs.utils.ServerExceptionUtils;
import com.dormetro.reader.app.Configuration;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.CookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AfinalHttpWithNoToast<T> {

	private final boolean DEBUG = false;
	private FinalHttp mFinalHttp;
	private Gson gson;
	/**
	 * Static, so every instance and its FinalHttp share one store; it is created lazily by
	 * getCookieStoreInstance.
	 */
	public static CookieStore cookieStore;
	public static HttpContext localContext;
	private Context context;
	ArrayList<String> err_list = new ArrayList<String>();
	ArrayList<String> all_list = new ArrayList<String>();
	static String cur_url;

	public AfinalHttpWithNoToast(Context context) {
		this.gson = new Gson();
		this.context = context;
		mFinalHttp = new FinalHttp();
		// Each request waits up to 20 seconds and is retried up to three times by FinalHttp.
		mFinalHttp.configTimeout(20 * 1000);
		mFinalHttp.configCharset("utf-8");
		mFinalHttp.configRequestExecutionRetryCount(3);
		mFinalHttp.configCookieStore(getCookieStoreInstance(context));
	}

	/**
	 * Empties the shared store and nulls it, so the next constructor or getCookieStoreInstance
	 * call builds a fresh PersistentCookieStore; this instance's client is then configured with a
	 * null store.
	 */
	public void clearCookie() {
		if (cookieStore != null) {
			cookieStore.clear();
		}
		cookieStore = null;
		mFinalHttp.configCookieStore(null);
	}

	public static CookieStore getCookieStoreInstance(Context context) {
		if (cookieStore == null)
			cookieStore = new PersistentCookieStore(context);
		return cookieStore;
	}

	/**
	 * Lazily builds one static HttpContext shared by all instances.
	 */
	public HttpContext getHttpContextInstance() {
		if (localContext == null) {
			localContext = new BasicHttpContext();
		}
		return localContext;
	}

	/**
	 * http post
	 * 
	 * @param url
	 * @param params
	 * @param onRequestListener
	 */
	public void requestNetworkPost(Context context, String url, AjaxParams params, OnRequestListener onRequestListener, Class<T> clazz) {
		try {
			if (params == null) {
				params = new AjaxParams();
			}
			// Public fields go into the query string, not the form body; with an empty prefix,
			// Url.FEED becomes Url.FEED followed by ?market=... and so on up to client=....
			url = Url.getUrl("",url);
			// The request runs asynchronously and its result reaches the listener later through
			// MyAjaxCallBack; the catches below see only errors thrown while starting it.
			mFinalHttp.post(url, params, new MyAjaxCallBack(onRequestListener, clazz));
			LogUtil.i("network", "post:" + url + params.toString());
		} catch (OutOfMemoryError e) {
			ServerExceptionUtils.reportHttpRequestException(url, "OutOfMemoryError -> " + e.toString(), "");
		} catch (Exception e) {
			e.printStackTrace();
			ServerExceptionUtils.reportHttpRequestException(url, "Exception -> " + e.toString(), "");
			// Errors thrown while starting the request reach the listener with errorNo 0, the same
			// code the callback uses for JSON parse failures.
			if (onRequestListener != null) {
				onRequestListener.loadDataError(e, 0, e.toString());
			}
		}

	}

	/**
	 * http get.
	 * 
	 * @param url
	 * @param params
	 * @param onRequestListener
	 */
	public void requestNetworkGet(Context context, String url, AjaxParams params, OnRequestListener onRequestListener, Class<T> clazz) {
		try {
			if (params == null)
				params = new AjaxParams();
			// For get, the public fields are added as parameters, so callers pass a bare endpoint
			// such as Url.SEARCH.
			this.addPublicParams(context, params);
			mFinalHttp.get(url, params, new MyAjaxCallBack(onRequestListener, clazz));
			LogUtil.i("network", "get:" + url + params.toString());
		} catch (OutOfMemoryError e) {
			ServerExceptionUtils.reportHttpRequestException(url, "OutOfMemoryError -> " + e.toString(), "");
		} catch (Exception e) {
			e.printStackTrace();
			ServerExceptionUtils.reportHttpRequestException(url, "Exception -> " + e.toString(), "");
		}

	}

	/**
	 * http get.
	 * 
	 * @param url
	 * @param params
	 * @param clazz
	 */
	public T requestSyncGet(Context context, String url, AjaxParams params, Class<T> clazz) {
		T result = null;
		try {
			if (params == null)
				params = new AjaxParams();
			this.addPublicParams(context, params);
			// Blocks until the response arrives, so this should run off the Android main thread.
			Object jsonText = mFinalHttp.getSync(url, params);
			if (jsonText == null) {
				return null;
			}
			result = gson.fromJson(jsonText.toString(), clazz);
			LogUtil.e("requestSyncGet", "get:" +jsonText.toString());
		} catch (OutOfMemoryError e) {
			ServerExceptionUtils.reportHttpRequestException(url, "OutOfMemoryError -> " + e.toString(), "");
		} catch (Exception e) {
			e.printStackTrace();
			ServerExceptionUtils.reportHttpRequestException(url, "Exception -> " + e.toString(), "");
		}
		// Null here means an empty response, a failed request or unparseable JSON, since result
		// stays null in each case.
		return result;
	}

	/**
	 * 公共请求参数 排序为：output - market - nt - deviceid - mac - appname - ver - os - client - device参数
	 */
	public AjaxParams addPublicParams(Context context, AjaxParams params) {
		// Writes into and returns the caller's own params object, so that object carries these
		// fields afterwards.
		params.put("output", "json");
		params.put("market", Configuration.MARKET);
		params.put("nt", "wifi");
		params.put("deviceid", AndroidUtils.getDeviceId(context));
		params.put("mac", AndroidUtils.getMacAddress(context));
		params.put("appname", Configuration.APPNAME);
		params.put("ver", AndroidUtils.getVersionName(context));
		params.put("os", AndroidUtils.getSystemVersion());
		params.put("client", Configuration.CLIENT);
		params.put("device", AndroidUtils.getDevice(context));
		return params;
	}

	/**
	 * Http回调
	 * 
	 * @param <T>
	 */
	@SuppressWarnings("unchecked")
	class MyAjaxCallBack<T> extends AjaxCallBack<T> {
		/**
		 * The callback's own T shadows the outer one; clazz decides what Gson builds, and the
		 * listener receives it as Object.
		 */
		private OnRequestListener listener;
		private Class<T> clazz;

		public MyAjaxCallBack(OnRequestListener listener, Class<T> clazz) {
			this.listener = listener;
			this.clazz = clazz;
		}

		@Override
		public void onLoading(long count, long current) {
			LogUtil.e("network", "http json:onLoading  " + count);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			LogUtil.e("network", "onFailure|" + t.toString() + "|" + errorNo + "|" + strMsg);
			if (listener != null) {
				listener.loadDataError(t, errorNo, strMsg);
			}
		}

		@SuppressLint("ShowToast")
		@Override
		public void onSuccess(Object t) {
			// A null body calls neither listener method, so the caller gets no callback in that
			// case.
			if (t != null) {
				LogUtil.e("network", "http json:onSuccess   " + t.toString());
				T result = null;
				try {
					// Uses the enclosing instance's Gson; a body that is not valid JSON for clazz
					// becomes a failure with errorNo 0 and skips the success call.
					result = gson.fromJson(t.toString(), clazz);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					onFailure(e, 0, e.toString());
					return;
				}
				if (listener != null) {
                    listener.loadDataSuccess(result);
                }
			}
		}
	}
}
