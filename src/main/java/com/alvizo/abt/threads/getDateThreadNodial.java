/*
 * Sends HTTP requests with xUtils HttpUtils and reports each outcome to an Android Handler as a
 * Message. On success the Message's what is Http_OK and its data Bundle holds the raw response
 * text under "result". On failure the Message carries only Http_NO. POST and parameterized GET
 * take a RequestConfig that supplies the cache expiry, and their shorter overloads pass a
 * default-constructed one. Plain GET uses a fixed expiry instead. All requests share a 60-second
 * socket timeout, and every callback replaces the shared msg field before sending it.
 */
package com.alvizo.abt.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class getDateThreadNodial {
	/**
	 * Caller-chosen codes written into Message.what, so one Handler can tell this helper's success
	 * and failure apart from its other messages.
	 */
	int Http_OK;
	int Http_NO;
	Handler handler;
	Context context;
	/**
	 * The last Message sent. Each callback sends a new one, because a sent Message belongs to the
	 * handler's queue and is recycled once handled.
	 */
	Message msg;

	/**
	 * The constructor only stores its arguments. The Message created here is replaced by each
	 * callback before anything is sent.
	 */
	public getDateThreadNodial(Context context, Handler handler, int Http_OK,
			int Http_No) {
		this.context = context;
		this.handler = handler;
		this.Http_OK = Http_OK;
		this.Http_NO = Http_No;
		msg = new Message();
	}

	public void doPost(String url, RequestParams params,
			final IOAuthCallBack iOAuthCallBack) {
		// Uses a fresh RequestConfig, so the cache expiry is whatever its default
		// getHttpCacheExpiry returns.
		doPost(url, params, iOAuthCallBack, new RequestConfig());

	}

	public void doPost(String url, RequestParams params,
			final IOAuthCallBack iOAuthCallBack, RequestConfig requestConfig) {
		// A new HttpUtils is made for each call, so the cache and timeout settings below apply
		// only to this request.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(requestConfig.getHttpCacheExpiry());
		// Socket timeout of 60000 ms, that is 60 seconds of waiting for data before onFailure
		// runs.
		http.configSoTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						// The failure Message has no Bundle, so the handler sees only the Http_NO
						// code and not errorMsg.
						error.printStackTrace();
						System.out.println(errorMsg);
						msg = new Message();
						msg.what = Http_NO;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						try {
							// The body is parsed only to log it. A body that is not JSON still
							// reaches the handler as a success, and the JSONException is only
							// printed.
							JSONObject j = new JSONObject(res.result);
							Log.d("tag", "result=" + j.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Bundle b = new Bundle();
						// Handlers read this back with msg.getData().getCharSequence("result").
						b.putCharSequence("result", res.result);
						msg = new Message();
						msg.setData(b);
						msg.what = Http_OK;
						handler.sendMessage(msg);
					}
				});
	}

	public void doGet(String url, final IOAuthCallBack iOAuthCallBack) {
		HttpUtils http = new HttpUtils();

		// A fixed expiry of 1000 ms, unlike the other overloads, which take it from RequestConfig.
		http.configCurrentHttpCacheExpiry(1000);

		http.configSoTimeout(60000);

		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						error.printStackTrace();
						System.out.println(errorMsg);
						Log.d("tag", "失败=");
						msg = new Message();
						msg.what = Http_NO;
						handler.sendMessage(msg);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {

						JSONObject j = null;
						try {
							j = new JSONObject(res.result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// j stays null when the body failed to parse, so the log line is skipped
						// instead of throwing.
						if (j != null) {
							Log.d("tag", "result=" + j.toString());
						}

						Bundle b = new Bundle();
						b.putCharSequence("result", res.result);
						msg = new Message();
						msg.setData(b);
						msg.what = Http_OK;
						handler.sendMessage(msg);

					}
				});
	}

	public void doGetH(String url, RequestParams params,
			final IOAuthCallBack iOAuthCallBack) {
		// Same default as doPost: a fresh RequestConfig supplies the cache expiry.
		doGetH(url, params, iOAuthCallBack, new RequestConfig());

	}

	public void doGetH(String url, RequestParams params,
			final IOAuthCallBack iOAuthCallBack, RequestConfig requestConfig) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(requestConfig.getHttpCacheExpiry());
		http.configSoTimeout(60000);
		http.send(HttpRequest.HttpMethod.GET, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						error.printStackTrace();
						System.out.println(errorMsg);
						Log.d("tag", "失败=");
						msg = new Message();
						msg.what = Http_NO;
						handler.sendMessage(msg);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {

						JSONObject j = null;
						try {
							// A parse failure is only printed. The raw body below is sent whether
							// or not it is valid JSON.
							j = new JSONObject(res.result);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Bundle b = new Bundle();
						b.putCharSequence("result", res.result);
						msg = new Message();
						msg.setData(b);
						msg.what = Http_OK;
						handler.sendMessage(msg);

					}
				});
	}

	/**
	 * A single-method callback that takes a result string.
	 */
	public interface IOAuthCallBack {
		public void getIOAuthCallBack(String result);
	}
}
